/*
 * Hosts the page stack in BaseActivity's fragment stack. onInit fetches config and, if needed, the
 * user id, and passes the launch intent to PushIntentHandler. It then shows the root page, or the
 * consent dialog if consent has not been given; agreeing stores consent and shows the root. open()
 * and onNewIntent let any code replace the stack with a given page, and the EventBus subscriber
 * handles login and expired-session events.
 */
package com.bravatro.zoulukanshijie.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.share.media.EventDispatcher;
import lib.base.core.util.ToastUtil;
import task.reward.PushIntentHandler;

import com.android.base.application.BaseApp;
import com.android.base.controller.BaseActivity;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.splash.Splash;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.song.dialog.PermissionDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 唯一的 Activity，承载页面栈。启动时拉配置；第一次启动先弹隐私协议，同意后（记在 Pref）打开 Splash，
 * 之后每次启动直接打开 Splash。推送的 intent 交给 PushIntentHandler。
 */
public class MainActivity extends BaseActivity {
    /** 同意隐私协议后记为 1 */
    public static final String KEY_AGREED = "privacy_agreed";
    public static final int REQUEST_STEP_PERMISSION = 1;

    /** open() 要显示的页面，下一次显示根页面时取走 */
    public static BaseFragment pendingRoot;

    /**
     * Elapsed-realtime value of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    public long lastBackTime;

    /**
     * 启动或调到前台，并显示 root 作为唯一的页面。
     */
    public static void open(BaseFragment root) {
        pendingRoot = root;
        Context context = BaseApp.instance();
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a running instance is reused and gets the intent in
        // onNewIntent. NEW_TASK is needed because the start comes from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onInit() {
        EventDispatcher.register(this);
        App.loadConfig();
        App.loadUserIdIfMissing();
        PushIntentHandler.handleIntent(getIntent());
        if (isAgreed()) {
            requestStepPermission();
            showRoot();
        } else if (getSupportFragmentManager().findFragmentByTag("permission") == null) {
            PermissionDialog dialog = PermissionDialog.newInstance(this, this::onAgreed);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "permission");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PushIntentHandler.handleIntent(intent);
        // Before consent the page stays in pendingRoot, and onAgreed shows it through showRoot.
        if (pendingRoot != null && isAgreed()) {
            showRoot();
        }
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.unregister(this);
        super.onDestroy();
    }

    public static boolean isAgreed() {
        return Pref.getInt(KEY_AGREED, 0) == 1;
    }

    /** 隐私协议点了“同意” */
    public final void onAgreed() {
        Pref.edit().putInt(KEY_AGREED, 1).apply();
        requestStepPermission();
        showRoot();
    }

    /** 清空页面栈，显示 open() 给的页面，没有时显示 Splash */
    public final void showRoot() {
        // pendingRoot is consumed here, so a later showRoot falls back to Splash instead of
        // showing the same page again.
        BaseFragment root = pendingRoot != null ? pendingRoot : Splash.create(false);
        pendingRoot = null;
        fragmentStack().popAll();
        fragmentStack().push(root);
    }

    /** Android 10 起计步传感器要活动识别权限 */
    public final void requestStepPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    REQUEST_STEP_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant restarts the sensor registration; a denial changes nothing.
        if (requestCode == REQUEST_STEP_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.startStepCounter();
        }
    }

    /** 2 秒内按两次返回才退出；首页之上的页面（从“我的”打开的首页类页面）返回时只关掉自己 */
    public void tryFinish() {
        // While pages sit above the root, back closes the top page and does not count toward
        // exiting.
        if (fragmentStack().size() > 1) {
            fragmentStack().top().close();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Presses at 10,000 ms and 11,500 ms are 1,500 apart, under 2,000, so the second one
        // finishes; presses 2,500 ms apart only show the toast again.
        if (lastBackTime > 0 && now - lastBackTime < 2000) {
            finish();
            return;
        }
        lastBackTime = now;
        ToastUtil.show("再按一次退出程序");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("OTHER_DEVICE_LOGIN".equals(event)) {
            onOtherDeviceLogin();
        } else if ("login_sucess".equals(event)) {
            // 换了账号：配置里有按用户给的值，userId 也要重新取
            App.loadConfig();
            App.loadUserInfo();
        }
    }

    /** 登录失效（接口 401）：退出登录，回到登录页 */
    public final void onOtherDeviceLogin() {
        // If the login page is already on top, repeated expiry events do nothing.
        if (fragmentStack().top() instanceof Login) return;
        App.logout();
        ToastUtil.show("登录已失效，请重新登录");
        fragmentStack().popAll();
        fragmentStack().push(Login.create(false));
    }
}
