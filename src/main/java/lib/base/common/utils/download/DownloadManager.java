package lib.base.common.utils.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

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
    public void download(String apkUrl) {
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
        manager.enqueue(request);
    }
}
