/*
 * Hidden page for checking account details and switching the API environment. bindEasterEgg puts
 * touch listeners on two views of another fragment. It opens this page when the second view's
 * callback fires within 3000 ms of the first, using the static lastTouchTime that every binding
 * shares. onInit stores the views, wires the tabs and copy actions, then calls refreshInfo.
 * Picking a tab saves the choice and ends the process.
 */
package com.bravatro.zoulukanshijie.controller.settings;

import android.os.Process;
import android.view.View;
import android.widget.TextView;

import app.share.media.LocationHelper;
import app.ui.notify.DoubleTapListener;

import app.base.lib.constant.AppConstants;
import lib.common.base.util.ClipboardUtil;
import lib.base.core.util.ToastUtil;
import lib.common.base.env.AppEnv;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.R;

/**
 * Easter egg 彩蛋
 * <p>
 * Touching the first view and then the second one within 3 seconds opens this page.
 */
public class EasterAgg extends BaseFragment implements View.OnClickListener {
    /**
     * Set by the first view's callback and read by the second. It starts at 0, so the second view
     * alone does not open the page.
     */
    public static long lastTouchTime;

    public TextView productionTab;
    public TextView stagingTab;
    public TextView testTab;
    public TextView devTab;
    public TextView userIdView;
    public TextView wxCodeView;
    public TextView versionView;
    public TextView locationView;
    public TextView accessKeyView;

    public static EasterAgg newInstance() {
        return new EasterAgg();
    }

    @Override
    public int layoutId() {
        return R.layout.easter_agg;
    }

    public static void bindEasterEgg(BaseFragment fragment, View firstView, View secondView) {
        firstView.setOnTouchListener(new DoubleTapListener(() -> {
            lastTouchTime = System.currentTimeMillis();
        }));

        secondView.setOnTouchListener(new DoubleTapListener(() -> {
            // Example: the first callback at 10,000 ms and the second at 12,500 ms give a gap of
            // 2,500, which is under 3000, so the page opens. If the second comes at 13,000 ms, the
            // gap is exactly 3000 and nothing happens.
            if (System.currentTimeMillis() - lastTouchTime < 3000
                    && fragment != null) {
                fragment.open(EasterAgg.newInstance());
            }
        }));
    }

    /**
     * Needs the view fields that onInit assigns, so it must run only after those findView calls.
     */
    public final void refreshInfo() {
        userIdView.setText("" + App.user().getUserId());
        wxCodeView.setText("WxCode：" + App.user().getWxCode());
        accessKeyView.setText("AccessKey：" + App.user().getAccessKey());

        versionView.setText("" + AppConstants.INSTALL_CHANNEL
                + " 更新后渠道：" + AppConstants.CHANNEL);

        String locTag = App.isRestrict() ? "" : "";
        String coord = "   Lat:" + LocationHelper.readLatitude() + "    Lon:" + LocationHelper.readLongitude();
        locationView.setText(locTag + coord);

        // Only one tab is marked here. dev, test and staging match by name, and every other value,
        // including "production", falls to the production tab.
        switch (AppEnv.getEnv()) {
            case "dev":
                devTab.setSelected(true);
                break;
            case "test":
                testTab.setSelected(true);
                break;
            case "staging":
                stagingTab.setSelected(true);
                break;
            default:
                productionTab.setSelected(true);
        }
    }

    @Override
    public void onInit() {
        productionTab = findView(R.id.tab_pord);
        stagingTab = findView(R.id.tab_staging);
        testTab = findView(R.id.tab_test);
        devTab = findView(R.id.tab_dev);
        userIdView = findView(R.id.tv_user_id);
        wxCodeView = findView(R.id.tv_wx_code);
        versionView = findView(R.id.tv_local_version);
        locationView = findView(R.id.tv_location);
        accessKeyView = findView(R.id.tv_access_key);

        productionTab.setOnClickListener(this);
        stagingTab.setOnClickListener(this);
        testTab.setOnClickListener(this);
        devTab.setOnClickListener(this);
        accessKeyView.setOnClickListener(l -> {
            ClipboardUtil.copy(App.user().getAccessKey());
            ToastUtil.show("");
        });
        wxCodeView.setOnClickListener(l -> {
            ClipboardUtil.copy(App.user().getWxCode());
            ToastUtil.show("");
        });
        refreshInfo();
    }

    @Override
    public void onClick(View v) {
        String env = null;

        // The dev tab returns before anything is saved, so it changes nothing. The other three
        // tabs choose the value written under apiEnv.
        switch (v.getId()) {
            case R.id.tab_pord:
                env = "production";
                break;
            case R.id.tab_staging:
                env = "staging";
                break;
            case R.id.tab_test:
                env = "test";
                break;
            case R.id.tab_dev:
                return;
        }

        // The logout, the finish and the process kill run only if commit reports that the write
        // succeeded. Otherwise the page stays open and nothing else changes.
        if (Pref.edit().putString("apiEnv", env).commit()) {
            App.logout();
            getHostActivity().finish();
            Process.killProcess(Process.myPid());
        }
    }
}
