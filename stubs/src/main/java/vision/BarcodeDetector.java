// Stand-in for the vision library's barcode detector: decodes QR codes in NV21 frames with ZXing
// and hands each frame's detections to its processor.
package vision;

import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class BarcodeDetector {
    private final Processor<Barcode> processor;
    private final QRCodeReader reader = new QRCodeReader();

    public BarcodeDetector(Processor<Barcode> processor) {
        this.processor = processor;
    }

    public void receiveFrame(byte[] nv21, int width, int height) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            // At most one QR code per frame, always under key 0; the vision library's detector
            // reports several codes per frame and other formats.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText();
            barcodes.append(0, new Barcode(text));
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }
        processor.receiveDetections(new Detections<>(barcodes));
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    public static final class Detections<T> {
        public final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }
    }
}
