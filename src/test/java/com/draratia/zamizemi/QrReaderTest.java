/*
 * Robolectric tests of the QR reader path. The page call go_qrreader opens QRReaderActivity at
 * once when the camera permission is held; otherwise it opens Dexter's permission activity, whose
 * rationale dialog and answers the tests drive by hand. The reader is then fed synthetic NV21
 * preview frames through the shadowed camera, and each check waits for the frame thread. Dexter's
 * static instance is reset before every test.
 */
package com.draratia.zamizemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrReaderTest {
    final Application application = RuntimeEnvironment.getApplication();

    // Dexter keeps its request in a static instance: a request left pending would refuse the next.
    @Before
    public void clearDexter() throws Exception {
        // The field is static, so set takes null as its object; setAccessible lets the test write
        // it despite its access modifier.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // go_qrreader from the page; without the permission, Dexter's activity asks for it.
    DexterActivity askFromPage(MainActivity activity) {
        MainActivityTest.bridge(activity).go_qrreader();
        // The page started Dexter's activity with this intent. setup() runs it, and idling the
        // main looper runs what it posted, so a rationale dialog, when due, is showing on return.
        Intent request = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dexter;
    }

    static void answer(DexterActivity dexter, int result) {
        // Delivers the system's answer for the camera alone, as the framework would; idling then
        // runs what Dexter posts in reply, such as the toast.
        dexter.onRequestPermissionsResult(42, new String[] {Manifest.permission.CAMERA}, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertOpened(MainActivity activity, Class<?> opened) {
        // Consumes the next started intent, so calls must follow the order of starts; with none
        // started, getNextStartedActivity gives null and this throws.
        assertEquals(opened.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedPermissionOpensReader() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Launcher.launch(null).get();
        // The permission is held before launch, so the first activity started is the reader, with
        // no Dexter step.
        MainActivityTest.bridge(activity).go_qrreader();
        assertOpened(activity, QRReaderActivity.class);
    }

    @Test
    public void rationaleCancelDeniesAndContinueAsks() {
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = Launcher.launch(null).get();
        // With the rationale flag set, Dexter shows the app's explanation first; cancelling it
        // ends in the same toast as a denial.
        askFromPage(activity);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QR코드 인식을 위해 카메라 권한이 필요합니다.", shadowOf(rationale).getMessage());
        MainActivityTest.click(rationale, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(rationale.isShowing());
        assertEquals("카메라 사용 권한이 필요합니다.", ShadowToast.getTextOfLatestToast());

        DexterActivity dexter = askFromPage(activity);
        MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Arrays.asList(shadowOf(dexter).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        answer(dexter, PackageManager.PERMISSION_GRANTED);
        assertOpened(activity, QRReaderActivity.class);
    }

    @Test
    public void deniedPermissionShowsToast() {
        MainActivity activity = Launcher.launch(null).get();
        answer(askFromPage(activity), PackageManager.PERMISSION_DENIED);
        assertEquals("카메라 사용 권한이 필요합니다.", ShadowToast.getTextOfLatestToast());
        // Drains the remaining started intents: implicit ones, without a component, may be there,
        // but any explicit start, such as the reader, fails.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    // A 640x480 NV21 preview frame, white, with the QR code of text in it unless text is null.
    static byte[] frame(String text) throws Exception {
        // 640*480 = 307200 luma bytes, then 153600 interleaved chroma bytes; 0xFF makes the luma
        // white, and only the luma plane is written below.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        // Offsets 120 and 40 center the code, as 120+400+120 = 640 and 40+400+40 =
                        // 480; cells run from index 40*640+120 = 25720 to 439*640+519 = 281479,
                        // inside the luma plane.
                        nv21[(y + 40) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    // Hands the frame to the camera and waits until the frame thread has read it.
    static void show(QRReaderActivity reader, byte[] frame) throws InterruptedException {
        // The wait needs the frame processor's pending slot empty, so the frame was taken, and the
        // processing thread back in WAITING, so it is not midway through this frame.
        vision.CameraSource.FrameProcessingRunnable frames = reader.cameraSource.frameProcessor;
        shadowOf(reader.cameraSource.camera).invokePreviewCallback(frame);
        assertTrue(Launcher.waitFor(() -> frames.pending == null && reader.cameraSource.processingThread.getState() == Thread.State.WAITING));
    }

    // The reader with its surface made, as the window would make it.
    QRReaderActivity openReader() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        QRReaderActivity reader = Robolectric.buildActivity(QRReaderActivity.class).setup().get();
        SurfaceHolder holder = reader.surfaceView.getHolder();
        // Calling surfaceCreated on each callback of the fake holder starts the camera preview, as
        // destroyedSurfaceReleasesCamera confirms.
        for (SurfaceHolder.Callback callback : shadowOf(reader.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return reader;
    }

    @Test
    public void framesWithTheAppsCodeOpenItsPack() throws Exception {
        QRReaderActivity reader = openReader();
        // A link of another form leaves the reader open.
        show(reader, frame("https://other.example/unlock_k"));
        assertFalse(reader.isFinishing());
        // A frame with no code clears isDetected, even when it was set by hand.
        reader.isDetected = true;
        show(reader, frame(null));
        assertFalse(reader.isDetected);

        // No show() here: this code finishes the reader, so the wait is on isFinishing rather than
        // on the idle frame thread.
        shadowOf(reader.cameraSource.camera).invokePreviewCallback(frame("https://links.example/abc/unlock_k"));
        assertTrue(Launcher.waitFor(reader::isFinishing));
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("unlock", 0));
    }

    @Test
    public void destroyedSurfaceReleasesCamera() {
        QRReaderActivity reader = openReader();
        // Kept beforehand, since cameraSource.camera is null once the surface is destroyed.
        Camera camera = reader.cameraSource.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        for (SurfaceHolder.Callback callback : shadowOf(reader.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(reader.surfaceView.getHolder());
        }
        assertTrue(shadowOf(camera).isReleased());
        assertNull(reader.cameraSource.camera);
        assertNull(reader.cameraSource.processingThread);
        assertTrue(reader.cameraSource.previewBuffers.isEmpty());
    }
}
