/*
 * Negative-button handler for the camera rationale dialog: it dismisses the dialog, then tells the
 * held Dexter token to cancel the pending permission request.
 */
package app.ui;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.token.cancelPermissionRequest();
    }

    public CancelClickListener(PermissionToken token) {
        this.token = token;
    }
}
