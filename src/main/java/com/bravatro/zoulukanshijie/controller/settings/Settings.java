/*
 * Runs the settings page. The factory stores the official QQ number, which onInit shows, the QQ
 * entry copies and the unregister entry passes on. onInit finds each entry, routes its clicks to
 * onClick and binds the easter egg views. onClick handles login or logout through the avatar,
 * about, cache clearing, the version check, the two agreement pages, QQ copy and unregister, and
 * records most taps with EventTracker. onVisible shows the avatar only for signed-in users.
 */
package com.bravatro.zoulukanshijie.controller.settings;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.presenter.BaseObserver;
import app.remote.api.MiscApi;
import modules.app.core.helper.common.WebUrls;
import app.share.media.H5ResourceCache;
import app.share.media.stat.EventTracker;
import app.ui.dialog.DialogHelper;

import lib.common.base.cache.CacheCleaner;
import lib.common.base.util.ClipboardUtil;
import base.util.DimenUtil;
import lib.common.base.util.MainThreadRunner;
import lib.common.base.util.RunnableTask;
import lib.base.core.util.ToastUtil;
import lib.common.base.util.path.AppPaths;
import lib.common.base.init.AppInitHelper;

import com.android.base.application.BaseApp;
import com.android.base.controller.BaseFragment;
import com.bytedance.embedapplog.AppLog;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.remote.model.VmCheckVersion;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.R;

import java.io.File;

/**
 * 设置
 */

public class Settings extends BaseFragment implements View.OnClickListener {
    /**
     * Set only through newInstanceWithQq; a fragment created any other way keeps null here.
     */
    public String officialQq;

    public static Settings newInstanceWithQq(String officialQq) {
        Settings settings = new Settings();
        settings.officialQq = officialQq;
        return settings;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_settings;
    }

    public TextView versionView;
    public ImageView avatarView;
    public TextView unregisterView;
    public String logTag;

    @Override
    public void onVisible() {
        super.onVisible();

        // The null check covers calls made before onInit has assigned avatarView.
        if (avatarView != null) {
            if (App.isAnonymous()) {
                DimenUtil.hide(avatarView);
            } else {
                DimenUtil.show(avatarView);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Anonymous users go straight to the login page, while signed-in users must
                // confirm before the logout runs.
                if (App.isAnonymous()) {
                    open(Login.createDefault());
                } else {
                    DialogHelper.showConfirmDialog(this, () -> {
                        App.logout();
                        // 退出登录之后解绑用户的appLog唯一ID
                        AppLog.setUserUniqueID(null);
                        // popAll runs before open, so the login page is pushed after every earlier
                        // page has been removed.
                        fragmentStack().popAll();
                        open(Login.create(false));
                    });
                }

                EventTracker.trackClick("", logTag);
                break;
            case R.id.rl_about_us:
                open(About.newInstance());
                EventTracker.trackClick("", "");
                break;
            case R.id.rl_clear_cache:
                // Cache clearing runs in this order: the cleaner's own clear, then a deletion of
                // the app root folder on external storage posted through MainThreadRunner, then
                // AppInitHelper.init with false, then both H5 resource caches, and finally the
                // toast.
                CacheCleaner.getInstance().clear();
                MainThreadRunner.post(new RunnableTask() {
                    @Override
                    public void run() {
                        CacheCleaner.getInstance().deleteFile(Environment.getExternalStorageDirectory() +
                                File.separator + AppPaths.ROOT_DIR, false);
                    }
                });

                AppInitHelper.init(BaseApp.instance().getApplicationContext(), false);
                H5ResourceCache.getInstance().clearCache();
                H5ResourceCache.getInstance().clearDefaultCache();
                ToastUtil.show("");
                EventTracker.trackClick("", "");
                break;
            case R.id.tv_check_version:
                MiscApi.getInstance().checkVersion()
                        .subscribe(new BaseObserver<VmCheckVersion>(disposables) {
                            @Override
                            public void onSuccess(VmCheckVersion vmCheckVersion) {
                                // 版本无更新 force == -1
                                if (vmCheckVersion.force == -1) {
                                    ToastUtil.show("已经是最新版本！");
                                    return;
                                }

                                // Both calls cast the host activity to MainActivity, so this page
                                // must be hosted by MainActivity or the cast throws
                                // ClassCastException. prepare runs before show.
                                vmCheckVersion.prepare(((MainActivity) Settings.this.getHostActivity()));
                                vmCheckVersion.show(((MainActivity) Settings.this.getHostActivity()));
                            }
                        });
                break;
            case R.id.tv_license:
                // url is declared in this case but is scoped to the whole switch, so the privacy
                // case below assigns it without declaring it again.
                String url = WebUrls.buildUrl("agreement.html");
                open(BrowserManor.newInstance(url));
                EventTracker.trackClick("", "");
                break;
            case R.id.tv_privacy_policy:
                url = WebUrls.buildUrl("privacy.html");
                open(BrowserManor.newInstance(url));
                EventTracker.trackClick("", "");
                break;
            case R.id.rl_qq:
                // Copies whatever officialQq holds, as it was passed to newInstanceWithQq.
                ClipboardUtil.copy(officialQq);
                ToastUtil.show("官方QQ号已复制");
                break;
            case R.id.tv_down_off:
                // The same QQ number is handed to the unregister page so that page can offer the
                // same copy action.
                open(Unregister.newInstanceWithQq(officialQq));
                break;
            default:
                break;
        }
    }

    @Override
    public void onInit() {
        // The declared types below must match the layout's view classes, because findView results
        // are assigned to them without an explicit cast.
        findView(R.id.iv_back).setOnClickListener((v) -> close());

        TextView tvClearCache = findView(R.id.rl_clear_cache);
        TextView tvAboutUs = findView(R.id.rl_about_us);
        RelativeLayout rlCheckVersion = findView(R.id.tv_check_version);
        RelativeLayout rlQQ = findView(R.id.rl_qq);
        TextView tvPrivacyPolicy = findView(R.id.tv_privacy_policy);
        TextView tvLicense = findView(R.id.tv_license);
        versionView = findView(R.id.tv_version_name);
        avatarView = findView(R.id.iv_avatar);
        unregisterView = findView(R.id.tv_down_off);
        unregisterView.setOnClickListener(this);
        ((TextView) findView(R.id.tv_qq)).setText("" + officialQq);

        rlQQ.setOnClickListener(this);
        tvClearCache.setOnClickListener(this);
        rlCheckVersion.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvLicense.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        versionView.setText(String.format("", "1.0.0"));
        // Both easter egg views are in this layout. Touching them in order within the time limit
        // opens the EasterAgg page from this fragment.
        EasterAgg.bindEasterEgg(this, findView(R.id.easter_egg_first), findView(R.id.easter_egg_second));
    }
}
