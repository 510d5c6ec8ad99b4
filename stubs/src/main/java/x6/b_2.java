// Stand-in for the dynamic link library's pending link data.
package x6;

public final class b_2 {
    public final y6.a_2 a;

    public b_2(y6.a_2 a) {
        this.a = a;
    }
}
