/*
 * Wraps the platform download service for APK files. download builds a request named after the
 * URL's last path segment and enqueues it, and when an Activity is resumed it passes the returned
 * id to showProgress. showProgress polls that id's row on the main thread every 500 ms and mirrors
 * it into a floating progress view. The download continues in the system even after the view is
 * dismissed.
 */
package lib.base.common.utils.download;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.android.base.application.BaseApp;
import com.android.base.controller.BaseActivity;

import app.ui.floating.FloatingProgress;

/**
 * APK 下载：交给系统的 android.app.DownloadManager；有前台页面时用 FloatingProgress 显示进度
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
    public void download(String apkUrl) {
        Context context = BaseApp.instance();
        Uri uri = Uri.parse(apkUrl);
        // The last path segment is both the notification title and the file name; a URL ending in
        // /files/app.apk gives app.apk, and a URL with no path segments gives null.
        String fileName = uri.getLastPathSegment();
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);
        request.setNotificationVisibility(
                android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        android.app.DownloadManager manager =
                (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // BaseActivity.resumed is read once here; with no resumed Activity the download still runs
        // and only the notification shows progress.
        if (BaseActivity.resumed != null) {
            showProgress(BaseActivity.resumed, manager, id, fileName);
        }
    }

    /** 每半秒查一次这个下载的进度写到浮层上，下完或失败时关掉浮层 */
    public void showProgress(Activity activity, android.app.DownloadManager manager, long id, String title) {
        FloatingProgress progress = new FloatingProgress(activity).show();
        progress.setTitle(title);
        // A handler on the main looper, so every poll and every view update runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (Cursor cursor = manager.query(new android.app.DownloadManager.Query().setFilterById(id))) {
                    if (cursor.moveToFirst()) {
                        long total = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long done = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                        // Computed in long arithmetic before the int cast; for example 3,000,000
                        // of 12,000,000 bytes gives 25. Nothing is updated while the total is not
                        // positive.
                        if (total > 0) progress.setProgress((int) (done * 100 / total));
                        // Any status other than successful or failed reschedules this same
                        // Runnable; a missing row also falls through and dismisses the view.
                        if (status != android.app.DownloadManager.STATUS_SUCCESSFUL
                                && status != android.app.DownloadManager.STATUS_FAILED) {
                            handler.postDelayed(this, 500);
                            return;
                        }
                    }
                }
                progress.dismiss();
            }
        });
    }
}
