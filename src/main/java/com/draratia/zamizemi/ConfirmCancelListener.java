/*
 * Cancel button handler for a page's JavaScript confirm dialog: it cancels the stored JsResult, so
 * the page's confirm call returns false.
 */
package com.draratia.zamizemi;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class ConfirmCancelListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public ConfirmCancelListener( JsResult result ) {
        this.result = result;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        result.cancel( );
    }
}
