// Stand-in for the remote config library's cache of a set of values.
package configcache;

import tasks.Task;
import tasks.Tasks;

public final class ConfigCache {
    private volatile ConfigContainer container;

    public Task<ConfigContainer> put(ConfigContainer container) {
        this.container = container;
        return Tasks.forResult(container);
    }

    public ConfigContainer get() {
        return container;
    }
}
