package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draratia.zamizemi.MainActivity;

/**
 * The update prompt's "예" button: opens the app's page in the store.
 */
public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The id comes from the running activity, so the link always matches the package the app
        // is installed under.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName()));
        this.activity.startActivity(intent);
    }

    public UpdateConfirmListener(MainActivity activity) {
        this.activity = activity;
    }
}
