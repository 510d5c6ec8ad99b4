/*
 * OK button handler for a page's JavaScript confirm dialog: it confirms the stored JsResult, so
 * the page's confirm call returns true.
 */
package com.draratia.zamizemi;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class ConfirmOkListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public ConfirmOkListener( JsResult result ) {
        this.result = result;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        result.confirm( );
    }
}
