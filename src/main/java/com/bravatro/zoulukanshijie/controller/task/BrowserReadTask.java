/*
 * Runs a timed reading task inside the inherited web view and claims its reward from the server.
 * onInit loads the URL, starts a visible countdown and posts pendingRunnable at durationSeconds.
 * When requiredPages is above zero, onPageChanged counts distinct pages visited after the first. A
 * claim happens only once both time and page count are met, so it comes from whichever path
 * finishes last. taskType picks the API: 0 uses MiscApi.finishTask, and any other value reached
 * through claimAfterCountdown uses RewardApi.finishCommonTask. A successful claim sets
 * taskCompleted, which relaxes the back guard and makes onDestroyView notify the listener.
 */
package com.bravatro.zoulukanshijie.controller.task;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.presenter.BaseObserver;
import app.share.media.Disposer;
import app.remote.api.MiscApi;
import app.remote.api.RewardApi;
import event.report.ReasonReporter;

import lib.base.core.util.ToastUtil;

import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.remote.model.VmResultString;
import com.bravatro.zoulukanshijie.support_tech.browser.BrowserManor;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class BrowserReadTask extends BrowserManor {
    /**
     * Holds pendingRunnable; onDestroyView removes the runnable through this handler and then
     * nulls it.
     */
    public Handler handler = new Handler();
    public int taskType;//任务类型：0 或 1
    public int taskId;//任务ID
    public int requiredPages;//需要阅读的页面数
    public int readCount;//阅读页面次数
    public int durationSeconds;//浏览多少秒
    public int remainingSeconds; //倒计时剩余秒数
    /**
     * Only the keys are checked; each URL is stored as both key and value.
     */
    public Map<String, String> visitedUrls = new HashMap<>();//存储阅读过的URL
    public boolean firstPage = true;//是否首次加载页面
    public String firstUrl;//首次加载页面的URL
    /**
     * Starts at 0, so the first eligible page always passes the one-second gap check.
     */
    public long lastPageTime;//上次计数页面的时间
    public boolean taskCompleted;//任务是否完成
    public boolean waitingToCount = true;//为 true 时暂不计数，开始 4 秒后置为 false
    public long lastBackPressTime;//上次点击返回的时间

    public BaseFragment fragment;
    public OnTaskCompleteListener listener;
    public CountDownTimer countDownTimer;

    public Runnable pendingRunnable;//延迟任务

    public interface OnTaskCompleteListener {
        void onTaskComplete(int taskId);
    }

    /**
     * rewardMin and rewardMax are taken but not stored on the instance.
     */
    public static BrowserReadTask create(BaseFragment fragment, String url, int durationSeconds, int taskId, int rewardMin, int rewardMax,int taskType, int requiredPages) {
        BrowserReadTask browserReadTask = new BrowserReadTask();
        browserReadTask.fragment = fragment;
        browserReadTask.url = url;
        browserReadTask.taskType = taskType;
        browserReadTask.durationSeconds = durationSeconds;
        browserReadTask.taskId = taskId;
        browserReadTask.requiredPages = requiredPages;
        return browserReadTask;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Page counting is opened only after a 4 s grace period, set on a separate Handler from
        // the one holding pendingRunnable.
        if (requiredPages > 0) {
            ToastUtil.show("" + durationSeconds + "" + requiredPages + "即可领取奖励!");
            pageCountView.setVisibility(View.VISIBLE);
            int displayReadCount = Math.min(readCount, requiredPages);
            pageCountView.setText(displayReadCount + "/" + requiredPages);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitingToCount = false;
                }
            }, 4000);
        } else {
            ToastUtil.show("" + durationSeconds + "即可领取奖励!");
            pageCountView.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
        // A taskType other than 0 or 1 matches no case, so the timer path then claims nothing.
        pendingRunnable = () -> {
            switch (taskType) {
                case 0:
                    claimTimedReward();
                    break;
                case 1:
                    claimWhenPagesRead();
                    break;
            }
        };
        handler.postDelayed(pendingRunnable, durationSeconds * 1000);
        createCountDownTimer(durationSeconds).start();
    }

    //倒计时结束（类型 0），判断是否达到设置页面
    public final void claimTimedReward() {
        // With pages required, the timer alone is not enough; for example with requiredPages 3 and
        // readCount 2, no claim is made here and the third page's claimAfterCountdown must make
        // it.
        if (requiredPages > 0) {
            if (readCount >= requiredPages) {
                claimReward();
            }
        } else {
            claimReward();
        }
    }

    //倒计时结束（类型 1），判断是否达到设置页面
    public final void claimWhenPagesRead() {
        if (requiredPages > 0) {
            if (readCount >= requiredPages) {
                claimPageReward();
            }
        } else {
            claimPageReward();
        }
    }

    //领取奖励（类型 0）
    public final void claimReward() {
        // On success, sets taskCompleted and updates the tip; on error, reports the message under
        // "readTask" and leaves taskCompleted false.
        MiscApi.getInstance().finishTask(taskId).subscribe(new BaseObserver<VmResultString>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                ReasonReporter.reportGold("readTask", e.getDisplayMessage());
            }

            @Override
            public void onSuccess(VmResultString vmResultString) {
                taskCompleted = true;
                tipView.setText("恭喜已完成任务!");
            }
        });
    }

    //领取奖励（类型 1）
    public final void claimPageReward() {
        RewardApi.getInstance().finishCommonTask(taskId).subscribe(new BaseObserver<VmResultString>(disposables) {
            @Override
            public void onApiError(ApiException e) {
                super.onApiError(e);
                ReasonReporter.reportGold("readTask", e.getDisplayMessage());
            }

            @Override
            public void onSuccess(VmResultString vmResultString) {
                taskCompleted = true;
                tipView.setText("恭喜已完成任务!");
            }
        });
    }

    //设置倒计时时间
    public final CountDownTimer createCountDownTimer(int durationSeconds) {
        // Ticks every second; the timer is stored in the field so onDestroyView can dispose it.
        countDownTimer = new CountDownTimer(durationSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Updated before the view check, so claimAfterCountdown sees the right time even
                // when the tip views are null.
                remainingSeconds = (int) (millisUntilFinished / 1000);
                if (tipLayout == null || tipView == null) {
                    return;
                }
                tipLayout.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                if (requiredPages > 0) {
                    tipView.setText(Html.fromHtml("还需阅读 <font color = \"#F9ECC7\">" + remainingSeconds + "" + requiredPages + "篇可完成任务"));
                } else {
                    tipView.setText(Html.fromHtml("还需阅读 <font color = \"#F9ECC7\">" + remainingSeconds + "</font>秒可完成任务"));
                }
            }

            public void onFinish() {
                remainingSeconds = 0;
                if (tipLayout == null || tipView == null) {
                    return;
                }
                tipLayout.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
            }
        };
        return countDownTimer;
    }

    @Override
    public boolean onBackPressed() {
        boolean canGoBack = webView.canGoBack();
        // When the task is done or the page has history, back is handled by the parent as usual.
        if (taskCompleted || canGoBack) {
            return super.onBackPressed();
        }
        long currentTime = System.currentTimeMillis();
        // Exit needs two presses within 2000 ms; for example presses at 0 and 1500 ms exit, while
        // a press at 2500 ms only shows the warning again and resets the clock.
        if (currentTime - lastBackPressTime < 2000) {
            return super.onBackPressed();
        } else {
            ToastUtil.show("还未达到要求，现在退出将无法获得奖励，确定退出么");
            lastBackPressTime = currentTime;
            return true;
        }
    }

    @Override
    public boolean onPageChanged(WebView webView, String url) {
        if (requiredPages > 0) {
            pageCountView.setVisibility(View.VISIBLE);
            String currentUrl = webView.getUrl();
            // The first load is recorded as firstUrl and is never counted.
            if (firstPage) {
                firstUrl = currentUrl;
                firstPage = false;
            }
            if (!TextUtils.isEmpty(currentUrl)) {
                // A page counts only after the grace period and only if it differs from the first
                // URL.
                if (!waitingToCount && !firstPage && !currentUrl.equals(firstUrl)) {
                    if (!visitedUrls.containsKey(currentUrl)) {
                        long currentTime = System.currentTimeMillis();
                        // Loads less than a second after the last counted page are skipped and not
                        // remembered, so they can count on a later visit.
                        if (currentTime - lastPageTime > 1000) {
                            visitedUrls.put(currentUrl, currentUrl);
                            readCount++;
                            // The display is capped at requiredPages; for example with 3 required,
                            // a fourth page still shows 3/3.
                            int displayReadCount = Math.min(readCount, requiredPages);
                            pageCountView.setText(displayReadCount + "/" + requiredPages);
                            lastPageTime = currentTime;
                            // The equality test fires this only on the page that reaches the
                            // target, not on later ones.
                            if (readCount == requiredPages) {
                                claimAfterCountdown();
                            }
                        }
                    }
                }
            } else {
                pageCountView.setVisibility(View.GONE);
            }
        }
        return super.onPageChanged(webView, url);
    }

    //页面数已达到，倒计时已结束则领取奖励
    public final void claimAfterCountdown() {
        // Claims here only if the countdown has reached zero; otherwise pendingRunnable claims
        // when it fires.
        if (taskType == 0) {
            if (remainingSeconds == 0) {
                claimReward();
            }
        } else if (remainingSeconds == 0) {
            claimPageReward();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Notifies the listener only for a completed task; otherwise it just shows a toast.
        if (taskCompleted == false) {
            ToastUtil.show("未达到任务要求哦~");
        } else {
            if (listener != null) {
                listener.onTaskComplete(taskId);
            }
        }
        if (handler != null) {
            // Stops a claim from being posted after the view is gone.
            handler.removeCallbacks(pendingRunnable);
            handler = null;
        }
        Disposer.dispose(countDownTimer);
    }
}
