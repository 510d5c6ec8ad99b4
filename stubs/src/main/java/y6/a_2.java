// Stand-in for the dynamic link library's link data: k is the deep link.
package y6;

public final class a_2 {
    public final String k;

    public a_2(String k) {
        this.k = k;
    }
}
