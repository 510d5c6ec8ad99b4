// Stand-in for the remote config library and its server: a fetch reads the server's template, a
// JSON object of parameter to value, from the file that the system property remoteconfig.template
// names; unset or unreadable, the fetch fails.
package config;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.concurrent.BackgroundRunnable;
import configcache.ConfigCache;
import configcache.ConfigContainer;

public final class RemoteConfig {
    public final Executor executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(new BackgroundRunnable(runnable), "remote-config"));
    public final Context context;
    public final ConfigCache defaultConfigsCache = new ConfigCache();

    // Touched only on the executor's thread, but for active, which getLong reads anywhere.
    private long fetchInterval = 43200L;
    private JSONObject fetched;
    private long fetchTime;
    /**
     * Kept in memory only and empty at start, where the library keeps activated values in files
     * across restarts.
     */
    private volatile JSONObject active = new JSONObject();

    public RemoteConfig(Context context) {
        this.context = context;
    }

    public void setFetchInterval(long seconds) {
        fetchInterval = seconds;
    }

    // True when activating changed the active values.
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            fetch();
            // Compares contents, so a fresh fetch equal to the active values gives false; the
            // library gives true whenever it activates a newer fetch.
            boolean changed = !fetched.toString().equals(active.toString());
            active = fetched;
            return changed;
        });
    }

    // A successful fetch younger than the fetch interval is not repeated.
    private void fetch() throws IOException, JSONException {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchTime < fetchInterval * 1000L) {
            return;
        }
        String template = System.getProperty("remoteconfig.template");
        if (template == null) {
            throw new IOException("No remote config template: remoteconfig.template is not set");
        }
        fetched = new JSONObject(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8));
        fetchTime = now;
    }

    // The active value, else the default, else 0.
    public long getLong(String key) {
        ConfigContainer defaults = defaultConfigsCache.get();
        for (JSONObject values : new JSONObject[] {active, defaults == null ? null : defaults.configs}) {
            if (values != null && values.has(key)) {
                try {
                    return Long.parseLong(values.optString(key).trim());
                } catch (NumberFormatException e) {
                    // not a number: try the next source
                }
            }
        }
        return 0L;
    }
}
