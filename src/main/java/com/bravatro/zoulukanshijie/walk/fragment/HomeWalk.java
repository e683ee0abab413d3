/*
 * Drives the walking-reward home screen. It reads today's step count from App, using a sensor
 * value or a MockWalkStep fallback, sends it to the server through updateStep, and draws the
 * returned VmWalkMessage into the product card, the punch-card progress bar, the save-gold button
 * and up to three gold bubbles. It also loads the daily task list sorted by state. Step callbacks
 * are registered in onInit and removed in onDestroy, moved onto the UI thread, and allowed to
 * start at most one server sync per 7000 ms. Shared state ties this together: walkMessage is null
 * until the first successful response, minStepCount/minStepDay stop the shown count from going
 * down within a day, isRequesting prevents overlapping requests, and bubble timers call
 * refreshData again when they run out.
 */
package com.bravatro.zoulukanshijie.walk.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.base.core.image.RoundedCornersTransform;
import base.app.util.time.TimeHelper;
import lib.base.core.util.AppConfig;
import base.util.DimenUtil;
import lib.base.core.util.LogUtil;
import app.base.lib.helper.SpanBuilder;
import lib.base.core.util.ToastUtil;
import lib.common.base.env.AppEnv;
import app.base.core.callback.ResultCallback;
import lib.base.core.common.TipCallback;
import modules.sdk.step.StepChangeCallback;
import modules.sdk.task.TaskSdk;
import app.share.media.BitmapUtil;
import app.share.media.Disposer;
import app.share.media.EventDispatcher;
import app.share.media.ShareHelper;
import modules.app.core.helper.common.WebUrls;
import app.share.media.stat.EventTracker;
import app.presenter.BaseObserver;
import app.remote.api.MiscApi;
import app.remote.api.RewardApi;
import event.report.ReasonReporter;
import app.ad.overlay.WalkMessageDialog;
import app.ad.overlay.RewardBubbleDialog;
import app.ad.util.AdEnvironment;
import app.ad.view.RewardVideoAdLoader;
import ad.callback.SingleCallback;
import ad.config.AdPreloader;
import ui.util.AnimatorUtils;
import app.ui.notify.ResidentNotification;

import com.android.base.application.BaseApp;
import com.android.base.net.exception.ApiException;
import com.bumptech.glide.request.RequestOptions;
import com.bravatro.zoulukanshijie.R;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.base.HomeBase;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.controller.task.BrowserReadTask;
import com.bravatro.zoulukanshijie.model.MockWalkStep;
import com.bravatro.zoulukanshijie.remote.model.VmBubbleGold;
import com.bravatro.zoulukanshijie.remote.model.VmCheckVersion;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.remote.model.VmWalkMessage;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserNoActionBar;
import com.bravatro.zoulukanshijie.utils.SpanUtils;
import com.bravatro.zoulukanshijie.walk.adapter.DailyTaskAdapter;

import java.util.ArrayList;

/**
 * Handles its own view clicks through onClick and receives live step counts through onStepChange;
 * both paths end in updateStepCount.
 */
public class HomeWalk extends HomeBase implements View.OnClickListener, StepChangeCallback {
    /**
     * Wall-clock time in ms of the last sync started by a sensor callback. It starts at 0, so the
     * first visible callback always syncs, because currentTime - 0 is far above 7000.
     */
    public long lastSyncTime;

    /**
     * Pulse animation on the save-gold button. It is created only while curSaveGold has reached
     * minSaveGold and only when no animator is held yet. The other button states end it.
     */
    public Animator glowAnimator;

    public TextView stepCountText;
    public TextView rewardButtonText;
    public TextView bubbleText1;
    public TextView bubbleText2;
    public TextView bubbleText3;

    /**
     * One timer per bubble slot, set by updateBubbles when that bubble is still counting down;
     * onDestroy cancels all three.
     */
    public CountDownTimer bubbleTimer1;
    public CountDownTimer bubbleTimer2;
    public CountDownTimer bubbleTimer3;
    /**
     * Countdown to the next bubble after a collect, replaced on each successful collectBubbleGold
     * and disposed in onDestroy.
     */
    public CountDownTimer collectTimer;

    public ImageView productImage;
    public ImageView walkIcon;
    public TextView amountText;

    public SwipeRefreshLayout refreshLayout;

    public RelativeLayout punchCardLayout;
    public ImageView punchCardButton;
    public ImageView leftFloatImage;
    public ImageView rightFloatImage;
    public ImageView cloudLeftImage;
    public ImageView cloudRightImage;

    public ImageView completeIcon;
    public RelativeLayout bottomLayout;
    public ImageView rewardIcon;
    public ProgressBar cardProgress;
    public TextView lotteryText;
    public TextView cardCountText;

    public TextView rewardStatusText;

