// Stand-in for the remote config library's task continuations.
package configtasks;

import tasks.SuccessContinuation;
import tasks.Tasks;

public final class Handlers {
    private Handlers() {
    }

    public static final SuccessContinuation<Object, Void> DISCARD_RESULT = result -> Tasks.forResult(null);
}
