// Stand-in for the task library's completion listener.
package tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