    /**
     * Latest server response. It is null until requestWalkMessage succeeds; refreshWalkInfo,
     * updateCardProgress, updateRewardButton, updateBubbles and the save-gold success paths read
     * it without a null check, so they must only run after a response has arrived.
     */
    public VmWalkMessage walkMessage;
    public RecyclerView taskRecycler;
    /**
     * allTasks is the list that sortTasks returns and hands to the adapter. The other three lists
     * are state buckets that are cleared and refilled on each sort, so a later sort also rewrites
     * the list an earlier adapter holds.
     */
    public ArrayList<VmDailyTask.CommonTaskBean> allTasks = new ArrayList<>();
    public ArrayList<VmDailyTask.CommonTaskBean> pendingTasks = new ArrayList<>();
    public ArrayList<VmDailyTask.CommonTaskBean> readyTasks = new ArrayList<>();
    public ArrayList<VmDailyTask.CommonTaskBean> completedTasks = new ArrayList<>();
    /**
     * Step value sent with the next updateStep request. It is set from App, from the mock count,
     * from a larger server value, or from a throttled sensor callback.
     */
    public int currentStep;
    /**
     * minStepCount is the last count drawn on screen and minStepDay is the day it was drawn.
     * isStepAboveMin rejects smaller counts on the same day, so the shown number never goes down
     * until the day changes.
     */
    public int minStepCount;
    public int minStepDay;
    /**
     * True while the step count comes from MockWalkStep because App reported zero or less. The
     * first real sensor callback clears it.
     */
    public boolean useFallbackStep;
    public MockWalkStep mockStep;
    /**
     * Set while an updateStep request is in flight. Both result callbacks clear it, so a failure
     * does not block later refreshes.
     */
    public boolean isRequesting;

    /**
     * Stores the owning Home in homeFragment, a field inherited from HomeBase.
     */
    public static HomeWalk newInstance(Home home) {
        HomeWalk homeWalk = new HomeWalk();
        homeWalk.homeFragment = home;
        return homeWalk;
    }

    /**
     * Does nothing until getMockStepCount has fetched the MockWalkStep instance.
     */
    public final void updateMockStep(int stepCount) {
        if (mockStep != null) {
            mockStep.setStepCount(stepCount);
        }
    }

    /**
     * Routes a task tap by its type string and state. The code's own comments mark state 0 as
     * "go", 1 as "claim" and 2 as done. For example, type 2_4 opens the championship page for both
     * 0 and 2. Type 2_2 reacts only to 1. Types 2_5, 3_1 and 3_2 treat any non-zero state as a
     * claim. Types not listed here do nothing.
     */
    public final void setTaskClickListener(DailyTaskAdapter adapter) {
        adapter.setListener(bean -> {
            if (bean.type.equals("2_1")) {
                if (bean.state == 0) {
                    EventTracker.trackClick("", "");
                    showSaveGoldDialog();
                } else if (bean.state == 1) {
                    claimTaskReward(bean.taskId);
                }
            } else if (bean.type.equals("2_4")) {//竞技
                if (bean.state == 0) {//前往
                    openChampionship();
                } else if (bean.state == 1) {//领取
                    claimTaskReward(bean.taskId);
                } else if (bean.state == 2) {
                    openChampionship();
                }

            } else if (bean.type.equals("2_2")) {
                if (bean.state == 1) {
                    claimTaskReward(bean.taskId);
                }
            } else if (bean.type.equals("2_3")) {//分享任务
                if (bean.state == 0) {//前往
                    // Starts a share to moments and reports the share task straight away, without
                    // waiting for the share result.
                    ShareHelper.shareLink(this,"moment");
                    reportCardAction();
                } else if (bean.state == 1) {//领取
                    claimTaskReward(bean.taskId);
                }
            } else if (bean.type.equals("2_5")) {//分享任务2
                if (bean.state == 0) {//前往
                    ShareHelper.shareLink(this,"wechat");
                } else{
                    claimTaskReward(bean.taskId);
                }
            } else if (bean.type.equals("3_1")) {//阅读任务
                // A non-empty h5Jump that differs from the literal marker opens an in-app timed
                // read page. A missing h5Jump or the marker value instead goes through a rewarded
                // video via showTaskDialog.
                if (!TextUtils.isEmpty(bean.h5Jump) && !bean.h5Jump.equals("chuanshanjia")) {
                    if (bean.state == 0) {//前往
                        EventTracker.trackClick("", "" + bean.title + "");
                        openReadTask(bean);
                    } else {
                        //领取
                        claimTaskReward(bean.taskId);
                        EventTracker.trackClick("", "" + bean.title + "");
                    }
                } else {
                    if (bean.state == 0) {//前往
                        showTaskDialog(bean);
                        EventTracker.trackClick("", "" + bean.title + "");
                    } else {
                        //领取
                        claimTaskReward(bean.taskId);
                        EventTracker.trackClick("", "" + bean.title + "");
                    }
                }
            } else if (bean.type.equals("3_2")) {
                if (bean.state == 0) {
                    // Opens the task SDK with a null argument; only the claim branch goes through
                    // this fragment's reward flow.
                    TaskSdk.getInstance().open(null);
                    EventTracker.trackClick("", "" + bean.title + "");
                } else {
                    claimTaskReward(bean.taskId);
                    EventTracker.trackClick("", "" + bean.title + "");
                }
            }
        });
    }

