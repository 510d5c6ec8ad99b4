// Stand-in for the dynamic link library and its server: the link is resolved from the intent
// itself. A `link` query parameter (the long form) is the deep link; other intent data is the
// deep link itself; an intent without data gives a null result.
package deeplinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLinks {
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        if (link == null) {
            link = data.toString();
        } else if (!Uri.parse(link).isAbsolute()) {
            return Tasks.forException(new IllegalArgumentException("Not an absolute link: " + link));
        }
        return Tasks.forResult(new PendingDynamicLinkData(new DynamicLinkData(link)));
    }
}
