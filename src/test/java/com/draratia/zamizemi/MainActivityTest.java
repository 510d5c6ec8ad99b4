/*
 * Robolectric tests for MainActivity's behaviour after launch. click and bridge are shared with
 * the other test classes: one presses a dialog button and runs what it posted, the other fetches
 * the JavaScript bridge the activity registered. The tests drive the splash, back key, bridge
 * calls, music rotation, page dialogs, teardown and background-thread priority, then check the
 * WebView's URLs, dialogs, toasts and media-player state.
 */
package com.draratia.zamizemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button's handlers may post work to the main thread, and the idle runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity.JsBridge bridge(MainActivity activity) {
        // The bridge is the object registered under the name "zamizemi", cast to the activity's
        // JsBridge type.
        return (MainActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("zamizemi");
    }

    @Test
    public void launchShowsSplashThenIndexWithBridge() {
        MainActivity activity = Launcher.launch(null).get();
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        // Two seconds of looper time is enough to hide the splash that is visible right after
        // launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());

        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(bridge(activity));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        assertNotNull(activity.downloadDialog.progressText);
        // After launch the music player is prepared but not yet started, so bgm_start can begin
        // playback at once.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.bgmPlayer).getState());
    }

    @Test
    public void backKeyGoesBackThenAsksThenFinishes() {
        MainActivity activity = Launcher.launch(null).get();
        ShadowWebView webView = shadowOf(activity.webView);
        bridge(activity).bgm_start(0.5f);
        bridge(activity).bgm_stop();
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        // The test expects the player to be playing again after a back press that goes back in the
        // WebView, even though bgm_stop ran just before.
        assertTrue(activity.bgmPlayer.isPlaying());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_msg), ShadowToast.getTextOfLatestToast());
        // Moving the recorded press time back by 2100 ms makes the earlier press count as expired.
        // The next press is therefore treated as a first press again and must not finish the
        // activity, while the press after it, within the window, must.
        activity.exitHandler.backKeyPressedTime -= 2100;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeStartsAssetsMusicAndHome() {
        MainActivity activity = Launcher.launch(null).get();
        MainActivity.JsBridge bridge = bridge(activity);
        ShadowWebView webView = shadowOf(activity.webView);

        bridge.start_asset(1);
        // Without a store installer, start_asset(1) opens the web copy of asset_old.
        assertEquals("javascript:location.replace('http://content.example/assets/asset_old')", webView.getLastLoadedUrl());

        bridge.bgm_start(0.5f);
        assertTrue(activity.bgmPlayer.isPlaying());
        assertEquals(0.5f, shadowOf(activity.bgmPlayer).getLeftVolume(), 0f);
        bridge.bgm_stop();
        assertFalse(activity.bgmPlayer.isPlaying());

        bridge.go_home();
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        webView.setCanGoBack(true);
        // With history available, go_home goes back once instead of loading the start page.
        bridge.go_home();
        assertEquals(1, webView.getGoBackInvocations());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        // Once the store is the installer, go_home replaces the location by javascript. The back
        // count stays at 1 even though the WebView can still go back.
        bridge.go_home();
        assertEquals("javascript:location.replace('file:///android_asset/index.html')", webView.getLastLoadedUrl());
        assertEquals(1, webView.getGoBackInvocations());
    }

    @Test
    public void musicPlaysTheTracksInTurn() {
        MainActivity activity = Launcher.launch(null).get();
        MediaPlayer player = activity.bgmPlayer;
        bridge(activity).bgm_start(1f);
        // Each completion moves to the next track and wraps from 3 to 1. The data source and
        // playing state are checked after every step.
        for (int track : new int[] {2, 3, 1}) {
            shadowOf(player).invokeCompletionListener();
            assertEquals(track, activity.bgmTrack);
            Uri uri = Uri.parse("android.resource://com.draratia.zamizemi/raw/bgm" + track);
            assertEquals(DataSource.toDataSource(activity, uri), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
        }
    }

    @Test
    public void pageDialogsAnswerThePage() {
        MainActivity activity = Launcher.launch(null).get();
        WebView view = activity.webView;
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        JsResult alert = new JsResult(result -> { });
        // onJsAlert returns true, meaning the activity shows its own dialog. Its positive button
        // confirms the JsResult.
        assertTrue(chrome.onJsAlert(view, "", "hello", alert));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult cancelled = new JsResult(result -> { });
        chrome.onJsConfirm(view, "", "sure?", cancelled);
        // The negative button of the confirm dialog cancels the result instead of confirming it.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
        JsResult confirmed = new JsResult(result -> { });
        chrome.onJsConfirm(view, "", "sure?", confirmed);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed.getResult());
        assertFalse(shadowOf(confirmed).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(result -> { });
        chrome.onJsPrompt(view, "", "name?", "default", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt dialog's view is a LinearLayout whose first child is the EditText, filled in
        // advance with the page's default value.
        EditText text = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("default", text.getText().toString());
        text.setText("typed");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button confirms with whatever text is in the field, not the default.
        assertEquals("typed", prompt.getStringResult());
    }

    @Test
    public void destroyReleasesWebViewMusicAndPackListener() {
        ActivityController<MainActivity> controller = Launcher.launch(null);
        MainActivity activity = controller.get();
        WebView webView = activity.webView;
        MediaPlayer player = activity.bgmPlayer;
        // The pack listener is registered by hand, so the test can check that destroying the
        // activity stops it from reacting.
        activity.assetPackManager.registerListener(activity.assetPackListener);
        controller.pause().stop().destroy();

        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.webView);
        // Destroy releases the player, which puts it in the END state, and clears the field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.bgmPlayer);
        activity.assetPackManager.fetch(java.util.Collections.singletonList("asset_old"));
        shadowOf(Looper.getMainLooper()).idle();
        // A pack fetch after destroy must not reopen the download dialog.
        assertFalse(activity.downloadDialog.isShowing());
    }

    @Test
    public void backgroundWorkRunsAtBackgroundPriority() throws InterruptedException {
        MainActivity activity = Launcher.launch(null).get();
        int[] priority = new int[1];
        CountDownLatch done = new CountDownLatch(1);
        // The task reads the priority of the executor thread it runs on. The latch waits up to
        // five seconds for it.
        activity.remoteConfig.executor.execute(() -> {
            priority[0] = Process.getThreadPriority(Process.myTid());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
    }
}
