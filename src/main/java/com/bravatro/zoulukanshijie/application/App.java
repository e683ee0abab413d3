/*
 * Holds process-wide state: the lazily loaded current user, today's step count kept in Pref and
 * fed by the step-counter sensor, and the listeners told about step changes. onCreate resets the
 * static state and registers itself for the sensor. It then shows the resident notification with
 * the stored count and starts OAID, location, the ad SDK, the daily reward alarms and hot-start
 * detection. Static helpers fetch config and user info and remember the results; logout clears the
 * user and its request header.
 */
package com.bravatro.zoulukanshijie.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import app.ad.sdk.AdSdkInitializer;
import app.presenter.BaseObserver;
import app.presenter.CommonParams;
import app.remote.api.ConfigApi;
import app.remote.api.AccountApi;
import app.share.media.LocationHelper;
import app.ui.notify.ResidentNotification;
import base.app.util.time.TimeHelper;
import device.oaid.OaidHelper;
import lib.base.core.util.StringUtils;
import modules.sdk.step.StepChangeCallback;
import task.reward.RewardAlarmReceiver;

import com.android.base.application.BaseApp;
import com.android.base.helper.Pref;
import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.controller.ad.SplashHotActivity;
import com.bravatro.zoulukanshijie.model.BaseVmAndRemember;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmUserInfo;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用入口：当前用户、今日步数（计步传感器）、配置的拉取（MainActivity 启动时调 loadConfig），
 * 以及进程启动时要开起来的几样东西（OAID、定位、广告 SDK、常驻通知、奖励时段的闹钟）。
 * <p>
 * 计步传感器给的是开机以来的累计步数。今日步数 = 当前累计值 - 今天的起点（base），
 * 起点、今日步数、日期和最近一次累计值都存在 Pref 里：换天时起点取当时的累计值，
 * 累计值变小（重启过）时起点改为 累计值 - 今日步数。
 */
public class App extends BaseApp implements SensorEventListener {
    /** 常驻通知的渠道和 id（ResidentNotification.update 用同一个渠道） */
    public static final String RESIDENT_CHANNEL = "resident_notification_id";
    public static final int RESIDENT_NOTIFICATION_ID = 1001;
    /** RewardScheduler.schedule 认的时段 */
    public static final String[] REWARD_SLOTS = {"08:00", "09:50", "12:30", "18:00", "20:30"};

    /**
     * Pref keys for step bookkeeping: the day the values belong to, today's steps, the counter
     * value taken as the day's start, and the last raw counter reading.
     */
    private static final String KEY_STEP_DAY = "step_day";
    private static final String KEY_STEP_TODAY = "step_today";
    private static final String KEY_STEP_BASE = "step_base";
    private static final String KEY_STEP_LAST = "step_last";

    private static User user;
    /**
     * A copy-on-write list lets callbacks add or remove themselves while onSensorChanged iterates
     * over it.
     */
    private static final List<StepChangeCallback> stepCalls = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 静态状态跟着进程（测试里每个用例一个新的 App）重新开始
        user = null;
        stepCalls.clear();

        startStepCounter();
        // The notification gets the stored count, which getCurrentStep reports as 0 if it was
        // stored on another day.
        ResidentNotification.FACTORY.getInstance().show(this, RESIDENT_CHANNEL, RESIDENT_NOTIFICATION_ID, getCurrentStep());

