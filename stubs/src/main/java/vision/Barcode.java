// Stand-in for the barcode library's barcode.
package vision;

public final class Barcode {
    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
