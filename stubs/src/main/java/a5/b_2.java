// Stand-in for the vision library's barcode detector: decodes QR codes in NV21 frames with ZXing
// and hands each frame's detections to its processor.
package a5;

import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class b_2 {
    private final b_3<b5.a_2> processor;
    private final QRCodeReader reader = new QRCodeReader();

    public b_2(b_3<b5.a_2> processor) {
        this.processor = processor;
    }

    public void a(byte[] nv21, int width, int height) {
        SparseArray<b5.a_2> barcodes = new SparseArray<>();
        try {
            PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText();
            barcodes.append(0, new b5.a_2(text));
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }
        processor.a(new a_2<>(barcodes));
    }

    public interface b_3<T> {
        void a(a_2<T> detections);
    }

    public static final class a_2<T> {
        public final SparseArray<T> a;

        public a_2(SparseArray<T> a) {
            this.a = a;
        }
    }
}
