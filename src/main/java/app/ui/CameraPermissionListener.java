/*
 * Dexter callback for the camera permission: on grant it opens QRReaderActivity, on a rationale
 * request it shows a confirm dialog whose buttons continue or cancel the request through the
 * token, and on denial it shows a short toast.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.draratia.zamizemi.MainActivity;
import com.draratia.zamizemi.QRReaderActivity;

public final class CameraPermissionListener implements PermissionListener {
    public final MainActivity activity;

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        // The intent's context is the static MainActivity.instance, while the launch itself goes
        // through the activity passed to the constructor.
        Intent intent = new Intent(MainActivity.instance, QRReaderActivity.class);
        this.activity.startActivity(intent);
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        // With setCancelable(false), back presses and outside taps cannot close the dialog, so it
        // ends through a button whose listener passes the decision to the token.
        new AlertDialog.Builder(MainActivity.instance).setMessage("QR코드 인식을 위해 카메라 권한이 필요합니다.").setNegativeButton("취소", new CancelClickListener(permissionToken)).setPositiveButton("확인", new ContinueClickListener(permissionToken)).setCancelable(false).show();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        Toast.makeText(MainActivity.instance, "카메라 사용 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
    }

    public CameraPermissionListener(MainActivity activity) {
        this.activity = activity;
    }
}
