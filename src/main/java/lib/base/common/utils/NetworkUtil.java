/*
 * Lazily creates one shared instance that holds the ConnectivityManager and reports whether any
 * network is connected.
 */
package lib.base.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {
    private static NetworkUtil instance;

    private final ConnectivityManager connectivityManager;

    private NetworkUtil(Context context) {
        // Uses the application context, so the singleton does not keep the first caller's Activity
        // alive.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * synchronized stops two threads from each creating an instance; once it exists, later context
     * arguments are ignored.
     */
    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil(context);
        }
        return instance;
    }

    /**
     * True when there is no connected network.
     */
    public boolean isNetworkError() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
