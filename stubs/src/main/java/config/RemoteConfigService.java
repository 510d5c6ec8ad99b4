// Stand-in for the remote config library's service: one RemoteConfig a namespace.
package config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigService {
    private final Context context;
    private final Map<String, RemoteConfig> configs = new HashMap<>();

    public RemoteConfigService(Context context) {
        this.context = context;
    }

    public synchronized RemoteConfig get(String namespace) {
        RemoteConfig config = configs.get(namespace);
        if (config == null) {
            config = new RemoteConfig(context);
            configs.put(namespace, config);
        }
        return config;
    }
}
