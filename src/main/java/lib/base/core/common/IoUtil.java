/*
 * Static helper that closes any Closeable without letting a failure escape.
 */
package lib.base.core.common;

import java.io.Closeable;

public class IoUtil {

    /**
     * 关闭流，null 和关闭时的异常都忽略
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
