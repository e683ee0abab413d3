// Stand-in for the ad-aggregation SDK's manager (modules.adsdk.core), which no registry serves: keeps the settings the app gives it.
package modules.adsdk.core;

import android.content.Context;
import android.util.Log;

import com.meltezo.adsdkgroup.hit.UserProperty;

/**
 * Holds the app's context, keys and user for the ads; in debug mode each setting is logged. It
 * sends nothing anywhere.
 */
public class TaskManager {

    private static final String TAG = "AdSdk";
    private static final TaskManager INSTANCE = new TaskManager();

    private Context context;
    private UserProperty userProperty;
    private boolean debug;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until init.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Null until setUserProperty.
     */
    public UserProperty getUserProperty() {
        return userProperty;
    }

    public void init(Context context, String accessKey, String appId, String appKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        log("init appId=" + appId + " accessKey=" + accessKey);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setUserProperty(UserProperty userProperty) {
        this.userProperty = userProperty;
        log("user " + userProperty);
    }

    public void setVersionName(String versionName) {
        log("versionName=" + versionName);
    }

    public void setVersionCode(int versionCode) {
        log("versionCode=" + versionCode);
    }

    public void setAppChannel(String appChannel) {
        log("appChannel=" + appChannel);
    }

    public void setDeviceId(String deviceId) {
        log("deviceId=" + deviceId);
    }

    public void setAccessKey(String accessKey) {
        log("accessKey=" + accessKey);
    }

    /**
     * Whether the app the SDK's install task promotes is installed. The stand-in promotes no app,
     * so none is.
     */
    public boolean isImproveInstalled() {
        return false;
    }

    private void log(String message) {
        if (debug) Log.d(TAG, message);
    }
}
