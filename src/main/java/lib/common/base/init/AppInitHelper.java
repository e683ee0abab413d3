package lib.common.base.init;

import android.content.Context;
import android.os.Environment;

import lib.base.core.util.StorageDirs;
import lib.common.base.util.path.AppPaths;

import java.io.File;

/**
 * 建好应用要用的目录（启动时或清缓存后调用）。
 */
public class AppInitHelper {

    /**
     * 应用存储目录和 cache 目录；withExternal 为 true 且外部存储可用时，再建外部存储根目录下的 AppPaths.ROOT_DIR。
     */
    public static void init(Context context, boolean withExternal) {
        StorageDirs.from(context).baseDir();
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (withExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File root = new File(Environment.getExternalStorageDirectory(), AppPaths.ROOT_DIR);
            if (!root.exists()) {
                root.mkdirs();
            }
        }
    }
}
