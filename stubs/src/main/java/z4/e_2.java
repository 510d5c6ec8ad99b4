// Stand-in for the task library's failure listener.
package z4;

public interface e_2 {
    void k(Exception exception);
}
