/*
 * Turns a JSON message from a web page into a function name and a parameter map, then runs the
 * matching native action. The actions open pages, share links, toggle a calendar reminder, show
 * reward dialogs and play rewarded video ads. parseJson builds the object, dispatch switches on
 * func and reads values through getParam, and replies go back to the page as plain strings such as
 * "success", "error", "false" or "close" through the JsCallback. Ad branches hand the post-ad work
 * to the task classes in this package. putParam and toJson build and serialize an outgoing message
 * with the same shared Gson.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import lib.base.core.util.JsonUtil;
import lib.base.core.util.LogUtil;
import lib.base.core.util.ToastUtil;
import lib.base.core.callback.JsCallback;
import lib.base.core.permission.PermissionCallback;
import lib.base.core.permission.PermissionHelper;
import lib.base.core.util.StringUtils;
import lib.base.core.common.TipCallback;
import modules.adsdk.core.TaskManager;
import app.ad.overlay.RewardDialog;
import app.ad.overlay.RewardOverlayController;
import ad.callback.SingleCallback;
import ad.config.AdPreloader;
import ad.config.AdEnvironment;
import app.ad.view.RewardVideoAdLoader;
import app.ui.overlay.ad.AdOverlayPresenter;
import app.reward.video.overlay.WatchVideoEarn;
import app.reward.video.overlay.WatchVideoTripleEarn;
import app.reward.video.overlay.VideoRewardOption;
import app.reward.video.overlay.WatchVideoDouble;
import app.reward.video.overlay.WatchVideoDoubleLocked;
import app.reward.video.overlay.RewardVideoDialog;
import app.reward.video.overlay.ViewAmountReward;
import app.reward.video.overlay.WatchVideoEarnPlain;
import app.share.media.CalendarReminder;
import app.share.media.EventDispatcher;
import app.share.media.ShareHelper;
import modules.app.core.helper.common.WebUrls;
import event.report.ReasonReporter;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.android.base.proguard.Keep;
import com.bravatro.zoulukanshijie.controller.homes.HomeGame;
import com.bravatro.zoulukanshijie.controller.user.Login;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserActivity;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoBarLeadApp;
import com.bravatro.zoulukanshijie.walk.fragment.CircleSheet;

import java.util.HashMap;
import java.util.Map;

/**
 * js 回调参数
 */
public class JsBridgeData implements Keep {
    public static final String TAG = "JsBridgeData";

    /**
     * Action name; dispatch does nothing when it is null or empty, which is also the state of the
     * fallback object from parseJson.
     */
    public String func;
    /**
     * Stays null after parsing JSON without "params" and is created lazily by putParam. dispatch
     * casts values to String, so the page must send every value as a JSON string.
     */
    public Map<String, Object> params;
    public String path;

    public JsBridgeData() {
    }

    public JsBridgeData(String func) {
        this.func = func;
    }

    /**
     * Never throws: a parse error is logged and an empty message is returned, so dispatch then
     * returns at once. Gson itself returns null for null or empty input, so callers can still
     * receive null.
     */
    public static JsBridgeData parseJson(String json) {
        try {
            Gson gson = JsonUtil.getGson();
            return gson.fromJson(json, JsBridgeData.class);
        } catch (Exception e) {
            LogUtil.error(e.toString());
            return new JsBridgeData();
        }
    }

