package app.base.lib.net;

import android.text.TextUtils;

import com.android.base.application.BaseApp;
import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.R;

/**
 * 接口地址。所有主机是同一个设置：字符串资源 api_base_url，Pref 的 "apiBaseUrl" 可以覆盖它。
 * <p>
 * BaseApi joins paths by plain concatenation, so the value returned always ends with "/".
 */
public class UrlConfig {
    public static final String KEY_API_BASE_URL = "apiBaseUrl";

    public static String getApiBaseUrl() {
        String url = Pref.getString(KEY_API_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = BaseApp.instance().getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    // bp/user/* 接口的主机，与 getApiBaseUrl 相同
    public static String getSecondaryBaseUrl() {
        return getApiBaseUrl();
    }
}
