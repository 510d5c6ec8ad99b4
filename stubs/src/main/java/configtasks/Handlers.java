// Stand-in for the remote config library's task continuations.
package configtasks;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Tasks;

import configcache.ConfigContainer;

public final class Handlers {
    private Handlers() {
    }

    public static final SuccessContinuation<ConfigContainer, Void> DISCARD_RESULT = result -> Tasks.forResult(null);
}
