package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.draratia.zamizemi.R;

public final class LoadingDialog extends Dialog {
    public TextView progressText;

    public LoadingDialog(Context context) {
        super(context);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        this.requestWindowFeature(1);
        this.setCancelable(false);
        this.setContentView(R.layout.loading_progress);
        // Color 0 is fully transparent, so only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.progressText = findViewById(R.id.loading_persent);
    }
}
