/*
 * Turns barcode detections from the QR reader into a MainActivity launch. The first detected value
 * is checked against a fixed link prefix, its suffix picks an unlock extra of 1, 2 or 3, and the
 * reader activity then finishes. The activity's isDetected flag blocks repeat launches until a
 * frame with no barcodes resets it.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.draratia.zamizemi.MainActivity;
import com.draratia.zamizemi.QRReaderActivity;

import vision.Barcode;
import vision.BarcodeDetector;

public final class QrCodeProcessor implements BarcodeDetector.Processor<Barcode> {
    public final QRReaderActivity activity;

    public QrCodeProcessor(QRReaderActivity qrReaderActivity) {
        this.activity = qrReaderActivity;
    }

    public final void receiveDetections(BarcodeDetector.Detections<Barcode> result) {
        SparseArray<Barcode> bcResult = result.detectedItems;
        if (bcResult.size() != 0) {
            // Only the first item is read, so any other codes in the same frame are ignored.
            String url = bcResult.valueAt(0).rawValue;
            Log.d("Detection", url);
            // Once isDetected is true, later frames showing a matching code are skipped until an
            // empty frame clears the flag.
            if (url.startsWith("https://links.example") && !this.activity.isDetected) {
                this.activity.isDetected = true;
                Intent mainActivityIntent = new Intent(this.activity.getApplication(), MainActivity.class);
                // "unlock" and six further suffixes all give 1. "unlock_b" and "unlock_k" do not
                // end with "unlock", so they reach their own branches.
                if (url.endsWith("unlock") || url.endsWith("geWN") || url.endsWith("Lmvb") || url.endsWith("UGAJ") || url.endsWith("vxWo") || url.endsWith("uT7V") || url.endsWith("JFti")) {
                    mainActivityIntent.putExtra("unlock", 1);
                    this.activity.startActivity(mainActivityIntent);
                } else if (url.endsWith("unlock_b")) {
                    mainActivityIntent.putExtra("unlock", 2);
                    this.activity.startActivity(mainActivityIntent);
                } else if (url.endsWith("unlock_k")) {
                    mainActivityIntent.putExtra("unlock", 3);
                    this.activity.startActivity(mainActivityIntent);
                }

                // This runs for every prefix match, so a link whose suffix matches no branch
                // closes the reader without opening MainActivity.
                this.activity.finish();
            }
        } else {
            this.activity.isDetected = false;
        }

    }
}
