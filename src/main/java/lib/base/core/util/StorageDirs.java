package lib.base.core.util;

import android.content.Context;

import java.io.File;

/**
 * 应用的存储目录。
 */
public class StorageDirs {

    public Context context;

    public StorageDirs(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StorageDirs from(Context context) {
        return new StorageDirs(context);
    }

    /**
     * 应用专属的外部文件目录（Android/data/包名/files），不可用时退回内部 files 目录；返回前确保目录存在。
     */
    public File baseDir() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