    /**
     * Loads walkMessage.image into the product image with rounded corners of 26 and no fade, then
     * shows the amount. It requires a non-null walkMessage.
     */
    public final void refreshWalkInfo() {
        BitmapUtil.
                loadFragmentWithPlaceholder(this, walkMessage.image)
                .apply(new RequestOptions()
                        .transform(new RoundedCornersTransform(26))
                        .dontAnimate())
                .into(productImage);
        amountText.setText(String.valueOf(walkMessage.amount));
    }

    /**
     * Returns null for null input, and the adapter then receives null. Otherwise it returns
     * allTasks ordered ready (state 1), then pending (0), then completed (2), with state-2 tasks
     * of type 2_4 moved into pending because they repeat. For example, [A:0, B:1, C:2 type 2_4,
     * D:2] becomes [B, A, C, D]. Tasks with any other state are dropped.
     */
    public final ArrayList<VmDailyTask.CommonTaskBean> sortTasks(ArrayList<VmDailyTask.CommonTaskBean> taskBeans) {
        if (taskBeans == null) {
            return null;
        }
        //排序
        if (allTasks.size() > 0) {
            allTasks.clear();
        }
        if (pendingTasks.size() > 0) {
            pendingTasks.clear();
        }
        if (readyTasks.size() > 0) {
            readyTasks.clear();
        }
        if (completedTasks.size() > 0) {
            completedTasks.clear();
        }
        for (VmDailyTask.CommonTaskBean task : taskBeans) {
            if (task.state == 0) {
                pendingTasks.add(task);
            }
            if (task.state == 1) {
                readyTasks.add(task);
            }
            if (task.state == 2) {
                //此类任务可循环，完成后仍归入待做
                if (task.type.equals("2_4")) {
                    pendingTasks.add(task);
                } else {
                    completedTasks.add(task);
                }
            }
        }
        allTasks.addAll(readyTasks);
        allTasks.addAll(pendingTasks);
        allTasks.addAll(completedTasks);
        return allTasks;
    }

    /**
     * A stayTime of 0 becomes 60 seconds. An empty jumpTimes becomes 0; otherwise it goes through
     * Integer.parseInt, which throws NumberFormatException for non-numeric text. For example,
     * stayTime 0 and jumpTimes "3" open the page with 60 and 3.
     */
    public final void openReadTask(VmDailyTask.CommonTaskBean bean) {
        String url = bean.h5Jump;
        int time = bean.stayTime == 0 ? 60 : bean.stayTime;       //如果没获取到时间默认60s
        String jumpTimesText = bean.jumpTimes;
        final int jumpTimes = TextUtils.isEmpty(bean.jumpTimes) ? 0 : Integer.parseInt(jumpTimesText);
        open(BrowserReadTask.create(this, url, time, bean.taskId, bean.rewardMin,
                bean.rewardMax, 1, jumpTimes));
    }

