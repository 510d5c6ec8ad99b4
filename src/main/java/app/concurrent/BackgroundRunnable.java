package app.concurrent;

public final class BackgroundRunnable implements Runnable {

    public BackgroundRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // Lower the current thread's priority before running the wrapped task
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Priority is never restored, so a reused pool thread stays at background priority
        // afterward.
        runnable.run();
    }

    public final Runnable runnable;
}
