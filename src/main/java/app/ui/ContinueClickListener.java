/*
 * Positive-button handler for the camera rationale dialog: it dismisses the dialog, then tells the
 * held Dexter token to continue the pending permission request.
 */
package app.ui;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;

public final class ContinueClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.token.continuePermissionRequest();
    }

    public ContinueClickListener(PermissionToken token) {
        this.token = token;
    }
}
