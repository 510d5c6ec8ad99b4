// Stand-in for Play asset delivery's listener; the state is an AssetPackState.
package assetpack;

public interface StateListener {
    void onAssetPackDownloadStatusUpdate(Object state);
}
