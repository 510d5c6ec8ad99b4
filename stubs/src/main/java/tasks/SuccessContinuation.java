// Stand-in for the task library's continuation: turns a task's result into another task.
package tasks;

public interface SuccessContinuation<T, R> {
    Task<R> then(T result) throws Exception;
}
