// Stand-in for the remote config library's cache of a set of values.
package configcache;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigCache {
    private volatile ConfigContainer container;

    /**
     * Memory only, settled at once; the library's cache writes a file first.
     */
    public Task<ConfigContainer> put(ConfigContainer container) {
        this.container = container;
        return Tasks.forResult(container);
    }

    public ConfigContainer get() {
        return container;
    }
}
