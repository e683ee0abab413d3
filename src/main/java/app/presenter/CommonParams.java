/*
 * Builds the header map sent with every API request from device, build and app identity values.
 * One static map is reused and returned on each call, so the identity keys are filled only the
 * first time they are missing. gps is rewritten on every call, and accessKey is written whenever
 * the current user has a non-empty key.
 */
package app.presenter;

import android.os.Build;

import androidx.collection.ArrayMap;

import app.share.media.LocationHelper;
import lib.base.core.util.AppConfig;
import app.base.lib.constant.AppConstants;
import lib.base.core.util.StringUtils;

import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.application.App;

import java.util.Map;

public class CommonParams {
    /**
     * Shared by all callers. Any key put here before buildParams runs is kept instead of the
     * default value.
     */
    public static Map<String, Object> params = new ArrayMap<>();

    public static Map<String, Object> buildParams() {
        if (!params.containsKey("deviceId"))
            params.put("deviceId", AppConstants.DEVICE_ID);

        if (!params.containsKey("brand"))
            params.put("brand", Build.MANUFACTURER);

        if (!params.containsKey("bs"))
            params.put("bs", "default");

        if (!params.containsKey("appVersion"))
            params.put("appVersion", "1.0.0");

        if (!params.containsKey("os"))
            params.put("os", "android");

        if (!params.containsKey("channel"))
            params.put("channel", AppConstants.CHANNEL);

        if (!params.containsKey("romVersion"))
            params.put("romVersion", "default");

        if (!params.containsKey("osVersion"))
            params.put("osVersion", Build.VERSION.RELEASE);

        if (!params.containsKey("pkg"))
            params.put("pkg", "com.bravatro.zoulukanshijie");

        if (!params.containsKey("pkgId"))
            params.put("pkgId", AppConfig.get().getPkgId());

        if (!params.containsKey("appId"))
            params.put("appId", AppConfig.get().appId());

        params.put("gps", LocationHelper.readLatitude() + "," + LocationHelper.readLongitude());

        if (!params.containsKey("oaid"))
            params.put("oaid", Pref.getString("oaid", ""));

        if (!params.containsKey("mac"))
            params.put("mac", AppConstants.MAC_ADDRESS);

        // An accessKey stored earlier stays in the map on later calls, even when there is no user
        // or the key is empty.
        if (App.user() != null) {
            String accessKey = App.user().getAccessKey();
            if (StringUtils.isNotEmpty(accessKey)) {
                params.put("accessKey", accessKey);
            }
        }

        return params;
    }
}
