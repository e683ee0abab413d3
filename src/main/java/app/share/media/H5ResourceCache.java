package app.share.media;

import android.content.Context;
import android.webkit.WebStorage;

import com.android.base.application.BaseApp;

import java.io.File;

import lib.base.core.util.LogUtil;

/**
 * H5 页面的本地缓存。clearCache 删 WebView 的磁盘缓存（页面、脚本、图片），
 * clearDefaultCache 清 WebView 的默认存储（localStorage、WebSQL、AppCache）；cookie 不动，登录态保留。
 */
public class H5ResourceCache {
    private static final H5ResourceCache instance = new H5ResourceCache();

    // WebView 在 cacheDir 下的缓存目录（不同内核版本的名字）
    private static final String[] CACHE_DIRS = {"WebView", "org.chromium.android_webview", "webviewCache"};

    public static H5ResourceCache getInstance() {
        return instance;
    }

    /** 在后台线程删除 WebView 的磁盘缓存 */
    public void clearCache() {
        Context context = BaseApp.instance();
        File cacheDir = context.getCacheDir();
        new Thread(() -> {
            for (String name : CACHE_DIRS) {
                deleteTree(new File(cacheDir, name));
            }
        }, "h5-cache-clear").start();
    }

    public void clearDefaultCache() {
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            LogUtil.error("clear web storage " + e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LogUtil.error("cannot delete " + file);
        }
    }
}
