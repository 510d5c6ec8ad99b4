// Stand-in for Play asset delivery's entry point: one AssetPackManager for the application.
package assetpack;

import android.content.Context;

import java.util.function.Supplier;

public final class AssetPackRegistry {
    private static AssetPackRegistry instance;

    private final Context context;
    public final Supplier<AssetPackManager> managerProvider;

    private AssetPackRegistry(Context context) {
        this.context = context;
        AssetPackManager manager = new AssetPackManager(context);
        this.managerProvider = () -> manager;
    }

    public static synchronized AssetPackRegistry get(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AssetPackRegistry(application);
        }
        return instance;
    }
}
