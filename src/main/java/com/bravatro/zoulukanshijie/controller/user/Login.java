/*
 * Handles WeChat login. onInit wires the buttons, registers this fragment with WXEntryActivity so
 * auth results reach onResp, and calls register when no access key is stored. Tapping wx_login
 * sends a SendAuth request once the agreement box is checked. An OK response with the matching
 * state passes its code to waitThenLogin, which may wait for SqdHolder.sqd before loginWithCode
 * trades the code for an access key. After login it binds a pending inviter if there is one, then
 * goHomeOrFinish either finishes or replaces the screen with Home, depending on returnToCaller.
 */
package com.bravatro.zoulukanshijie.controller.user;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.sdk.AdSdkInitializer;
import app.presenter.BaseObserver;
import app.remote.api.InviteApi;
import app.remote.api.AccountApi;
import app.share.media.Disposer;
import app.share.media.EventDispatcher;
import app.share.media.FeatureFlags;
import modules.app.core.helper.common.WebUrls;
import app.share.media.stat.EventTracker;
import event.report.ReasonReporter;
import lib.app.core.wx.WxConfig;
import lib.ext.device.SqdHolder;

import base.util.DimenUtil;
import lib.base.core.helper.InviteHelper;
import lib.base.core.util.ToastUtil;
import lib.base.core.util.StringUtils;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.application.User;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.remote.model.VmAccessKey;
import com.bravatro.zoulukanshijie.remote.model.VmConf;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.wxapi.WXEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


