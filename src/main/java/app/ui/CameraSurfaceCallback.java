package app.ui;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.draratia.zamizemi.QRReaderActivity;

import java.io.IOException;
import java.util.Objects;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final QRReaderActivity activity;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // The camera source starts only when the permission is granted; an IOException from
            // starting is only printed.
            if (ContextCompat.checkSelfPermission(this.activity.getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                a5.a_2 cameraSource = this.activity.cameraSource;
                cameraSource.a(this.activity.surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        a5.a_2 cameraSource = this.activity.cameraSource;
        // Locks are taken as cameraSource.b, then amr.l. The flag is cleared and waiters on amr.l
        // woken before the join, so a thread blocked there can exit.
        synchronized (cameraSource.b) {
            a5.a_2.a_3 amr = cameraSource.m;
            synchronized (amr.l) {
                amr.m = false;
                amr.l.notifyAll();
            }

            if (cameraSource.l != null) {
                try {
                    // An interrupt is only logged; l is still cleared afterwards.
                    cameraSource.l.join();
                } catch (InterruptedException e) {
                    Log.d("CameraSource", "Frame processing thread interrupted on release.");
                }

                cameraSource.l = null;
            }

            if (cameraSource.c != null) {
                // Preview is stopped and its callback removed before the surfaces are detached and
                // the camera released.
                cameraSource.c.stopPreview();
                cameraSource.c.setPreviewCallbackWithBuffer((Camera.PreviewCallback) null);

                try {
                    cameraSource.c.setPreviewTexture(null);
                    cameraSource.c.setPreviewDisplay((SurfaceHolder) null);
                } catch (Exception e) {
                    String error = String.valueOf(e);
                    Log.e("CameraSource", (new StringBuilder(error.length() + 32)).append("Failed to clear camera preview: ").append(error).toString());
                }

                Objects.requireNonNull(cameraSource.c, "null reference");
                cameraSource.c.release();
                cameraSource.c = null;
            }

            // n is cleared only after the worker thread and camera are gone.
            cameraSource.n.clear();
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
