// Stand-in for Play asset delivery's lock around creating its manager.
package assetpack;

public final class AssetPackLock {
    private AssetPackLock() {
    }
}