        // OAID 晚于第一个请求到达时，替换请求头里记下的空值
        OaidHelper.getInstance().listener = oaid -> CommonParams.params.put("oaid", oaid);
        OaidHelper.getInstance().init(this);
        LocationHelper.instance().start();
        AdSdkInitializer.initIfNeeded();
        scheduleRewardSlots();
        registerActivityLifecycleCallbacks(new HotStart());
    }

    /** RewardScheduler 的时段：每天到点由 RewardAlarmReceiver 排一次奖励顺序 */
    public final void scheduleRewardSlots() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < REWARD_SLOTS.length; i++) {
            Calendar at = (Calendar) now.clone();
            // Each slot is HH:mm, so characters 0–1 give the hour and those after the colon give
            // the minute; "12:30" gives 12 and 30.
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(REWARD_SLOTS[i].substring(0, 2)));
            at.set(Calendar.MINUTE, Integer.parseInt(REWARD_SLOTS[i].substring(3)));
            at.set(Calendar.SECOND, 0);
            // A time that is now or already past moves to tomorrow, so at 13:00 the 12:30 alarm
            // first fires tomorrow while 18:00 fires today.
            if (!at.after(now)) at.add(Calendar.DAY_OF_MONTH, 1);
            Intent intent = new Intent(this, RewardAlarmReceiver.class).putExtra(RewardAlarmReceiver.EXTRA_SLOT, REWARD_SLOTS[i]);
            // Request code i keeps one PendingIntent per slot, because intents that differ only in
            // extras would otherwise share a single alarm. Calling this again replaces the
            // existing alarms instead of adding more.
            alarms.setRepeating(AlarmManager.RTC, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** 热启动：应用退到后台（没有已 start 的 Activity）后再回到前台时，先显示开屏广告 SplashHotActivity */
    static class HotStart implements ActivityLifecycleCallbacks {
        /**
         * started counts activities between onStart and onStop; background records that the count
         * fell to 0 through a real stop.
         */
        private int started;
        private boolean background;

        @Override
        public void onActivityStarted(Activity activity) {
            // The splash shows only when the count rises from 0 after a real background stop, so a
            // cold start or a move between activities never triggers it.
            if (started++ == 0 && background) {
                background = false;
                SplashHotActivity.invoke(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A rotation also stops the last activity, but isChangingConfigurations keeps that
            // from counting as going to the background.
            if (--started == 0 && !activity.isChangingConfigurations()) {
                background = true;
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    // ---- 用户 ----

    /** 记住的用户，没有时是一个空的匿名用户，不为 null */
    public static User user() {
        if (user == null) {
            user = User.load();
        }
        return user;
    }

    public static String userId() {
        return user().getUserId();
    }

    public static boolean isAnonymous() {
        return user().isAnonymous();
    }

    /** 受限用户：代码里没有地方设置它，始终 false */
    public static boolean isRestrict() {
        return false;
    }

    /** 忘掉当前用户；请求头里的 accessKey 一并去掉 */
    public static void logout() {
        BaseVmAndRemember.forget(User.class);
        // A fresh User replaces the forgotten one, so user() returns an anonymous user instead of
        // recalling from storage.
        user = new User();
        CommonParams.params.remove("accessKey");
    }

    public static Resources resources() {
        return instance().getResources();
    }

    // ---- 配置与用户信息 ----

    /** 拉取应用配置并记住；失败时保留上次记住的 */
    public static void loadConfig() {
        ConfigApi.getInstance().getConfig().subscribe(new BaseObserver<VmConf>(null) {
            @Override
            public void onSuccess(VmConf conf) {
                conf.remember();
            }

            @Override
            public void onApiError(ApiException e) {
                logError(e);
            }
        });
    }

    /** 有 accessKey 却还不知道 userId 时取一次 */
    public static void loadUserIdIfMissing() {
        if (StringUtils.isNotEmpty(user().getAccessKey()) && StringUtils.isEmpty(user().getUserId())) {
            loadUserInfo();
        }
    }

    /** 登录/注册只拿到 accessKey，userId 从用户信息里取来记住 */
    public static void loadUserInfo() {
        AccountApi.getInstance().getUserInfo().subscribe(new BaseObserver<VmUserInfo>(null) {
            @Override
            public void onSuccess(VmUserInfo info) {
                // An empty userId in the response is ignored, and the stored one is kept.
                if (StringUtils.isNotEmpty(info.userId)) {
                    user().userId = info.userId;
                    user().remember();
                }
            }

            @Override
            public void onApiError(ApiException e) {
                logError(e);
            }
        });
    }

    // ---- 步数 ----

    /** 注册计步传感器（没有传感器时什么也不做）；重复调用会重新注册，授权活动识别后再调一次即可 */
    public static void startStepCounter() {
        App app = (App) instance();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) return;
        // Unregistering first means repeated calls leave exactly one registration.
        manager.unregisterListener(app);
        manager.registerListener(app, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** 今日步数；不是今天记的算 0 */
    public static int getCurrentStep() {
        // Values written on another day are stale, so the result is 0 until a sensor reading or
        // setTodayStep writes today's day.
        if (Pref.getInt(KEY_STEP_DAY, 0) != TimeHelper.getInstance().currentDay()) {
            return 0;
        }
        return Pref.getInt(KEY_STEP_TODAY, 0);
    }

    /** 把今日步数定为 stepCount（如服务端记的更多）；之后的传感器读数接着它往上数 */
    public static void setTodayStep(int stepCount) {
        // Rebasing on the last raw reading makes later readings continue from stepCount. With last
        // 5000 and stepCount 1200 the base becomes 3800, so a reading of 5010 gives 1210. With no
        // reading yet (last -1), only the count is stored, and the first reading rebases itself.
        int last = Pref.getInt(KEY_STEP_LAST, -1);
        SharedPreferences.Editor editor = Pref.edit()
                .putInt(KEY_STEP_DAY, TimeHelper.getInstance().currentDay())
                .putInt(KEY_STEP_TODAY, stepCount);
        if (last >= 0) {
            editor.putInt(KEY_STEP_BASE, last - stepCount);
        }
        editor.apply();
    }

    public static void addOnStepChangeCall(StepChangeCallback callback) {
        if (callback != null && !stepCalls.contains(callback)) {
            stepCalls.add(callback);
        }
    }

    public static void removeOnStepChangeCall(StepChangeCallback callback) {
        stepCalls.remove(callback);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) return;
        int counter = (int) event.values[0];
        int day = TimeHelper.getInstance().currentDay();
        int before = getCurrentStep();
        int last = Pref.getInt(KEY_STEP_LAST, -1);
        int base;
        // On a new day, a reading of 9000 becomes the base, so today starts at 0. After a reboot,
        // a reading of 40 is below the last value of 5100; with 1300 steps today the base becomes
        // -1260, so the count keeps rising from 1300.
        if (Pref.getInt(KEY_STEP_DAY, 0) != day) {
            // 新的一天从这次读数数起
            base = counter;
        } else if (last < 0 || counter < last) {
            // 第一次读数，或重启后计数器归零：接着今日步数往上数
            base = counter - before;
        } else {
            // In the normal case the stored base is kept: base 3800 and counter 5100 give 1300
            // steps. The fallback counter - before applies only if the base key is missing.
            base = Pref.getInt(KEY_STEP_BASE, counter - before);
        }
        // Clamped so the stored count never goes negative.
        int steps = Math.max(0, counter - base);
        // All four keys are written in one apply, so day, base, last reading and count are stored
        // together.
        Pref.edit()
                .putInt(KEY_STEP_DAY, day)
                .putInt(KEY_STEP_BASE, base)
                .putInt(KEY_STEP_LAST, counter)
                .putInt(KEY_STEP_TODAY, steps)
                .apply();
        // before was read ahead of the write, so a reading that leaves the count unchanged, such
        // as a new day still at 0, notifies nobody.
        if (steps != before) {
            for (StepChangeCallback callback : stepCalls) {
                callback.onStepChange(steps);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
