// Stand-in for Play asset delivery's location of an installed pack.
package assetpack;

public final class AssetPack {
    private final String path;

    public AssetPack(String path) {
        this.path = path;
    }

    // The folder that holds the pack's own folder.
    public String path() {
        return path;
    }
}
