/*
 * Configures the ad task manager singleton with app credentials, build info and a user profile,
 * and picks renderers for ads. initSdk does the full setup and sets AdSdkState.initialized only if
 * every step succeeds. initIfNeeded runs it when the manager lacks a context or user property, and
 * refreshUserProperty runs it when the user property is missing. Otherwise refreshUserProperty
 * only updates the user id, access key and device id in place. createRendererChecked wraps
 * createRenderer, showing a toast and writing a log entry for unknown render types.
 */
package app.ad.sdk;

import android.content.Context;

import modules.adsdk.core.TaskManager;
import modules.adsdk.core.state.AdSdkState;
import ad.render.AdRenderer;
import ad.render.DrawAdRenderer;
import ad.render.InfoAdRenderer;
import ad.render.TemplateAdRenderer;
import app.share.media.LocationHelper;
import lib.base.core.util.StringUtils;
import lib.base.core.util.AppConfig;
import app.base.lib.constant.AppConstants;
import lib.common.base.env.AppEnv;
import lib.base.core.util.LogUtil;
import lib.base.core.util.ToastUtil;

import com.android.base.application.BaseApp;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.bravatro.zoulukanshijie.application.App;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 广告 SDK 管理类
 */
public class AdSdkInitializer {

    /**
     * Counts as initialized only when the task manager holds both a context and a user property;
     * AdSdkState.initialized is not consulted.
     */
    public static boolean isInitialized() {
        Context context = TaskManager.getInstance().getContext();
        UserProperty userProperty = TaskManager.getInstance().getUserProperty();
        return context != null && userProperty != null;
    }

    /**
     * Maps 1 to the info renderer, 2 to draw and 3 to template; any other value returns null.
     */
    public static AdRenderer createRenderer(int adType) {
        AdRenderer renderer = null;
        switch (adType) {
            case 1:
                renderer = new InfoAdRenderer();
                break;
            case 2:
                renderer = new DrawAdRenderer();
                break;
            case 3:
                renderer = new TemplateAdRenderer();
                break;
        }
        return renderer;
    }

    public static void initSdk() {
        try {
            // init runs first, and the setters below then configure the same singleton. Debug mode
            // is on for every environment whose name is not exactly "production".
            TaskManager.getInstance().init(BaseApp.instance(), App.user().getAccessKey(), AppConfig.get().appId(),
                    AppConfig.get().appKey());
            TaskManager.getInstance().setDebug(!StringUtils.isEqual(AppEnv.getEnv(), "production"));

            // The user id is parsed from App.userId() when App.user().getUserId() is non-empty,
            // otherwise it is 0. A non-numeric id throws NumberFormatException, which skips the
            // rest of the setup and the AdSdkState flag.
            UserProperty userProperty = new UserProperty.Builder().setAppid(AppConfig.get().appId())
                    .setUserid(StringUtils.isNotEmpty(App.user().getUserId()) ? Long.parseLong(App.userId()) : 0)
                    .setActiveChannel(AppConstants.CHANNEL)
                    .setAnonymous(App.isAnonymous()).setFilterRegion(false)
                    .setVestPackge("com.bravatro.zoulukanshijie")
                    .setProduct(AppConfig.get().product())
                    .setLocation(new Double[]{LocationHelper.readLatitude(), LocationHelper.readLongitude()})
                    .build();

            TaskManager.getInstance().setUserProperty(userProperty);

            TaskManager.getInstance().setVersionName(AppConfig.get().versionName());
            TaskManager.getInstance().setVersionCode(AppConfig.get().versionCode());
            TaskManager.getInstance().setAppChannel(AppConfig.get().appChannel());
            TaskManager.getInstance().setDeviceId(AppConfig.get().deviceId());

            // Reached only when every call above succeeded.
            AdSdkState.initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and sent to the Bugly crash reporter rather than rethrown, so
            // callers never see the exception.
            CrashReport.postCatchedException(new RuntimeException("广告sdk初始化错误" + e));
        }
    }

    public static void initIfNeeded() {
        if (!isInitialized()) {
            initSdk();
        }
    }

    public static void refreshUserProperty() {
        try {
            UserProperty userProperty = TaskManager.getInstance().getUserProperty();
            // A missing user property leaves nothing to update in place, so the full initSdk runs
            // instead.
            if (userProperty == null) {
                initSdk();
            } else {
                // Uses the same user id rule as initSdk. Errors here are only printed, never
                // reported.
                userProperty.setUserid(StringUtils.isNotEmpty(App.user().getUserId()) ? Long.parseLong(App.userId()) : 0);
                TaskManager.getInstance().setUserProperty(userProperty);
                TaskManager.getInstance().setAccessKey(App.user().getAccessKey());
                TaskManager.getInstance().setDeviceId(AppConfig.get().deviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers receive null when the type is unknown; the toast and debug log only report the
     * problem.
     */
    public static AdRenderer createRendererChecked(int renderType) {
        AdRenderer renderer = AdSdkInitializer.createRenderer(renderType);
        if (renderer == null) {
            ToastUtil.show("配置错误!");
            LogUtil.debug("广告配置错误，adType 匹配不上！！！");
        }
        return renderer;
    }
}
