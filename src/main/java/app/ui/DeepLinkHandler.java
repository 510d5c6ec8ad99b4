/*
 * Routes a resolved dynamic link into MainActivity. A wnum query parameter loads wheel_<wnum>.html
 * from the asset_old pack into the WebView, or asks for that pack's download when no path comes
 * back. Otherwise an unlock parameter selects an asset check with code 1, 2 or 3. Lookup failures
 * are only logged.
 */
package app.ui;

import android.net.Uri;
import android.util.Log;

import com.draratia.zamizemi.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

import deeplinks.DynamicLinkData;
import deeplinks.PendingDynamicLinkData;

/**
 * Callbacks for the dynamic link lookup: onSuccess receives the link data, onFailure the failure.
 */
public final class DeepLinkHandler implements OnSuccessListener<PendingDynamicLinkData>, OnFailureListener {
    public final MainActivity activity;

    @Override
    public void onSuccess(PendingDynamicLinkData linkData) {
        // A null result, or one without a link, does nothing; no page loads and no asset check runs.
        Uri deepLink = null;
        if (linkData != null) {
            DynamicLinkData data = linkData.dynamicLinkData;
            if (data != null) {
                String link = data.deepLink;
                if (link != null) {
                    deepLink = Uri.parse(link);
                }
            }
            if (deepLink == null) {
                return;
            }

            Log.d(this.activity.logTag, "deepLink : " + deepLink.toString());
            // wnum takes priority: the unlock parameter is read only when wnum is absent or empty.
            String param = deepLink.getQueryParameter("wnum");
            if (param == null || param.equals("")) {
                param = deepLink.getQueryParameter("unlock");
                if (param != null && !param.equals("")) {
                    // "0" gives 1, "b" or "B" gives 2, and "k" or "K" gives 3. Any other unlock
                    // value does nothing.
                    if (param.equals("0")) {
                        this.activity.checkInstallAsset(1);
                    } else if (param.equalsIgnoreCase("b")) {
                        this.activity.checkInstallAsset(2);
                    } else if (param.equalsIgnoreCase("k")) {
                        this.activity.checkInstallAsset(3);
                    }
                }
            } else if (isSingleFileName("wheel_" + param + ".html")) {
                // The path is stored on the activity before it is tested, so a null result also
                // overwrites any earlier oldAssetPath.
                this.activity.oldAssetPath = this.activity.getAssetPackPath("asset_old");
                if (this.activity.oldAssetPath != null) {
                    this.activity.webView.loadUrl(this.activity.oldAssetPath + "/asset_old/wheel_" + param + ".html");
                } else {
                    this.activity.promptAssetDownload("asset_old");
                }
            }
        }

    }

    /**
     * Percent-escapes are decoded first. The name then passes only if it has no backslash and
     * File.getName leaves it unchanged. For example, wnum=7 gives "wheel_7.html" and passes, while
     * wnum=..%2Fx decodes to "wheel_../x.html", whose getName is "x.html", so it fails and nothing
     * loads.
     */
    private static boolean isSingleFileName(String name) {
        String decoded = Uri.decode(name);
        return decoded.indexOf('\\') < 0 && decoded.equals(new File(decoded).getName());
    }

    @Override
    public void onFailure(Exception exception) {
        Log.w(this.activity.logTag, "getDynamicLink:onFailure", exception);
    }

    public DeepLinkHandler(MainActivity activity) {
        this.activity = activity;
    }
}
