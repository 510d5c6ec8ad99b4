/*
 * Robolectric tests for links that start or reach the app. open launches MainActivity with a VIEW
 * intent and runs the main looper so the link lookup's answer is handled. loaded reads the
 * WebView's last URL. The tests cover wheel links to installed and missing packs, a wheel number
 * that is a path, unlock links, empty link data, a failed lookup, and intents delivered to an
 * already running activity.
 */
package com.draratia.zamizemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetPacks() {
        System.clearProperty("assetpacks.dir");
    }

    // The app started by a link, with the lookup's answer delivered.
    static MainActivity open(String link) {
        MainActivity activity = Launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        // The lookup's answer arrives as a task on the main thread, so without this idle no link
        // would be handled yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void wheelLinkOpensThePageOfTheInstalledPack() throws Exception {
        AssetPackTest.offer(folder, "asset_old");
        String path = AssetPackTest.install("asset_old");
        MainActivity activity = open("https://links.example/?wnum=3");
        // A wheel link opens wheel_<number>.html inside the installed pack directly, not through
        // javascript location.replace.
        assertEquals(path + "/asset_old/wheel_3.html", loaded(activity));
    }

    @Test
    public void wheelLinkAsksForTheMissingPack() {
        // The installer is set on the application before launch, because this link is handled
        // while the activity starts.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.draratia.zamizemi", "com.android.vending");
        // The wheel link here is percent-encoded inside the link parameter. After decoding it must
        // lead to the same wheel 3 as the direct form, and asset_old is missing, so the download
        // dialog is asked for.
        open("https://links.example/l?link=https%3A%2F%2Flinks.example%2F%3Fwnum%3D3");
        assertEquals("콘텐츠 다운로드", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void wheelLinkNamingAPathOpensNothing() {
        // A wnum value that is not a plain number opens no page and asks for no download.
        MainActivity activity = open("https://links.example/?wnum=../x");
        assertEquals("file:///android_asset/index.html", loaded(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unlockLinkGoesToItsPack() {
        // The unlock value b leads to the asset_baby web copy, just as start_asset(2) does for the
        // installed pack.
        assertEquals("javascript:location.replace('http://content.example/assets/asset_baby')",
                loaded(open("https://links.example/?unlock=b")));
    }

    @Test
    public void linkDataWithoutALinkOpensNothing() {
        MainActivity activity = Launcher.launch(null).get();
        // Both shapes of empty link data are handed straight to the handler: one with no link data
        // at all, and one whose link is null. Neither may change the page.
        new app.ui.DeepLinkHandler(activity).onSuccess(new deeplinks.PendingDynamicLinkData(null));
        new app.ui.DeepLinkHandler(activity).onSuccess(new deeplinks.PendingDynamicLinkData(new deeplinks.DynamicLinkData(null)));
        assertEquals("file:///android_asset/index.html", loaded(activity));
    }

    @Test
    public void failedLookupIsLogged() {
        // A link value with no scheme makes the lookup fail. The failure must be logged with its
        // exception attached, and the page must stay on the start page.
        MainActivity activity = open("https://links.example/l?link=no-scheme");
        assertTrue(ShadowLog.getLogsForTag(activity.logTag).stream()
                .anyMatch(log -> log.msg.equals("getDynamicLink:onFailure") && log.throwable != null));
        assertEquals("file:///android_asset/index.html", loaded(activity));
    }

    @Test
    public void deliveredIntentsOpenPackOrViewer() {
        ActivityController<MainActivity> controller = Launcher.launch(null);
        MainActivity activity = controller.get();
        // An int unlock extra with no data URI selects a pack by number: 3 is asset_kids.
        controller.newIntent(new Intent().putExtra("unlock", 3));
        assertEquals("javascript:location.replace('http://content.example/assets/asset_kids')", loaded(activity));

        // An action extra is not loaded in the WebView. It is sent to another activity as a VIEW
        // intent for that address.
        controller.newIntent(new Intent().putExtra("action", "https://example.org/page"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.org/page", viewer.getDataString());

        // The activity is paused before the intent arrives and then resumed, as Android does when
        // it delivers a link to a running activity. The idle then lets the lookup's answer be
        // handled.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?unlock=b"))).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:location.replace('http://content.example/assets/asset_baby')", loaded(activity));
    }
}
