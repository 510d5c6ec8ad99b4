package app.ui;

import android.content.pm.PackageManager;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.draratia.zamizemi.QRReaderActivity;

import java.io.IOException;

import vision.CameraSource;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final QRReaderActivity activity;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // The camera source starts only when the permission is granted; an IOException from
            // starting is only printed.
            if (ContextCompat.checkSelfPermission(this.activity.getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                this.activity.cameraSource.start(this.activity.surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraSource cameraSource = this.activity.cameraSource;
        // Locks are taken as cameraSource.cameraLock, then frameProcessor.lock. The flag is cleared
        // and waiters on frameProcessor.lock woken before the join, so a thread blocked there can
        // exit.
        synchronized (cameraSource.cameraLock) {
            CameraSource.FrameProcessingRunnable frameProcessor = cameraSource.frameProcessor;
            synchronized (frameProcessor.lock) {
                frameProcessor.active = false;
                frameProcessor.lock.notifyAll();
            }

            if (cameraSource.processingThread != null) {
                try {
                    // An interrupt is only logged; processingThread is still cleared afterwards.
                    cameraSource.processingThread.join();
                } catch (InterruptedException e) {
                    Log.d("CameraSource", "Frame processing thread interrupted on release.");
                }

                cameraSource.processingThread = null;
            }

            if (cameraSource.camera != null) {
                // Preview is stopped and its callback removed before the surfaces are detached and
                // the camera released.
                cameraSource.camera.stopPreview();
                cameraSource.camera.setPreviewCallbackWithBuffer(null);

                try {
                    cameraSource.camera.setPreviewTexture(null);
                    cameraSource.camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e("CameraSource", "Failed to clear camera preview: " + e);
                }

                cameraSource.camera.release();
                cameraSource.camera = null;
            }

            // previewBuffers is cleared only after the worker thread and camera are gone.
            cameraSource.previewBuffers.clear();
        }

        Log.d("NowStatus", "SurfaceView Destroyed and CameraSource Stopped");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public CameraSurfaceCallback(QRReaderActivity activity) {
        this.activity = activity;
    }
}