    /**
     * Reports the read task as finished as soon as the rewarded video is shown, not when it ends.
     * On success it reloads the task list; on error it sends the display message to ReasonReporter
     * under "readTask". The string result callback is left empty.
     */
    public final void showTaskDialog(VmDailyTask.CommonTaskBean bean) {
        RewardVideoAdLoader loader = RewardVideoAdLoader.create(this, "", 0, new SingleCallback() {
            @Override
            public void onShow() {
                RewardApi.getInstance().
                        finishCommonTask(bean.taskId).subscribe(new BaseObserver<VmResultString>(disposables) {
                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        ReasonReporter.reportGold("readTask", e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(VmResultString t) {
                        loadDailyTasks();
                    }
                });
            }
        }, AdEnvironment.bannerSlotId);
        loader.setResultCallback(new ResultCallback<String>() {
            @Override
            public void back(String s) {
            }
        });
        loader.show();
    }

    /**
     * Runs once from onInit. The success path casts the host activity to MainActivity, so this
     * fragment must be hosted there.
     */
    public final void checkAppVersion() {
        MiscApi.getInstance()
                .checkVersion().subscribe(
                new BaseObserver<VmCheckVersion>(disposables) {
                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        ToastUtil.show(e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(VmCheckVersion t) {
                        // showUpdate decides from the response whether to prompt; this observer
                        // only passes the activity.
                        t.showUpdate((MainActivity) getHostActivity());
                    }
                }
        );
    }

    /**
     * Accepts the count only if it is at or above today's shown minimum. Then it stores it, shows
     * the spinner and syncs; otherwise it just stops the spinner. For example, with minStepCount
     * 500 on the same day, a count of 300 sends nothing.
     */
    public final void applyStepCount(int todayStepCount) {
        if (isStepAboveMin(todayStepCount)) {
            currentStep = todayStepCount;
            refreshLayout.setRefreshing(true);
            requestWalkMessage();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reloads both steps and tasks each time the fragment becomes visible, so returning from a
     * task page shows fresh states.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        refreshData();
        loadDailyTasks();
    }

    /**
     * CountDownTimer treats millis as milliseconds and ticks every 1000 ms, doing nothing on each
     * tick. When it finishes it calls refreshData, so the next server response decides whether the
     * bubble reappears.
     */
    public final CountDownTimer startBubbleCountdown(int millis, TextView view) {
        return new CountDownTimer(millis, 1000) {
            @Override
            @SuppressLint("")
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshData();
            }
        }.start();
    }

    /**
     * On success it shows a reward dialog of kind 3 with the granted amount, and reloads the task
     * list only when the dialog's tip callback fires. Errors are left to BaseObserver.
     */
    public final void claimTaskReward(int taskId) {
        RewardApi.getInstance().receiveCommonTask(taskId).subscribe(new BaseObserver<VmResultInt>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
            }

            @Override
            public void onSuccess(VmResultInt t) {
                RewardBubbleDialog.create(HomeWalk.this, t.result, 3, "", new TipCallback() {
                    @Override
                    public void onTip() {
                        loadDailyTasks();
                    }
                });
            }
        });
    }

    /**
     * Can be called off the main thread, so the view update is posted to the UI thread. Calls
     * arriving while the fragment has no host activity are dropped. isCallback true marks the
     * value as coming from the sensor.
     */
    @Override
    public void onStepChange(int stepCount) {
        if (getHostActivity() != null) {
            Log.e("HomeWalk", "======" + stepCount);
            Log.e("HomeWalk", "======" + stepCount);
            getHostActivity().runOnUiThread(() -> updateStepCount(stepCount, true));
        }
    }

