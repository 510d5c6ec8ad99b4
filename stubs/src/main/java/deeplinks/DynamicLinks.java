// Stand-in for the dynamic link library and its server: the link is resolved from the intent
// itself. A `link` query parameter (the long form) is the deep link; other intent data is the
// deep link itself; an intent without data gives a null result.
package deeplinks;

import android.content.Intent;
import android.net.Uri;

import tasks.Task;

public final class DynamicLinks {
    public Task<x6.b_2> getDynamicLink(Intent intent) {
        Task<x6.b_2> task = new Task<>();
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            task.setResult(null);
            return task;
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        if (link == null) {
            link = data.toString();
        } else if (!Uri.parse(link).isAbsolute()) {
            task.setException(new IllegalArgumentException("Not an absolute link: " + link));
            return task;
        }
        task.setResult(new x6.b_2(new y6.a_2(link)));
        return task;
    }
}
