// Stand-in for the task library's success listener.
package z4;

public interface d {
    void e(Object result);
}
