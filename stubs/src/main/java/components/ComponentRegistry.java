// Stand-in for the component registry of the remote config and dynamic link libraries: hands out
// one service of each kind for the running application.
package components;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import config.RemoteConfigService;
import deeplinks.DynamicLinks;

public final class ComponentRegistry {
    private static ComponentRegistry instance;

    private final Application application;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private ComponentRegistry(Application application) {
        this.application = application;
    }

    public static synchronized ComponentRegistry getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ComponentRegistry(application);
        }
        return instance;
    }

    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            if (type == RemoteConfigService.class) {
                component = new RemoteConfigService(application);
            } else if (type == DynamicLinks.class) {
                component = new DynamicLinks();
            } else {
                // This stub builds only these two types and throws for any other, while the real
                // registry serves whatever components its libraries register.
                throw new IllegalArgumentException("No component of type " + type.getName());
            }
            components.put(type, component);
        }
        return type.cast(component);
    }
}
