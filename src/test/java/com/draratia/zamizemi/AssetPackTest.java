/*
 * Robolectric tests for downloading and opening asset packs. offer writes pack folders into a
 * temporary directory and sets the assetpacks.dir property to it. install fetches a pack over
 * Wi-Fi before a test launches the app, and launchFromStore marks the app as installed by the
 * store. The tests then check which URL the WebView loads, what the download and confirmation
 * dialogs show, and what happens when a pack was never offered or the app runs outside the store.
 */
package com.draratia.zamizemi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import assetpack.AssetPackManager;
import assetpack.AssetPackRegistry;

@RunWith(RobolectricTestRunner.class)
public class AssetPackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetPacks() {
        // Clearing the property after each test means later tests see no packs unless they call
        // offer themselves, which packNotOfferedFailsAndOpensNothing depends on.
        System.clearProperty("assetpacks.dir");
    }

    // Offers the packs for download, each with its start page and wheel_3.html.
    static void offer(TemporaryFolder folder, String... names) throws IOException {
        File offered = folder.newFolder();
        for (String name : names) {
            File pack = new File(offered, name);
            pack.mkdirs();
            // Each index.html holds its own pack name, so a page loaded from the wrong pack could
            // be told apart.
            Files.write(new File(pack, "index.html").toPath(), name.getBytes("UTF-8"));
            Files.write(new File(pack, "wheel_3.html").toPath(), "wheel".getBytes("UTF-8"));
        }
        System.setProperty("assetpacks.dir", offered.getPath());
    }

    // Robolectric's active network is mobile data unless a test says otherwise.
    static void network(int type) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is marked connected. Only its type changes between tests: Wi-Fi or mobile.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // Installs an offered pack over Wi-Fi before the app starts; returns its path().
    static String install(String name) throws InterruptedException {
        // Wi-Fi is set first so the fetch is not held by the mobile-data confirmation that
        // meteredDownloadAsksOnceThenCompletes shows.
        network(ConnectivityManager.TYPE_WIFI);
        AssetPackManager manager = AssetPackRegistry.get(RuntimeEnvironment.getApplication()).managerProvider.get();
        manager.fetch(Collections.singletonList(name));
        // waitFor polls for about five seconds. The assertion fails if the pack never appears.
        assertTrue(Launcher.waitFor(() -> manager.getPack(name) != null));
        return manager.getPack(name).path();
    }

    static MainActivity launchFromStore() {
        MainActivity activity = Launcher.launch(null).get();
        // The installer is set after launch. The store check is read when a pack is requested, not
        // when the activity is created.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        return activity;
    }

    // The store's "콘텐츠 다운로드" dialog: its "다운로드" starts the download.
    static void download() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("콘텐츠 다운로드", shadowOf(dialog).getTitle());
        MainActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void installedPackOpensItsIndex() throws Exception {
        offer(folder, "asset_baby");
        String path = install("asset_baby");
        MainActivity activity = Launcher.launch(null).get();
        // start_asset(2) is the asset_baby pack. The page is moved there by a javascript
        // location.replace, not by loading a file URL.
        MainActivityTest.bridge(activity).start_asset(2);
        assertEquals("javascript:location.replace('" + path + "/asset_baby/index.html')", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(new File(path, "asset_baby/index.html").isFile());
    }

    @Test
    public void storeDownloadShowsProgressThenOpensPack() throws Exception {
        offer(folder, "asset_kids");
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = launchFromStore();
        activity.checkInstallAsset(3);
        download();
        // The dialog must also be closed before the checks run, so the progress text below is its
        // final value.
        assertTrue(Launcher.waitFor(() -> activity.getAssetPackPath("asset_kids") != null && !activity.downloadDialog.isShowing()));
        assertEquals("100%", activity.downloadDialog.progressText.getText().toString());
        assertEquals("javascript:location.replace('" + activity.kidsAssetPath + "/asset_kids/index.html')",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void meteredDownloadAsksOnceThenCompletes() throws Exception {
        offer(folder, "asset_old");
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = launchFromStore();
        activity.checkInstallAsset(1);
        download();
        assertTrue(activity.downloadDialog.isShowing());
        // The progress shows its starting value while the download waits for the mobile-data
        // answer.
        assertEquals("0 / 100", activity.downloadDialog.progressText.getText().toString());
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirmation.isShowing());

        // A second fetch while the confirmation is open must not put up another dialog. The
        // assertSame below proves the latest dialog is still the first one.
        activity.assetPackManager.fetch(Collections.singletonList("asset_baby"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(confirmation, ShadowAlertDialog.getLatestAlertDialog());

        // Accepting the confirmation lets the held download of asset_old finish and open its
        // index.
        MainActivityTest.click(confirmation, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Launcher.waitFor(() -> activity.oldAssetPath != null));
        assertEquals("javascript:location.replace('" + activity.oldAssetPath + "/asset_old/index.html')",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void packNotOfferedFailsAndOpensNothing() throws Exception {
        // No offer call is made, so asset_old is not available and the download is expected to end
        // with the FAILED status in the log.
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = launchFromStore();
        activity.checkInstallAsset(1);
        download();
        assertTrue(Launcher.waitFor(() -> ShadowLog.getLogsForTag(activity.logTag).stream()
                .anyMatch(log -> log.msg.equals("AssetPackStatus.FAILED"))));
        assertFalse(activity.downloadDialog.isShowing());
        assertNull(activity.getAssetPackPath("asset_old"));
        // The WebView is still on the bundled start page, so a failed download opens nothing.
        assertEquals("file:///android_asset/index.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void outsideTheStoreUnlocksTheWebCopy() {
        MainActivity activity = Launcher.launch(null).get();
        MainActivity.JsBridge bridge = MainActivityTest.bridge(activity);
        List<String> loaded = new ArrayList<>();
        // The replaced WebView records every loadUrl call. A shadow keeps only the last URL, and
        // this test checks both calls and their order.
        activity.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        bridge.start_asset(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Outside the store, the unlock flag is stored in the page first, and only then is the web
        // copy opened.
        assertEquals(Arrays.asList("javascript:setData('book_unlock_kids', '1')",
                "javascript:location.replace('http://content.example/assets/asset_kids')"), loaded);
    }
}
