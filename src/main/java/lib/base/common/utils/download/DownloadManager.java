package lib.base.common.utils.download;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.ui.floating.FloatingProgress;

import com.android.base.application.BaseApp;

/**
 * APK 下载：交给系统的 android.app.DownloadManager
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Queues the APK in the system download manager; it lands in the app's external
     * Download folder and shows a notification until done.
     */
    public long download(String apkUrl) {
        Context context = BaseApp.instance();
        Uri uri = Uri.parse(apkUrl);
        String fileName = uri.getLastPathSegment();
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);
        request.setNotificationVisibility(
                android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        android.app.DownloadManager manager =
                (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    /**
     * Like download(apkUrl), with a FloatingProgress titled title over the activity: its progress
     * is read from the system download manager every second; it goes once the download succeeds or
     * fails, or when closed.
     */
    public void download(Activity activity, String apkUrl, String title) {
        long id = download(apkUrl);
        FloatingProgress progress = new FloatingProgress(activity).show();
        progress.setTitle(title);
        android.app.DownloadManager manager =
                (android.app.DownloadManager) BaseApp.instance().getSystemService(Context.DOWNLOAD_SERVICE);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!progress.attached) return;
                try (Cursor c = manager.query(new android.app.DownloadManager.Query().setFilterById(id))) {
                    int status = c.moveToFirst() ? c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS))
                            : android.app.DownloadManager.STATUS_FAILED;
                    if (status == android.app.DownloadManager.STATUS_SUCCESSFUL
                            || status == android.app.DownloadManager.STATUS_FAILED) {
                        progress.dismiss();
                        return;
                    }
                    long total = c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long soFar = c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    progress.setProgress(total > 0 ? (int) (100 * soFar / total) : 0);
                }
                handler.postDelayed(this, 1000);
            }
        });
    }
}
