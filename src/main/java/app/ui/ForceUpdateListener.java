/*
 * Dialog button handler that shows a toast and finishes MainActivity when the remote config's
 * android_min_version is above 39, and dismisses the dialog in every case.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.draratia.zamizemi.MainActivity;

public final class ForceUpdateListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (39L < this.activity.remoteConfig.getLong("android_min_version")) {
            Toast.makeText(MainActivity.instance, "업데이트 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            this.activity.finish();
        }

        dialog.dismiss();
    }

    public ForceUpdateListener(MainActivity activity) {
        this.activity = activity;
    }
}
