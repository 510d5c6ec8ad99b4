package base;

import android.app.Activity;

/**
 * The app's own base class of its activities.
 */
public class BaseActivity extends Activity {
}
