package lib.base.core.util;

import android.util.Log;

/**
 * 日志
 * <p>
 * Each arg is appended to the message, separated by a space.
 */
public class LogUtil {
    private static final String TAG = "zoulukanshijie";

    public static void debug(String msg, Object... args) {
        Log.d(TAG, join(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, join(msg, args));
    }

    private static String join(String msg, Object... args) {
        StringBuilder builder = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            builder.append(' ').append(arg);
        }
        return builder.toString();
    }
}
