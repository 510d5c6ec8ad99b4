/*
 * OK button handler for a page's JavaScript prompt: on click it reads the EditText's current text
 * and confirms the JsPromptResult with it, so prompt returns what the user typed.
 */
package com.draratia.zamizemi;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class PromptOkListener implements DialogInterface.OnClickListener {
    public final JsPromptResult result;
    public final EditText text;

    public PromptOkListener( JsPromptResult result, EditText text ) {
        this.result = result;
        this.text = text;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        result.confirm( text.getText( ).toString( ) );
    }
}