    /**
     * Requests the doubled save-gold reward. Bubbles are re-enabled both on error and after the
     * dialog's tip. The dialog is passed walkMessage.maxSaveGold as text, so walkMessage must be
     * set.
     */
    public final void claimSaveGoldBonus() {
        RewardApi.getInstance().doubleGoldReward().subscribe(new BaseObserver<VmResultInt>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                ToastUtil.show(e.getDisplayMessage());
                setBubblesEnabled(true);
            }

            @Override
            public void onSuccess(VmResultInt t) {
                RewardBubbleDialog.create(HomeWalk.this, t.result, 2, "" + walkMessage.maxSaveGold, new TipCallback() {
                    @Override
                    public void onTip() {
                        setBubblesEnabled(true);
                        refreshData();
                    }
                });
            }
        });
    }


    /**
     * Fetches the MockWalkStep singleton on first use and keeps it for updateMockStep.
     */
    public final int getMockStepCount() {
        if (mockStep == null) {
            mockStep = MockWalkStep.getInstance();
        }
        return mockStep.getStepCount();
    }

    /**
     * Collects the save-gold amount and shows a reward dialog of kind 1. The dialog's tip chains
     * straight into claimSaveGoldBonus, and a plain click only refreshes the step data.
     */
    public final void collectDailySaveGold() {
        RewardApi.getInstance().saveGold().subscribe(new BaseObserver<VmResultInt>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                ToastUtil.show(e.getDisplayMessage());
            }

            @Override
            public void onSuccess(VmResultInt t) {
                RewardBubbleDialog rewardBubbleDialog = RewardBubbleDialog.create(HomeWalk.this, t.result, 1, "" + walkMessage.maxSaveGold, new TipCallback() {
                    @Override
                    public void onTip() {
                        claimSaveGoldBonus();
                    }
                });
                rewardBubbleDialog.setClickListener(HomeWalk.this::refreshData);
            }
        });
    }

    /**
     * When App reports zero or less, the mock count becomes both currentStep and App's stored
     * today count, and the method returns true. For example, App 0 and mock 1200 give currentStep
     * 1200 and true; App 50 leaves both unchanged and returns false.
     */
    public final boolean applyFallbackStep(int todayStepCount) {
        if (todayStepCount <= 0) {
            App.setTodayStep(currentStep = getMockStepCount());
            useFallbackStep = true;
        } else useFallbackStep = false;
        return useFallbackStep;
    }

    /**
     * Also resets the stored minimum when the day has changed, so it has a side effect. For
     * example, minStepCount 8000 from yesterday and 150 today: the minimum resets to 0 and 150
     * passes. A negative count still fails.
     */
    public final boolean isStepAboveMin(int stepCount) {
        if (minStepDay != TimeHelper.getInstance().currentDay()) {// 换天后步数从零数起
            minStepCount = 0;
        }
        return stepCount >= minStepCount;
    }

    public final void openChampionship() {
        // The "test" environment builds its page with the test URL builder; every other
        // environment opens the championship index page.
        if (AppEnv.getEnv().equals("test")) {
            open(BrowserNoActionBar.newInstance(WebUrls.buildTestUrl("")));
        } else {
            open(BrowserNoActionBar.newInstance(WebUrls.buildUrl("championship/index.html")));
        }
    }

    /**
     * On success it replaces collectTimer with the response countdown, so refreshData runs when
     * the next bubble is due. It then re-enables the bubbles and shows a reward dialog of kind 4.
     * The dialog's tip chains into claimSaveGoldBonus, and its click, video close and video finish
     * listeners each re-enable the bubbles again.
     */
    public final void collectBubbleGold(int id, TextView view) {
        EventTracker.trackClick("", "");
        RewardApi.getInstance().fetchBubbleGold(id).subscribe(new BaseObserver<VmBubbleGold>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
            }

            @Override
            public void onSuccess(VmBubbleGold t) {
                Disposer.dispose(collectTimer);
                collectTimer = startBubbleCountdown(t.countdown, view);
                setBubblesEnabled(true);
                RewardBubbleDialog dialog = RewardBubbleDialog.create(HomeWalk.this, t.reward, 4, "", new TipCallback() {
                    @Override
                    public void onTip() {
                        claimSaveGoldBonus();
                    }
                });
                dialog.setClickListener(() -> {
                    refreshData();
                    setBubblesEnabled(true);
                });
                dialog.setVideoCloseListener(() -> {
                    setBubblesEnabled(true);
                });
                dialog.setVideoFinishListener(() -> setBubblesEnabled(true));
            }
        });
    }

    /**
     * Plays a rewarded video for the 2_1 task. When it shows, it preloads the next ad and reports
     * the ad-video task to the server.
     */
    public final void showSaveGoldDialog() {
        RewardVideoAdLoader.create(this, "", 0, new SingleCallback() {
            @Override
            public void onShow() {
                AdPreloader.preload();
                reportStepAction();
            }
        }, AdEnvironment.bannerSlotId).show();
    }

    /**
     * The tag is the BubbleBean that updateBubbles attaches when the bubble is shown. A view that
     * was never shown has no tag, and the tap is ignored.
     */
    public final void collectBubbleByView(TextView view) {
        VmWalkMessage.BubbleBean bubble = (VmWalkMessage.BubbleBean) view.getTag();
        if (bubble != null) {
            collectBubbleGold(bubble.id, view);
        }
    }

    /**
     * Reports a watched ad video without acting on the result; errors go only to BaseObserver.
     */
    public final void reportStepAction() {
        RewardApi.getInstance().finishAdVideoTask().subscribe(new BaseObserver<VmResultString>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
            }

            @Override
            public void onSuccess(VmResultString t) {

            }
        });
    }

    /**
     * The punch-card button and the punch-card layout open the same page; the three bubble views
     * are each collected through their own tagged bean.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_next:
                EventTracker.trackClick("", "");
                open(BrowserNoActionBar.newInstance(WebUrls.buildUrl("punchCard.html")));
                break;
            case R.id.rl_id_card:
                EventTracker.trackClick("", "");
                open(BrowserNoActionBar.newInstance(WebUrls.buildUrl("punchCard.html")));
                break;
            case R.id.tv_bubble_1:
                collectBubbleByView(bubbleText1);
                break;
            case R.id.tv_bubble_2:
                collectBubbleByView(bubbleText2);
                break;
            case R.id.tv_bubble_3:
                collectBubbleByView(bubbleText3);
                break;
            case R.id.tv_reward_status:
               // Passes walkMessage as it stands, which is still null before the first successful
               // response; the tip callback is empty.
               WalkMessageDialog.create(this, walkMessage, new TipCallback() {
                    @Override
                    public void onTip() {
                    }
                });
                break;
        }
    }

    /**
     * Removes the step callback first, so no sensor value reaches views after teardown. It then
     * stops the timers, whose onFinish would otherwise call refreshData on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        App.removeOnStepChangeCall(this);
        Disposer.dispose(collectTimer);
        if (bubbleTimer1 != null) {
            bubbleTimer1.cancel();
            bubbleTimer1 = null;
        }
        if (bubbleTimer2 != null) {
            bubbleTimer2.cancel();
            bubbleTimer2 = null;
        }
        if (bubbleTimer3 != null) {
            bubbleTimer3.cancel();
            bubbleTimer3 = null;
        }
        super.onDestroy();
    }

    @Override
    public int layoutId() {
        return R.layout.frag_home_walk;
    }

    /**
     * Binds views and click targets, starts the decorative float, translate and frame animations,
     * and wires swipe-to-refresh to refreshData. It registers for step changes last, so callbacks
     * only arrive once every view field is bound.
     */
    @Override
    public void onInit() {
        super.onInit();
        setImmersive(false);
        EventTracker.trackShow("");
        checkAppVersion();
        refreshLayout = findView(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(this::refreshData);
        stepCountText = findView(R.id.tv_walk_step);
        walkIcon = findView(R.id.iv_walk_icon);
        productImage = findView(R.id.iv_product);
        amountText = findView(R.id.tv_amount);
        rewardIcon = findView(R.id.iv_save_icon);
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.postOpenMe();
            }
        });
        punchCardButton = findView(R.id.tv_go_next);
        punchCardButton.setOnClickListener(this);
        rewardButtonText = findView(R.id.tv_save_gold);
        bubbleText1 = findView(R.id.tv_bubble_1);
        bubbleText2 = findView(R.id.tv_bubble_2);
        bubbleText3 = findView(R.id.tv_bubble_3);
        punchCardLayout = findView(R.id.rl_id_card);
        rewardStatusText = findView(R.id.tv_reward_status);
        rewardStatusText.setOnClickListener(this);
        bubbleText1.setOnClickListener(this);
        bubbleText2.setOnClickListener(this);
        bubbleText3.setOnClickListener(this);
        punchCardLayout.setOnClickListener(this);
        AnimatorUtils.startFloat(punchCardLayout);

        rightFloatImage = findView(R.id.iv_card_right_float);
        cloudLeftImage = findView(R.id.iv_left_cloud);

        Animation leftRightTranslate = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.left_right_translate);
        Animation leftLeftTranslate = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.left_left_translate);
        rightFloatImage.startAnimation(leftRightTranslate);
        cloudLeftImage.startAnimation(leftLeftTranslate);

        ImageView bubble1Float = findView(R.id.iv_bubble_1_float);
        ImageView bubble1Float2 = findView(R.id.iv_bubble_1_float2);

        Animation bubble1 = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.bubble_1_translate);
        Animation bubble2 = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.bubble_2_translate);
        bubble1Float.startAnimation(bubble1);
        bubble1Float2.startAnimation(bubble2);

        ImageView bubble2Float = findView(R.id.iv_bubble_2_float);
        ImageView bubble3Float = findView(R.id.iv_bubble_3_float);

        Animation bubble3 = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.bubble_3_translate);
        Animation bubble4 = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.bubble_4_translate);
        bubble2Float.startAnimation(bubble3);
        bubble3Float.startAnimation(bubble4);

        leftFloatImage = findView(R.id.iv_card_left_float);
        cloudRightImage = findView(R.id.iv_right_cloud);
        Animation rightRightTranslate = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.right_right_translate);
        Animation rightLeftTranslate = AnimationUtils.loadAnimation(BaseApp.instance(), R.anim.right_left_translate);
        leftFloatImage.startAnimation(rightRightTranslate);
        cloudRightImage.startAnimation(rightLeftTranslate);

        walkIcon.setImageResource(R.drawable.left_run);
        // The cast requires left_run to be an animation-list drawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable walkAnimation = (AnimationDrawable) walkIcon.getDrawable();
        walkAnimation.start();

        cardProgress = findView(R.id.bar_progress_id_card);
        lotteryText = findView(R.id.tv_check_lottery);
        bottomLayout = findView(R.id.fl_bottom);
        completeIcon = findView(R.id.iv_progress_done);
        cardCountText = findView(R.id.tv_progress_count);
        bottomLayout.setOnClickListener(this);
        taskRecycler = findView(R.id.recyclerview_task);
        // The adapter is attached later, in loadDailyTasks; only the vertical layout manager is
        // set up here.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        taskRecycler.setLayoutManager(manager);
        App.addOnStepChangeCall(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports the share task as soon as sharing starts; the response is ignored.
     */
    public final void reportCardAction() {
        RewardApi.getInstance().shareTask().subscribe(new BaseObserver<VmResultString>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
            }

            @Override
            public void onSuccess(VmResultString t) {
            }
        });
    }

    /**
     * Common entry point used by swipe-to-refresh, bubble timers, reward dialogs and onVisible.
     */
    public final void refreshData() {
        loadStepData();
    }

    /**
     * With a step sensor, App's count goes through the minimum check. Without one, a count of zero
     * or less is replaced by the mock count and always synced, skipping the minimum check; a
     * positive count takes the sensor path.
     */
    public final void loadStepData() {
        int todayStepCount = App.getCurrentStep();
        if (AppConfig.hasStepSensor()) {
            applyStepCount(todayStepCount);
        } else {
            if (applyFallbackStep(todayStepCount)) {
                refreshLayout.setRefreshing(true);
                requestWalkMessage();
            } else {
                applyStepCount(todayStepCount);
            }
            LogUtil.debug("================== 手机计步器不可用 ==================");
        }
    }

    /**
     * Redraws with the server's curSteps. Because isCallback is false, a server value above
     * currentStep raises both currentStep and App's stored count. For example, currentStep 3000
     * and curSteps 3200 store 3200.
     */
    public final void refreshStepsFromMessage() {
        if (walkMessage == null) return;
        updateStepCount(walkMessage.curSteps, false);
    }

    /**
     * The bar runs from 0 to cardTarget. The done icon appears only on exact equality: 3/5 hides
     * it, 5/5 shows it. The lottery click listener is attached again on each response.
     */
    public final void updateCardProgress() {
        cardProgress.setMax(walkMessage.cardTarget);  //最大值
        cardProgress.setProgress(walkMessage.totalCards);
        cardCountText.setText(walkMessage.totalCards + "/" + walkMessage.cardTarget);
        if (walkMessage.cardTarget == walkMessage.totalCards) {
            completeIcon.setVisibility(View.VISIBLE);
        } else {
            completeIcon.setVisibility(View.INVISIBLE);
        }
        lotteryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackClick("", "");
                open(BrowserNoActionBar.newInstance(WebUrls.buildUrl("lottery.html")));
            }
        });
    }

    /**
     * Chooses one of three button states from curSaveGold. -1 means today's reward is used up:
     * grey style and a toast. A value from 0 to minSaveGold - 1 means not enough steps: orange
     * style showing the amount and a toast. A value at or above minSaveGold is claimable: coin
     * icon, pulse, and a tap collects. For example, with minSaveGold 100, 40 falls in the second
     * state and 100 in the third. Values below -1 leave the button unchanged.
     */
    public final void updateRewardButton() {
        if (walkMessage.curSaveGold == -1) {
            if (glowAnimator != null) {
                glowAnimator.end();
            }
            rewardButtonText.setBackgroundResource(R.mipmap.seltwo_button);
            rewardButtonText.setText("");
            rewardButtonText.setTextColor(Color.parseColor("#666666"));
            rewardStatusText.setText("今日奖励已领完～");
            rewardButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show("明天有更多奖励，等你来拿");
                }
            });
        } else if (walkMessage.curSaveGold < walkMessage.minSaveGold &&
                walkMessage.curSaveGold >= 0) {
            if (glowAnimator != null) {
                glowAnimator.end();
            }
            rewardButtonText.setTextColor(Color.parseColor("#D9620F"));
            rewardButtonText.setBackgroundResource(R.mipmap.selthree_button);
            rewardButtonText.setText(walkMessage.curSaveGold + "");
            rewardStatusText.setText("" + walkMessage.minSaveGold + "");
            rewardButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show("步数不足，快去走路吧");
                }
            });
        } else if (walkMessage.curSaveGold >= walkMessage.minSaveGold) {
            SpanUtils spanUtils = SpanUtils.with(rewardButtonText);
            spanUtils.append("");
            spanUtils.appendImage(R.mipmap.icon_gold_coin);
            spanUtils.append(String.valueOf(walkMessage.curSaveGold));
            spanUtils.append("");
            spanUtils.create();
            rewardStatusText.setText("金币已满快来领取吧");
            if (glowAnimator == null) {
                // Scales between 0.9 and 1.1 over 1000 ms; the null check keeps a second animator
                // from stacking on the button.
                glowAnimator = AnimatorUtils.startPulseShake(rewardButtonText, 0.9f, 1.1f, 0f, 1000);
            }
            rewardButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectDailySaveGold();
                    EventTracker.trackClick("", "");
                }
            });
        }
    }

    /**
     * Central step renderer, with counts below today's shown minimum dropped first. Server or
     * refresh values only ever raise currentStep. A real sensor value ends the mock fallback,
     * while a server value updates the mock count. Nothing is drawn until walkMessage exists.
     * While the layout is visible, the count becomes the new minimum, and sensor values trigger a
     * sync at most every 7000 ms. For example, with lastSyncTime t, a callback at t+5000 is
     * skipped and one at t+7500 syncs.
     */
    public final void updateStepCount(int stepCount, boolean isCallback) {
        if (!isStepAboveMin(stepCount)) return;

        if (!isCallback && stepCount > currentStep) {
            App.setTodayStep(stepCount);
            currentStep = stepCount;
        }

        if (useFallbackStep) {
            if (isCallback) {
                useFallbackStep = false;
            } else {
                updateMockStep(stepCount);
            }
        }
        Log.e("HomeWalk", "=====" + walkMessage);
        if (walkMessage == null) return;

        updateRewardButton();
        if (DimenUtil.isVisible(getLayoutView())) {
            minStepCount = stepCount;
            minStepDay = TimeHelper.getInstance().currentDay();
            String stepText = minStepCount + "";
            stepCountText.setText(
                    SpanBuilder.of(stepText)
                            .size(20, stepText.length() - 1, stepText.length())
                            .build());
            if (isCallback) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastSyncTime >= 7000) {
                    currentStep = stepCount;
                    requestWalkMessage();
                    lastSyncTime = currentTime;
                }
            }
        }
        // Runs only once walkMessage is set, because of the early return above; it passes the raw
        // count and the count scaled by 30 and by 2000.
        ResidentNotification.FACTORY.getInstance().update(stepCount, stepCount / 30f, stepCount / 2000f);
    }

    /**
     * The in-flight flag drops repeated calls until a result arrives. On error it redraws with
     * currentStep, which draws nothing while walkMessage is still null. On success the steps are
     * drawn last, because updateStepCount and updateRewardButton need the new walkMessage.
     */
    public final void requestWalkMessage() {
        if (isRequesting) return;
        isRequesting = true;
        RewardApi.getInstance().updateStep(currentStep)
                .subscribe(new BaseObserver<VmWalkMessage>(disposables) {
                    @Override
                    public void onApiError(ApiException e) {
                        super.onApiError(e);
                        refreshLayout.setRefreshing(false);
                        isRequesting = false;
                        updateStepCount(currentStep, false);
                    }

                    @Override
                    public void onSuccess(VmWalkMessage t) {
                        refreshLayout.setRefreshing(false);
                        isRequesting = false;
                        walkMessage = t;
                        refreshWalkInfo();
                        updateCardProgress();
                        updateBubbles();
                        refreshStepsFromMessage();
                    }
                });

    }

    /**
     * Builds a new adapter from the sorted list on each load and installs the click routing before
     * attaching it. Errors are left to BaseObserver, so the old list stays on screen.
     */
    public final void loadDailyTasks() {
        RewardApi.getInstance().getCommonTasks().
                subscribe(new BaseObserver<VmDailyTask>(disposables) {
                    @Override
                    public void onSuccess(VmDailyTask t) {
                        ArrayList<VmDailyTask.CommonTaskBean> list = sortTasks(t.taskList);
                        DailyTaskAdapter adapter = new DailyTaskAdapter(getContext(), list);
                        setTaskClickListener(adapter);
                        taskRecycler.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Applies the same enabled state to all three bubble views.
     */
    public final void setBubblesEnabled(boolean enable) {
        bubbleText1.setEnabled(enable);
        bubbleText2.setEnabled(enable);
        bubbleText3.setEnabled(enable);
    }

    /**
     * Hands the previous bubble timers to Disposer first, so stale countdowns do not trigger a
     * refresh. Each of the first three entries is handled by position: countdown 0 shows the
     * bubble with its gold and tags it for collecting; otherwise it is hidden with a timer that
     * calls refreshData. For example, [{0, gold 10}, {30000}] shows "10" in bubble 1 and hides
     * bubble 2 for 30 s. Bubble 3 keeps its previous state, and any entries past the third are
     * ignored.
     */
    public final void updateBubbles() {
        Disposer.dispose(bubbleTimer1);
        Disposer.dispose(bubbleTimer2);
        Disposer.dispose(bubbleTimer3);
        if (walkMessage.paopao.size() >= 1) {
            if (walkMessage.paopao.get(0).countdown == 0) {
                DimenUtil.show(bubbleText1);
                bubbleText1.setText(String.valueOf(walkMessage.paopao.get(0).gold));
                bubbleText1.setTag(walkMessage.paopao.get(0));
                AnimatorUtils.startFloat(bubbleText1);
            } else {
                bubbleText1.setVisibility(View.GONE);
                bubbleTimer1 = startBubbleCountdown(walkMessage.paopao.get(0).countdown, bubbleText1);
            }
        }
        if (walkMessage.paopao.size() >= 2) {
            if (walkMessage.paopao.get(1).countdown == 0) {
                DimenUtil.show(bubbleText2);
                bubbleText2.setText(String.valueOf(walkMessage.paopao.get(1).gold));
                bubbleText2.setTag(walkMessage.paopao.get(1));
                AnimatorUtils.startFloat(bubbleText2);
            } else {
                bubbleText2.setVisibility(View.GONE);
                bubbleTimer2 = startBubbleCountdown(walkMessage.paopao.get(1).countdown, bubbleText2);
            }
        }
        if (walkMessage.paopao.size() >= 3) {
            if (walkMessage.paopao.get(2).countdown == 0) {
                DimenUtil.show(bubbleText3);
                bubbleText3.setTag(walkMessage.paopao.get(2));
                bubbleText3.setText(String.valueOf(walkMessage.paopao.get(2).gold));
                AnimatorUtils.startFloat(bubbleText3);
            } else {
                bubbleText3.setVisibility(View.GONE);
                bubbleTimer3 = startBubbleCountdown(walkMessage.paopao.get(2).countdown, bubbleText3);
            }
        }
    }
}
