// Stand-in for the barcode library's barcode: l is its raw value.
package b5;

public final class a_2 {
    public final String l;

    public a_2(String l) {
        this.l = l;
    }
}
