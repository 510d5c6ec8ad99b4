package app.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Mutable holder; backKeyPressedTime starts at 0L until something sets it.
 */
public final class ToastState {
    public Toast toast;
    public Activity activity;
    public long backKeyPressedTime = 0L;

    public ToastState(Activity activity) {
        this.activity = activity;
    }
}
