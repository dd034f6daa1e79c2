/*
 * Robolectric tests for the APK downloader. Constructing one enqueues a request with the system
 * download manager. A completion broadcast then either opens the package installer on the
 * downloaded file or shows a failure toast. In both cases the completion receiver must be
 * unregistered afterwards.
 */
package com.calvalix.ratel.va.container.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test read the enqueued requests and set the status the downloader will
     * query.
     */
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

    // Starts a download, completes it with the given status and checks the receiver is gone.
    private ShadowDownloadManager.ShadowRequest download(int status) {
        // The constructor alone queues the download, taking the URL, the title and the target file
        // name.
        new ApkDownloader(app, "http://localhost/game.apk", "Game", "game.apk");
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0)); // Robolectric's first id
        // The downloader reads this status once the completion broadcast reaches it.
        request.setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Drains the main looper so the broadcast is delivered to the receiver before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty result means the downloader unregistered itself after handling the completion,
        // whatever the status was.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        return request;
    }

    @Test
    public void downloadOpensInstaller() {
        ShadowDownloadManager.ShadowRequest request = download(DownloadManager.STATUS_SUCCESSFUL);
        // Expected target: the app-specific external Downloads directory with the given file name.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals("Game", request.getTitle());
        assertEquals("新版Game下载中...", request.getDescription());
        assertEquals(Uri.fromFile(file), request.getDestination());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the file provider rather than the file URI, and
        // the next line checks that it is granted read access to it.
        assertEquals(Uri.parse("content://io.virtualapp.fileprovider/downloads/game.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadShowsToastAndUnregisters() {
        download(DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
