/*
 * One shared instance answers configuration questions by querying the package manager on every
 * call, with nothing cached. Instance methods return the manifest meta-data ids, the version, the
 * app name and values from AppConstants and App. The static helpers check installed packages, the
 * step counter sensor and a feature flag, and they decode asset bitmaps.
 */
package lib.base.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.base.lib.constant.AppConstants;
import app.share.media.FeatureFlags;

import com.android.base.application.BaseApp;
import com.bravatro.zoulukanshijie.application.App;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用配置
 * <p>
 * The backend and ad-platform ids (appId, appKey, product, pkgId) are settings read from the
 * manifest's meta-data "APP_ID", "APP_KEY", "PRODUCT" and "PKG_ID" ("" when absent); the version
 * and app name come from the installed package.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig get() {
        return instance;
    }

    public String appId() {
        return metaData("APP_ID");
    }

    public String appKey() {
        return metaData("APP_KEY");
    }

    public String product() {
        return metaData("PRODUCT");
    }

    public String getPkgId() {
        return metaData("PKG_ID");
    }

    public String versionName() {
        PackageInfo info = packageInfo();
        // A failed package lookup gives an empty version name here and version code 0 in
        // versionCode.
        return info == null ? "" : info.versionName;
    }

    public int versionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String appChannel() {
        return AppConstants.CHANNEL;
    }

    public String deviceId() {
        return AppConstants.DEVICE_ID;
    }

    public String getUserId() {
        return App.userId();
    }

    public String getAppName() {
        Context context = BaseApp.instance();
        // loadLabel returns the label text, or the package name when the application has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Decodes a bitmap from assets; null if the asset is missing or not an image.
     */
    public static Bitmap loadAssetBitmap(String assetPath) {
        // try-with-resources closes the asset stream whether decoding succeeds or returns null; if
        // open throws, there is no stream to close.
        try (InputStream in = BaseApp.instance().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isWechatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isQqInstalled() {
        return isInstalled("com.tencent.mobileqq");
    }

    /**
     * True when the device has a step-counter sensor.
     */
    public static boolean hasStepSensor() {
        SensorManager manager = (SensorManager) BaseApp.instance().getSystemService(Context.SENSOR_SERVICE);
        // Only checks that a step counter sensor exists; no listener is registered.
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    public static boolean isEnabled() {
        return FeatureFlags.isEnabled();
    }

    private static boolean isInstalled(String packageName) {
        try {
            // NameNotFoundException is the only signal for not installed. Newer Android versions
            // can also hide an installed package from this lookup unless the manifest declares a
            // matching queries entry.
            BaseApp.instance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo packageInfo() {
        Context context = BaseApp.instance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String metaData(String key) {
        Context context = BaseApp.instance();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf keeps numeric meta-data as text, for example an id that the manifest
            // parser read as an integer.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // A missing bundle, a missing key and a failed package lookup all give an empty
            // string.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
