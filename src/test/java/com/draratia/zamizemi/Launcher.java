/*
 * Test host that launches MainActivity under Robolectric and offers helpers to the other tests.
 * launch registers the bundled music so the media player can prepare, then drives the activity
 * until it is visible. settle and waitFor run the main looper for work that arrives from other
 * threads. start is a runnable check that prints the state of the app after its first seconds.
 */
package com.draratia.zamizemi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start in its host: Android's launch of MainActivity, played by Robolectric.
 * Run by name (mvn test -Dtest=Launcher); the tests use its host's part too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    // ShadowMediaPlayer refuses media that it does not know: the host registers bgm1 to bgm3.
    public static ActivityController<MainActivity> launch(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // Only tracks 1 to 3 are registered. The music tests expect playback to cycle through
        // exactly these three.
        for (int track = 1; track <= 3; track++) {
            Uri uri = Uri.parse("android.resource://com.draratia.zamizemi/raw/bgm" + track);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The chain takes the activity through create, start and resume, then makes its window
        // visible. Tests that need a later state, such as pause or destroy, continue from the
        // controller.
        return Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible();
    }

    // Lets the remote config's background work end, then runs what it handed to the main thread.
    public static void settle(MainActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown runs on the remote config's executor, after work that was already queued
        // there.
        activity.remoteConfig.executor.execute(done::countDown);
        // The wait gives up after five seconds and its result is ignored, so settle only waits and
        // never fails by itself.
        done.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main thread until the condition holds, for work that other threads hand to it.
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // results posted from other threads get handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so the result reflects the state after the last
        // idle.
        return condition.getAsBoolean();
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        settle(activity);
        // 2500 ms of looper time passes the two seconds after which the splash is hidden, as
        // MainActivityTest shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // These values are printed rather than asserted, so this test reports the start-up state
        // and only fails if launch or settle throws.
        System.out.println("WebView: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Splash gone: " + (activity.splashLayout.getVisibility() == View.GONE));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
