/*
 * Reads the app id from manifest meta-data on every call and keeps one random state string for
 * each process for the auth round trip.
 */
package lib.app.core.wx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.base.application.BaseApp;

import java.security.SecureRandom;

/**
 * 微信开放平台配置。
 * <p>
 * app id 是设置：清单里 application 的 meta-data "WX_APP_ID"（没有时为 ""）。
 */
public class WxConfig {
    public static final String META_APP_ID = "WX_APP_ID";

    /** 随 SendAuth.Req 发出的 state，回调里核对它；每个进程随机生成 */
    public static String authState = "wx_auth_" + Long.toHexString(new SecureRandom().nextLong());

    public static String appId() {
        Context context = BaseApp.instance();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(META_APP_ID);
            // String.valueOf keeps a meta-data value that the manifest parser read as a number as
            // text.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