public class Login extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * When true, close, back and a finished login all finish this screen. When false, they replace
     * it with Home, except back, which asks MainActivity to finish.
     */
    public boolean returnToCaller;
    public CheckBox agreeCheckBox;
    /**
     * Created only when sqd is empty at login time; onDestroyView disposes it.
     */
    public CountDownTimer waitTimer;
    // 是否正在登录
    public boolean loggingIn;

    /**
     * Same as create(true): return to the screen that opened login.
     */
    public static Login createDefault() {
        return create(true);
    }

    public static Login create(boolean returnToCaller) {
        Login login = new Login();
        login.returnToCaller = returnToCaller;
        return login;
    }

    /**
     * loggingIn drops a second code while one is in flight; both loginWithCode callbacks reset it.
     */
    public final void waitThenLogin(String wxCode) {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        loading().show();
        // sqd 为空时最多等待 3 秒再登录
        if (StringUtils.isEmpty(SqdHolder.sqd)) {
            // Checks every 500 ms for up to 3 s. For example, if sqd arrives at 1.2 s, the 1.5 s
            // tick logs in; if it never arrives, onFinish sets "default" and logs in anyway.
            waitTimer = new CountDownTimer(3000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (StringUtils.isNotEmpty(SqdHolder.sqd)) {
                        loginWithCode(wxCode);
                        Disposer.dispose(waitTimer);
                    }
                }

                @Override
                public void onFinish() {
                    if (StringUtils.isEmpty(SqdHolder.sqd)) {
                        SqdHolder.sqd = "default";
                    }
                    loginWithCode(wxCode);
                }
            };
            waitTimer.start();
        } else {
            loginWithCode(wxCode);
        }
    }

    public final void bindFriend(String friendUserId) {
        // Both outcomes go on to goHomeOrFinish, so a failed bind never blocks leaving login; a
        // failure is also sent to CrashReport.
        InviteApi.getInstance().bindMaster("shua-world/" + "friend/bound", friendUserId).subscribe(new BaseObserver<VmResultString>(disposables) {
            @Override
            public void onApiError(ApiException ex) {
                super.onApiError(ex);
                RuntimeException exception = new RuntimeException(ex.getMessage() + "");
                CrashReport.postCatchedException(exception);
                goHomeOrFinish();
            }

            @Override
            public void onSuccess(VmResultString result) {
                goHomeOrFinish();
            }
        });
    }

    public final void loginWithCode(String wxCode) {
        AccountApi.getInstance().loginByWechat(wxCode).subscribe(new BaseObserver<VmAccessKey>(disposables) {
            @Override
            public void onApiError(ApiException ex) {
                super.onApiError(ex);
                loading().dismiss();
                loggingIn = false;
                ReasonReporter.reportUser("login", ex.getDisplayMessage());
            }

            @Override
            public void onSuccess(VmAccessKey vo) {
                // Clears the in-flight state first, so a later code can try again.
                loading().dismiss();
                loggingIn = false;
                // The key is stored and remembered before the SDK refresh and the login events, so
                // anything reacting to them sees the new user.
                User user = App.user();
                user.withWxCode(wxCode);
                user.withAccessKey(vo.accessKey);
                user.remember();
                setResult(0);

                AdSdkInitializer.refreshUserProperty();
                refresh();
                String friendUserId = InviteHelper.friendUserId();

                // A null inviter skips binding; otherwise bindFriend does the navigating once its
                // request returns.
                if (friendUserId != null) {
                    bindFriend(friendUserId);
                } else {
                    goHomeOrFinish();
                }
                EventTracker.trackClick("", "");
                EventDispatcher.postLoginSuccess();
                EventDispatcher.post("login_sucess#" + vo.accessKey);
            }
        });
    }

    public final void goHomeOrFinish() {
        if (returnToCaller) {
            finish();
        } else {
            replace(Home.create());
        }
    }

    // 发起微信授权，回调经 WXEntryActivity 到 onResp
    public final void sendWxAuth() {
        // Checked before the loading dialog shows, so refusing the agreement leaves the screen as
        // it was.
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.show("请先阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        loading().show();
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), WxConfig.appId(), false);
        api.registerApp(WxConfig.appId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // onResp compares this state and ignores OK responses that carry a different one.
        req.state = WxConfig.authState;
        // sendReq is not tried when WeChat is missing. Either failure dismisses the loading
        // dialog; otherwise it stays until onResp.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            loading().dismiss();
            ToastUtil.show("未安装微信");
        }
    }

    @Override
    public int layoutId() {
        return R.layout.login;
    }

    public final void registerAccount() {
        // Stores and remembers the returned access key and posts login success without navigating;
        // errors are only reported.
        AccountApi.getInstance().register().subscribe(new BaseObserver<VmAccessKey>(disposables) {
            @Override
            public void onApiError(ApiException ex) {
                super.onApiError(ex);
                ReasonReporter.reportUser("register", ex.getDisplayMessage());
            }

            @Override
            public void onSuccess(VmAccessKey vo) {
                User user = App.user();
                user.withAccessKey(vo.accessKey);
                user.remember();
                EventDispatcher.postLoginSuccess();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so back is consumed; if returnToCaller is false and the host is not
        // MainActivity, nothing else happens.
        if (returnToCaller) {
            finish();
        } else if (getHostActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getHostActivity();
            activity.tryFinish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // close and go_home both lead to goHomeOrFinish; only go_home also tracks a click.
        switch (v.getId()) {
            case R.id.close:
                goHomeOrFinish();
                break;
            case R.id.protocol_user:
                String userProtocol = WebUrls.buildUrl("agreement.html");
                BrowserManor agreementPage = BrowserManor.newInstance(userProtocol);
                open(agreementPage);
                EventTracker.trackClick("", "");
                break;
            case R.id.protocol_privacy:
                String privacyProtocol = WebUrls.buildUrl("privacy.html");
                BrowserManor privacyPage = BrowserManor.newInstance(privacyProtocol);
                open(privacyPage);
                EventTracker.trackClick("", "");
                break;
            case R.id.wx_login:
                sendWxAuth();
                break;
            case R.id.go_home:
                goHomeOrFinish();
                EventTracker.trackClick("", "");
                break;
        }
    }

    @Override
    public void onInit() {
        // Swipe-back is turned off, so leaving goes through the buttons or onBackPressed.
        setSwipeBackEnabled(false);
        ImageView close = findView(R.id.close);
        TextView userProtocol = findView(R.id.protocol_user);
        TextView privacyProtocol = findView(R.id.protocol_privacy);
        agreeCheckBox = findView(R.id.agree_checkbox);
        View goHomeButton = findView(R.id.go_home);

        close.setOnClickListener(this);
        userProtocol.setOnClickListener(this);
        privacyProtocol.setOnClickListener(this);
        goHomeButton.setOnClickListener(this);
        findView(R.id.wx_login).setOnClickListener(this);

        // Hidden first, then hidden or shown through DimenUtil by the marketReview config flag.
        goHomeButton.setVisibility(View.GONE);
        if (!VmConf.get().marketReview) {
            DimenUtil.hide(goHomeButton);
        } else {
            DimenUtil.show(goHomeButton);
        }

        // Feature Flags启用
        if (FeatureFlags.isEnabled()) {
            close.setImageResource(R.mipmap.ic_sum);
        }

        // Needed so WeChat auth results reach onResp; onDestroyView removes it again.
        WXEntryActivity.add(this);
        EventTracker.trackShow("");

        // Runs only when no access key is stored yet.
        if (StringUtils.isEmpty(App.user().getAccessKey())) {
            registerAccount();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so no auth result reaches a destroyed view, and disposes any pending wait
        // timer.
        WXEntryActivity.remove(this);
        Disposer.dispose(waitTimer);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Dismissed for every response, including ones that are not auth responses or whose state
        // does not match.
        loading().dismiss();

        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendAuth = (SendAuth.Resp) resp;

            // OK moves on to login; cancel shows a toast; any other code also reports the response
            // code under "wxLogin".
            switch (sendAuth.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (WxConfig.authState.equals(sendAuth.state)) {
                        waitThenLogin(sendAuth.code);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.show("");
                    break;
                default:
                    ToastUtil.show("");
                    ReasonReporter.reportUser("wxLogin", sendAuth.code);
                    break;
            }
        }
    }

    // 微信接口回调 Start
    @Override
    public void onReq(BaseReq baseReq) {
    }
    // 微信接口回调 End
}
