package lib.base.core.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.base.application.BaseApp;

/**
 * Toast 工具
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A short toast on the application context. Called off the main thread, it is posted there.
     */
    public static void show(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.instance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(BaseApp.instance(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
