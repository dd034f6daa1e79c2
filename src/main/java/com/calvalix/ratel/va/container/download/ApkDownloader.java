/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * then opens the package installer on it once the download finishes. The constructor starts the
 * download at once, and the download registers a broadcast receiver. That receiver checks the
 * status of this one download, installs on success or shows a toast on failure, and unregisters
 * itself in both of those cases. The download id, the target path and the manager are kept in
 * fields so that the later callback can find the right download and file.
 */
package com.calvalix.ratel.va.container.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ApkDownloader {
    private static final String TAG = "DownloadUtils";
    private Context context;
    private long downloadId;
    private DownloadManager downloadManager;
    private String filePath;
    private String fileName;

    /**
     * The receiver gets every download-complete broadcast in the system, so onDownloadStatus
     * filters by downloadId rather than trusting that the broadcast is about this download.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApkDownloader.this.onDownloadStatus();
        }
    };

    /**
     * Work starts in the constructor, so simply creating an instance enqueues the download.
     * startDownload uses the fileName parameter, not the field, which is only assigned afterwards.
     */
    public ApkDownloader(Context context, String url, String title, String fileName) {
        this.context = context;
        startDownload(url, title, fileName);
        this.fileName = fileName;
    }

    /**
     * From Android N on, the installer gets a content URI from FileProvider under the authority
     * package name + ".fileprovider", plus a read grant. Older versions get a plain file URI to
     * the same path.
     */
    private void installApk() {
        // chmod 644 makes the downloaded file readable by other users. If it throws an
        // IOException, the error is only printed and the install still goes ahead.
        setFullPermissions(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private void startDownload(String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription("新版" + title + "下载中...");
        request.setVisibleInDownloadsUi(true);
        // The destination is app-specific external storage. filePath is recorded here because
        // installApk later relies on it.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName); // 设置下载的路径
        request.setDestinationUri(Uri.fromFile(file));
        filePath = file.getAbsolutePath();
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // The request is enqueued only when the system service was found, and downloadId keeps
        // that enqueue's id for the status query.
        if (downloadManager != null) downloadId = downloadManager.enqueue(request);
        // The receiver is registered after the enqueue, and it stays registered until a SUCCESSFUL
        // or FAILED status is seen.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); // 注册广播接收者，监听下载状态
    }

    /**
     * If the cursor has no row for this id, nothing happens and the receiver stays registered.
     * Pending, paused and running states are also left alone, so a later broadcast checks again.
     */
    private void onDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);// 查询下载状态
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            switch (cursor.getInt(columnIndex)) { // 判断下载状态
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installApk(); // 安装apk
                    context.unregisterReceiver(completeReceiver);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(completeReceiver); // 注销广播接收者
                    break;
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    private void setFullPermissions(String path) {
        String[] command = {"chmod", "644", path};
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
