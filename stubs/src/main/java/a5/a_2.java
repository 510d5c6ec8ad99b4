// Stand-in for the vision library's camera source: previews the camera into a surface and feeds
// each NV21 frame to the detector on its own thread l. Fields as the app's code touches them:
// lock b, camera c, thread l, frame runnable m, preview buffers n.
package a5;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    public final Object b = new Object();
    public Camera c;
    public Thread l;
    public final a_3 m = new a_3();
    public final List<byte[]> n = new ArrayList<>();

    private final b_2 detector;
    private int width;
    private int height;

    public a_2(b_2 detector) {
        this.detector = detector;
    }

    // Opens the camera and starts the preview into the holder and the frame thread.
    public a_2 a(SurfaceHolder holder) throws IOException {
        synchronized (b) {
            if (c != null) {
                return this;
            }
            c = Camera.open();
            Camera.Parameters parameters = c.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            c.setParameters(parameters);
            Camera.Size size = parameters.getPreviewSize();
            width = size.width;
            height = size.height;
            for (int i = 0; i < 4; i++) {
                byte[] buffer = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
                n.add(buffer);
                c.addCallbackBuffer(buffer);
            }
            c.setPreviewCallbackWithBuffer((data, camera) -> m.a(data, camera));
            c.setPreviewDisplay(holder);
            c.startPreview();
            synchronized (m.l) {
                m.m = true;
            }
            l = new Thread(m, "camera-frames");
            l.start();
            return this;
        }
    }

    // Hands the newest frame to the detector; a frame not yet read is replaced by a newer one.
    public final class a_3 implements Runnable {
        public final Object l = new Object();
        public boolean m;
        public byte[] pending;

        void a(byte[] data, Camera camera) {
            synchronized (l) {
                if (pending != null) {
                    camera.addCallbackBuffer(pending);
                }
                pending = data;
                l.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] frame;
                synchronized (l) {
                    while (m && pending == null) {
                        try {
                            l.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!m) {
                        return;
                    }
                    frame = pending;
                    pending = null;
                }
                try {
                    detector.a(frame, width, height);
                } finally {
                    // the camera is released only after this thread has ended
                    c.addCallbackBuffer(frame);
                }
            }
        }
    }
}
