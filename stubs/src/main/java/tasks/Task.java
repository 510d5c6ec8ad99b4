// Stand-in for the task library that the remote config, dynamic link and asset pack services
// answer with: a result or failure that arrives once, with listeners run on the main thread.
package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(T result, Exception exception) {
        List<Runnable> waiting;
        synchronized (listeners) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : waiting) {
            post(listener);
        }
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }

    // Runs the listener on the main thread once the task is complete, at once if it already is.
    private Task<T> add(Runnable listener) {
        synchronized (listeners) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    public boolean isSuccessful() {
        synchronized (listeners) {
            return complete && exception == null;
        }
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return add(() -> listener.onComplete(this));
    }

    public Task<T> addOnSuccessListener(z4.d listener) {
        return add(() -> {
            if (exception == null) {
                listener.e(result);
            }
        });
    }

    // An activity's listeners are dropped once it is destroyed.
    public Task<T> addOnSuccessListener(Activity activity, z4.d listener) {
        return add(() -> {
            if (exception == null && !activity.isDestroyed()) {
                listener.e(result);
            }
        });
    }

    public Task<T> addOnFailureListener(Activity activity, z4.e_2 listener) {
        return add(() -> {
            if (exception != null && !activity.isDestroyed()) {
                listener.k(exception);
            }
        });
    }

    public <R> Task<R> onSuccessTask(SuccessContinuation<? super T, R> continuation) {
        Task<R> next = new Task<>();
        add(() -> {
            if (exception != null) {
                next.setException(exception);
                return;
            }
            try {
                Task<R> then = continuation.then(result);
                then.add(() -> next.finish(then.result, then.exception));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }
}
