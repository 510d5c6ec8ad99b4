/*
 * Untitled loading dialog built from the loading_progress layout, with a transparent window
 * background. progressText holds the layout's loading_persent TextView so callers can change the
 * shown text.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.draratia.zamizemi.R;

public final class LoadingDialog extends Dialog {
    public TextView progressText;

    public LoadingDialog(Context context) {
        super(context);
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it, so it has to be dismissed from code.
        this.setCancelable(false);
        this.setContentView(R.layout.loading_progress);
        // Only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressText = findViewById(R.id.loading_persent);
    }
}
