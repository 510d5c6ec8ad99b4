// Stand-in for the vision library's camera source: previews the camera into a surface and feeds
// each NV21 frame to the detector on its own processing thread. The app's code stops it through
// its fields.
package vision;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the first back-facing camera with Camera.open(), sets NV21 preview, queues four
 * frame-sized callback buffers and starts one thread that passes only the newest frame to the
 * detector, returning each buffer to the camera afterwards; a frame replaced before it is read
 * goes straight back to the camera, and calling start while a camera is already open does nothing.
 */
public final class CameraSource {
    public final Object cameraLock = new Object();
    public Camera camera;
    public Thread processingThread;
    public final FrameProcessingRunnable frameProcessor = new FrameProcessingRunnable();
    public final List<byte[]> previewBuffers = new ArrayList<>();

    private final BarcodeDetector detector;
    private int width;
    private int height;

    public CameraSource(BarcodeDetector detector) {
        this.detector = detector;
    }

    // Opens the camera and starts the preview into the holder and the frame thread.
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size size = parameters.getPreviewSize();
            width = size.width;
            height = size.height;
            for (int i = 0; i < 4; i++) {
                byte[] buffer = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
                previewBuffers.add(buffer);
                camera.addCallbackBuffer(buffer);
            }
            camera.setPreviewCallbackWithBuffer(frameProcessor::setNextFrame);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            synchronized (frameProcessor.lock) {
                frameProcessor.active = true;
            }
            processingThread = new Thread(frameProcessor, "camera-frames");
            processingThread.start();
            return this;
        }
    }

    // Hands the newest frame to the detector; a frame not yet read is replaced by a newer one.
    public final class FrameProcessingRunnable implements Runnable {
        public final Object lock = new Object();
        public boolean active;
        public byte[] pending;

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (pending != null) {
                    camera.addCallbackBuffer(pending);
                }
                pending = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] frame;
                synchronized (lock) {
                    while (active && pending == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    frame = pending;
                    pending = null;
                }
                try {
                    detector.receiveFrame(frame, width, height);
                } finally {
                    // the camera is released only after this thread has ended
                    camera.addCallbackBuffer(frame);
                }
            }
        }
    }
}
