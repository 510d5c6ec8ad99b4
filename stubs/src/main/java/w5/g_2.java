// Stand-in for a piece of outside code that z5.a_2 reads one static value of.
package w5;

public final class g_2 {
    public static int a;
}
