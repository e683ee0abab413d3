package lib.kit.core.helper.support;

import android.os.Build;

import app.base.lib.constant.AppConstants;
import lib.base.core.util.AppConfig;

import com.android.base.application.BaseApp;
import com.bravatro.zoulukanshijie.application.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 带查询参数的地址构建器；参数按加入的顺序拼在 base 后面
 */
public class UrlBuilder {
    private final String base;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private UrlBuilder(String base) {
        this.base = base;
    }

    public static UrlBuilder of(String base) {
        return new UrlBuilder(base);
    }

    public UrlBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * userId, the invite code of the share link.
     */
    public UrlBuilder appendUserParams() {
        return addParam("userId", App.userId());
    }

    /**
     * appId, pkg, appVersion (same keys as the request headers in CommonParams).
     */
    public UrlBuilder appendAppParams() {
        addParam("appId", AppConfig.get().appId());
        addParam("pkg", BaseApp.instance().getPackageName());
        return addParam("appVersion", AppConfig.get().versionName());
    }

    /**
     * deviceId, brand, os, osVersion.
     */
    public UrlBuilder appendDeviceParams() {
        addParam("deviceId", AppConstants.DEVICE_ID);
        addParam("brand", Build.MANUFACTURER);
        addParam("os", "android");
        return addParam("osVersion", Build.VERSION.RELEASE);
    }

    public UrlBuilder appendChannelParams() {
        return addParam("channel", AppConstants.CHANNEL);
    }

    /**
     * The base followed by the URL-encoded params; a null value is sent as "".
     */
    public String build() {
        if (params.isEmpty()) {
            return base;
        }
        StringBuilder url = new StringBuilder(base);
        char separator = base.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            url.append(separator).append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