    /**
     * Runs the action named by func against currentPage and answers the page through callback.
     * Many replies come later, from a permission result, a dialog or an ad callback. An unknown
     * func matches no case and nothing happens.
     */
    public <F extends BaseFragment> void dispatch(F currentPage, final JsCallback callback, JsBridgeData jsBridgeData) {
        if (StringUtils.isEmpty(func)) return;
        switch (func) {
            case "wechatlogin":
                // On a successful login only a BrowserManor page is refreshed, so the web content
                // can pick up the logged-in state.
                BaseFragment fragment = Login.createDefault();
                fragment.setResultListener(result -> {
                    if (result.isSuccess() && currentPage instanceof BrowserManor) {
                        ((BrowserManor) currentPage).refresh();
                    }
                });
                currentPage.open(fragment);
                break;
            case "open-web":
                // The url is passed through unchanged to the new in-app browser page.
                String url = (String) getParam("url");
                currentPage.open(BrowserManor.newInstance(url));
                break;
            case "open-web-no-actionbar":
                String noBarUrl = (String) getParam("url");
                currentPage.open(BrowserNoActionBar.newInstance(noBarUrl));
                break;
            case "callShareChannel":
                // Only the four listed channel names reach ShareHelper. Any other name is reported
                // with the name appended: for example, "weibo" gives "channel_errorweibo".
                String channel = (String) getParam("channel");
                switch (channel) {
                    case "wechat":
                    case "moment":
                    case "qq":
                    case "qzone":
                        ShareHelper.shareLink(currentPage, channel);
                        break;
                    default:
                        ReasonReporter.reportShare("share", "channel_error" + channel);
                }
                break;
            case "closeCurPage":
                // Closes the page hosting the web view, if there is one.
                if (currentPage != null) {
                    currentPage.close();
                }
                break;
            case "backLastPage":
            case "quit_champion":
                currentPage.close();
                break;
            case "open_task_tab":
                // The browser page closes first, and then an event is posted so another screen can
                // switch to its task tab.
                currentPage.close();
                EventDispatcher.postOpenTask();
                break;
            case "mallClick":
                currentPage.open(CircleSheet.newInstance());
                break;
            case "signRemind":
                String taskId = (String) getParam("taskId");
                //打开提醒
                PermissionHelper.request(currentPage.getHostActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The preference is set to true on every grant, including the branch that
                        // deletes the event.
                        Pref.edit().putBoolean("calender_open", true).apply();
                        // Toggles the reminder. With no event under reminderEventId, a daily
                        // reminder is added, the page gets "success" and a BrowserNoActionBar page
                        // refreshes. Otherwise the event is deleted and the page gets "false".
                        if (!CalendarReminder.hasEvent(CalendarReminder.reminderEventId)) {
                            //没有开启，则开启
                            CalendarReminder.addDailyReminder();
                            callback.onCallBack("success");
                            if (currentPage instanceof BrowserNoActionBar) {
                                ((BrowserNoActionBar) currentPage).refresh();
                            }
                        } else {
                            CalendarReminder.deleteEvent(CalendarReminder.reminderEventId);
                            callback.onCallBack("false");
                        }
                    }

                    @Override
                    public void onDenied(boolean always, boolean shouldDeclare) {
                        // When always or shouldDeclare is true, the method returns without any
                        // reply to the page. Otherwise the user sees a toast and is sent to the
                        // system settings with request code 3002, with this same callback passed
                        // in so the result comes back through onGranted or onDenied.
                        if (always || shouldDeclare) {
                            return;
                        }
                        ToastUtil.show("请在设置中打开淘新闻日历的权限后再添加日程");
                        PermissionHelper.openSettingsForResult(currentPage.getHostActivity(), 3002, this);
                    }
                }, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                break;
            case "hasImproveInstall":
                // The boolean is sent as the text "true" or "false".
                callback.onCallBack(TaskManager.getInstance().isImproveInstalled() ? "true" : "false");
                break;
            case "rewardAlert": {
                String value = (String) getParam("value");
                String type = (String) getParam("type");
                // A type of "0" selects style argument 0, and any other type selects 1. The value
                // is parsed as an int, so "50" gives 50. Both tip callbacks are empty, so the page
                // gets no reply.
                if (type.equals("0")) {
                    RewardDialog.create(currentPage, Integer.parseInt(value), 0, "", new TipCallback() {
                        @Override public void onTip() {

                        }
                    });
                } else {
                    RewardDialog.create(currentPage, Integer.parseInt(value), 1, "", new TipCallback() {
                        @Override public void onTip() {

                        }
                    });
                }
                break;
            }
            case "goRecord":
                // Opens the record page, built from WebUrls, in a separate BrowserActivity with a
                // fixed title.
                BrowserActivity.invoke(currentPage.getActivity(), WebUrls.buildUrl("record.html"), "提现明细");
                break;
            case "videoAdCallback":
            case "videoAd": {
                String posId = (String) getParam("posId");
                String posName = (String) getParam("posName");
                // 未传广告位时使用默认视频广告位
                String videoPosId = StringUtils.isEmpty(posId) ? String.valueOf(AdEnvironment.bannerId) : posId;
                // onShow replies "success" and preloads the next ad. A load failure shows a toast
                // and replies "error", and the tip callback also replies "error".
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, posName, 0, new SingleCallback() {
                    @Override
                    public void onShow() {
                        callback.onCallBack("success");
                        AdPreloader.preload();
                    }
                }, Integer.parseInt(videoPosId));
                adLoader.setResultCallback(throwable -> {
                    ToastUtil.show("视频溜走了，请稍后再试！");
                    callback.onCallBack("error");
                });
                adLoader.setTipCallback(() -> callback.onCallBack("error"));
                adLoader.show();
                break;
            }
            case "watchADVideo": {
                // Uses a fixed ad name and the slot from app.ad.util.AdEnvironment, which is a
                // different class from the imported AdEnvironment. A failure only replies "error",
                // with no toast.
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, "看视频赚任务", 0, new SingleCallback() {
                    @Override
                    public void onShow() {
                        AdPreloader.preload();
                        callback.onCallBack("success");
                    }
                }, app.ad.util.AdEnvironment.bannerSlotId);
                adLoader.setResultCallback(throwable -> {
                    callback.onCallBack("error");
                });
                adLoader.show();
                break;
            }
            case "goto_reward_video": {
                // RewardVideoTask asks the server for the reward after the ad shows, and its
                // observer replies to the page.
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, "看视频赚任务", 0, new RewardVideoTask(this, currentPage, callback), app.ad.util.AdEnvironment.bannerSlotId);
                adLoader.setResultCallback(throwable -> {
                    callback.onCallBack("error");
                });
                adLoader.show();
                break;
            }
            case "checkAppInstall":
                // 检测分包引流app是否存在
                String dataJson = (String) getParam("data");
                // This and the next two actions cast currentPage to BrowserNoBarLeadApp, so they
                // may only be sent from that page type; any other page throws ClassCastException.
                BrowserNoBarLeadApp leadAppPage = ((BrowserNoBarLeadApp) currentPage);
                // The page's install-check result string is returned to the web page as it is.
                String installState = leadAppPage.checkAppInstall(dataJson);
                Log.e(TAG, "===dataJson" + dataJson);
                callback.onCallBack(installState);
                break;
            case "downloadApk":
                String apkUrl = (String) getParam("url");
                String appName = (String) getParam("appName");
                String appLogo = (String) getParam("appLogo");
                Log.e(TAG, "===url" + apkUrl + "===appName" + appName + "===appLogo" + appLogo);
                BrowserNoBarLeadApp downloadPage = ((BrowserNoBarLeadApp) currentPage);
                downloadPage.downloadApk(apkUrl, appName, appLogo);
                break;
            case "openApp":
                // 打开app
                String pkgName = (String) getParam("pkgName");
                Log.e(TAG, "===pkgName" + pkgName);
                BrowserNoBarLeadApp openAppBrowser = ((BrowserNoBarLeadApp) currentPage);
                openAppBrowser.openApp(pkgName);
                break;
            case "nativeSign": {
                // water must be a numeric string. The page gets "success" only when the overlay's
                // reward listener fires.
                int water = Integer.parseInt(((String) getParam("water")));
                RewardOverlayController.newInstance(currentPage, water, "签到", 1, null).withRewardListener(new TipCallback() {
                    @Override public void onTip() {
                        callback.onCallBack("success");
                    }
                });

                break;
            }
            // 任务完成
            case "taskComplete": {
                String waterTemp = (String) getParam("water");
                // An empty or missing water becomes 0, so "" gives 0 and "15" gives 15.
                int water = TextUtils.isEmpty(waterTemp) ? 0 : Integer.parseInt(waterTemp);
                RewardOverlayController.newInstance(currentPage, water, "每日水滴", 1, null).withRewardListener(new TipCallback() {
                    @Override public void onTip() {
                        callback.onCallBack("success");
                    }
                });

                break;
            }
            // 静态图弹窗
            case "adPaoPaoReward": {
                String paoId = (String) getParam("paoId");
                String type = (String) getParam("type");
                String gold = (String) getParam("gold");
                // gold must be a numeric string; a bad value throws out of dispatch before any
                // overlay is shown.
                RewardOverlayController.newInstance(currentPage, Integer.parseInt(gold), "静态图弹窗", 1, null).withRewardListener(new TipCallback() {
                    @Override public void onTip() {
                        callback.onCallBack("success");
                    }
                });

                break;
            }
            case "videoPaoPaoReward": {
                String paoId = (String) getParam("paoId");
                String type = (String) getParam("type");
                String gold = (String) getParam("gold");
                // gold is passed on unparsed; PaoPaoRewardTask parses it only after the ad has
                // shown.
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, "气泡激励视频", 0, new PaoPaoRewardTask(this, currentPage, gold, callback), app.ad.util.AdEnvironment.bannerSlotId);
                adLoader.setResultCallback(throwable -> {
                    callback.onCallBack("error");
                });
                adLoader.show();
                break;
            }
            // 水滴不足领取水滴
            case "waterNotEnough": {
                String water = (String) getParam("water");
                // The amount is fetched from the server by WaterNotEnoughTask rather than taken
                // from the page.
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, "水滴不足", 0, new WaterNotEnoughTask(this, currentPage,callback), app.ad.util.AdEnvironment.bannerSlotId);
                adLoader.setResultCallback(throwable -> {
                    callback.onCallBack("error");
                });
                adLoader.show();
                break;
            }
            case "videoTask": {
                String taskId2 = (String) getParam("taskId");
                // Behaves like watchADVideo: on show it preloads the next ad and replies
                // "success".
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage,"看视频赚任务", 0, new SingleCallback() {
                    @Override
                    public void onShow() {
                        AdPreloader.preload();
                        callback.onCallBack("success");
                    }
                },  app.ad.util.AdEnvironment.bannerSlotId);
                adLoader.setResultCallback(throwable -> {
                   callback.onCallBack("error");
                });
                adLoader.show();
                break;
            }
            case "add_bless_overlay": {
                String addBlessValue = (String) getParam("addBlessValue");
                String leftTimes = (String) getParam("leftTimes");
                String elementUri = (String) getParam("elementUri");
                String assetsType = (String) getParam("assetsType");
                String inviteTicket = (String) getParam("inviteTicket");

                // The try block catches bad numbers in assetsType or inviteTicket and shows a
                // toast with no reply to the page. Types 1, 2, 3, 4 and 6 each map to one option;
                // 5 or any other number leaves the option null.
                try {
                    VideoRewardOption watchVideoOption = null;
                    if (Integer.parseInt(assetsType) == 1) {
                        watchVideoOption = new WatchVideoEarn();
                    } else if (Integer.parseInt(assetsType) == 2) {
                        watchVideoOption = new WatchVideoEarnPlain();
                    } else if (Integer.parseInt(assetsType) == 3) {
                        watchVideoOption = new WatchVideoDouble();
                    } else if (Integer.parseInt(assetsType) == 4) {
                        watchVideoOption = new WatchVideoDoubleLocked();
                    } else if (Integer.parseInt(assetsType) == 6) {
                        watchVideoOption = new WatchVideoTripleEarn();
                    }
                    if (watchVideoOption == null) {
                        ToastUtil.show("出了点问题，稍后再试吧~");
                        // The return ends dispatch with a toast and no reply; because nothing
                        // follows the switch, this acts like break.
                        return;
                    }
                    // The page gets "success" through the dialog's completion lambda.
                    RewardVideoDialog.create(currentPage, addBlessValue, leftTimes, elementUri, Integer.parseInt(inviteTicket), watchVideoOption, () -> callback.onCallBack("success"));
                } catch (Exception e) {
                    ToastUtil.show("出了点问题，请再试一次吧~");
                }
                break;
            }
            case "speedIncomeAd": {
                String addBlessValue = (String) getParam("addBlessValue");
                String leftTimes = (String) getParam("leftTimes");
                String elementUri = (String) getParam("elementUri");
                String assetsType = (String) getParam("assetsType");
                String inviteTicket = (String) getParam("inviteTicket");
                String speedTimes = (String) getParam("speedTimes");

                // Same mapping as add_bless_overlay, except that type 5 gives a ViewAmountReward
                // labelled with speedTimes and type 6 is not supported here.
                try {
                    VideoRewardOption watchVideoOption = null;
                    if (Integer.parseInt(assetsType) == 1) {
                        watchVideoOption = new WatchVideoEarn();
                    } else if (Integer.parseInt(assetsType) == 2) {
                        watchVideoOption = new WatchVideoEarnPlain();
                    } else if (Integer.parseInt(assetsType) == 3) {
                        watchVideoOption = new WatchVideoDouble();
                    } else if (Integer.parseInt(assetsType) == 4) {
                        watchVideoOption = new WatchVideoDoubleLocked();
                    } else if (Integer.parseInt(assetsType) == 5) {
                        watchVideoOption = new ViewAmountReward();
                        ((ViewAmountReward) watchVideoOption).setAmountText(speedTimes);
                    }
                    if (watchVideoOption == null) {
                        ToastUtil.show("出了点问题，稍后再试吧~");
                        return;
                    }
                    RewardVideoDialog.create(currentPage, addBlessValue, leftTimes, elementUri, Integer.parseInt(inviteTicket), watchVideoOption, () -> callback.onCallBack("success"));
                } catch (Exception e) {
                    ToastUtil.show("出了点问题，请再试一次吧~");
                }
                break;
            }
            case "quickBuyVideoAd": {
                String leftTimes = (String) getParam("leftTimes");
                // An empty leftTimes skips the check. "0" or a negative count shows a toast and
                // returns with no reply, while "3" goes on to the ad.
                if (!StringUtils.isEmpty(leftTimes)) {
                    if (Integer.parseInt(leftTimes) <= 0) {
                        ToastUtil.show("视频次数已用完，每天20:00更新视频次数~");
                        return;
                    }
                }
                // Same reply pattern as videoAd, but it uses the interstitial id and a fixed name.
                RewardVideoAdLoader adLoader = RewardVideoAdLoader.create(currentPage, "首页", 0, new SingleCallback() {
                    @Override
                    public void onShow() {
                        callback.onCallBack("success");
                        AdPreloader.preload();
                    }
                }, AdEnvironment.interstitialId);
                adLoader.setResultCallback(throwable -> {
                    ToastUtil.show("视频溜走了，请稍后再试！");
                    callback.onCallBack("error");
                });
                adLoader.setTipCallback(() -> callback.onCallBack("error"));
                adLoader.show();
                break;
            }
            case "popAdNoCD": {
                // A non-numeric gold is only printed, and the page gets no reply. The listener
                // sends "close" when callback is not null.
                try {
                    String gold = (String) getParam("gold");
                    AdOverlayPresenter popAdController = AdOverlayPresenter.create(currentPage, Integer.parseInt(gold), "任务奖励弹窗", AdOverlayPresenter.TYPE_AMOUNT, AdEnvironment.feedId);
                    popAdController.withRewardRate(0);
                    popAdController.withListener(() -> {
                        if (callback != null) {
                            callback.onCallBack("close");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "quickBuyAddPpb": {
                String gold = (String) getParam("gold");
                String ppb = (String) getParam("ppb");
                String type = (String) getParam("type");
                // Valid only when the current page is HomeGame. The three values are forwarded as
                // strings.
                HomeGame homeTab = (HomeGame) currentPage;
                homeTab.openAd(currentPage, gold, ppb, type);
                break;
            }
        }
    }

    /**
     * Returns null both when the map was never set and when the key is absent, so callers cannot
     * tell these cases apart.
     */
    public Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Returns this so calls can be chained, for example new JsBridgeData("x").putParam("a",
     * 1).putParam("b", 2); a repeated key overwrites the earlier value.
     */
    public JsBridgeData putParam(String key, Object obj) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, obj);
        return this;
    }

    /**
     * Serializes func, params and path. On failure it logs the error and returns an empty string
     * instead of throwing.
     */
    public String toJson() {
        try {
            Gson gson = JsonUtil.getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            LogUtil.error(e.toString());
            return "";
        }
    }

}
