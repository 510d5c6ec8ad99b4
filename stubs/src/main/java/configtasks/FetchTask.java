// Stand-in for the remote config library's task that applies the settings on its executor.
package configtasks;

import java.util.concurrent.Callable;

import config.RemoteConfig;
import config.RemoteConfigSettings;

public final class FetchTask implements Callable<Void> {
    private final RemoteConfig remoteConfig;
    private final RemoteConfigSettings settings;

    // kind is the library's number for this task; applying the settings is the only kind here.
    public FetchTask(RemoteConfig remoteConfig, RemoteConfigSettings settings, int kind) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        remoteConfig.setFetchInterval(settings.fetchInterval);
        return null;
    }
}
