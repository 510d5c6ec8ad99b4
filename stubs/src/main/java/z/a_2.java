// Stand-in for the permission check helper: hands on to androidx.core.
package z;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class a_2 {
    private a_2() {
    }

    // 0 (PackageManager.PERMISSION_GRANTED) when the permission is granted.
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
