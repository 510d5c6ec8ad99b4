// Stand-in for Play asset delivery: the packs offered are the folders under the directory that
// the system property assetpacks.dir names. A fetched pack is copied on a background thread into
// the app's own storage, as <files>/assetpacks/<name>/<name>, and path() of its AssetPack is
// <files>/assetpacks/<name>. While the active network is metered, a fetch waits for Wi-Fi until
// the user accepts mobile data.
package assetpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AssetPackManager {
    // Play's error codes
    private static final int PACK_UNAVAILABLE = -2;
    private static final int NETWORK_ERROR = -6;

    private final Context context;
    private final File installDir;
    private final Executor downloader = Executors.newSingleThreadExecutor();
    private final Set<StateListener> listeners = new CopyOnWriteArraySet<>();
    private final List<String> waitingForWifi = new ArrayList<>();
    private boolean cellularAccepted;

    public AssetPackManager(Context context) {
        this.context = context;
        this.installDir = new File(context.getFilesDir(), "assetpacks");
    }

    public AssetPack getPack(String name) {
        File folder = new File(installDir, name);
        return new File(folder, name).isDirectory() ? new AssetPack(folder.getPath()) : null;
    }

    public void registerListener(StateListener listener) {
        listeners.add(listener);
    }

    public void unregister(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns nothing, where Play's fetch returns a task of the packs' states; progress reaches
     * callers here only through the listeners.
     */
    public void fetch(List<String> names) {
        boolean metered = context.getSystemService(ConnectivityManager.class).isActiveNetworkMetered();
        for (String name : names) {
            report(name, AssetPackStatus.PENDING, 0, 0, 0);
            synchronized (waitingForWifi) {
                // Any metered network holds every pack in WAITING_FOR_WIFI until mobile data is
                // accepted, whatever its size; Play holds back only large downloads this way.
                if (metered && !cellularAccepted) {
                    waitingForWifi.add(name);
                    report(name, AssetPackStatus.WAITING_FOR_WIFI, 0, 0, 0);
                    continue;
                }
            }
            downloader.execute(() -> download(name));
        }
    }

    // Stands for the store's dialog; answers RESULT_OK when mobile data is accepted.
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        TaskCompletionSource<Integer> task = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setMessage("Wi-Fi에 연결되어 있지 않습니다.\n모바일 데이터로 다운로드하시겠습니까?")
                .setPositiveButton("확인", (dialog, which) -> {
                    List<String> waiting;
                    synchronized (waitingForWifi) {
                        cellularAccepted = true;
                        waiting = new ArrayList<>(waitingForWifi);
                        waitingForWifi.clear();
                    }
                    for (String name : waiting) {
                        downloader.execute(() -> download(name));
                    }
                    task.setResult(Activity.RESULT_OK);
                })
                .setNegativeButton("취소", (dialog, which) -> task.setResult(Activity.RESULT_CANCELED))
                .setCancelable(false)
                .show();
        return task.getTask();
    }

    private void download(String name) {
        // Packs are copied from a local folder, so NETWORK_ERROR here stands for a failed copy or
        // rename, not a network fault as in Play.
        String offered = System.getProperty("assetpacks.dir");
        File source = offered == null ? null : new File(offered, name);
        if (source == null || !source.isDirectory()) {
            report(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0);
            return;
        }
        List<File> files = new ArrayList<>();
        list(source, files);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        File staging = new File(installDir, name + ".part");
        try {
            long done = 0;
            report(name, AssetPackStatus.DOWNLOADING, 0, done, total);
            for (File file : files) {
                File target = new File(staging, name + "/" + source.toURI().relativize(file.toURI()).getPath());
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath());
                done += file.length();
                report(name, AssetPackStatus.DOWNLOADING, 0, done, total);
            }
            report(name, AssetPackStatus.TRANSFERRING, 0, done, total);
            if (!staging.renameTo(new File(installDir, name))) {
                throw new IOException("Could not install " + name);
            }
        } catch (IOException e) {
            report(name, AssetPackStatus.FAILED, NETWORK_ERROR, 0, total);
            return;
        }
        report(name, AssetPackStatus.COMPLETED, 0, total, total);
    }

    private static void list(File folder, List<File> files) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                list(file, files);
            } else {
                files.add(file);
            }
        }
    }

    private void report(String name, int status, int errorCode, long bytesDownloaded, long total) {
        AssetPackState state = new AssetPackState(name, status, errorCode, bytesDownloaded, total);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StateListener listener : listeners) {
                listener.onAssetPackDownloadStatusUpdate(state);
            }
        });
    }
}
