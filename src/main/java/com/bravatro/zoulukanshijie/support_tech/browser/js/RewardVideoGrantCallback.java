/*
 * Callback of the reward bubble that RewardVideoObserver opens; it answers "success" through the
 * JsCallback of the observer's task.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import lib.base.core.common.TipCallback;

/**
 * 奖励弹窗回调后通知页面成功
 */
public class RewardVideoGrantCallback implements TipCallback {

    private final RewardVideoObserver observer;

    public RewardVideoGrantCallback(RewardVideoObserver observer) {
        this.observer = observer;
    }

    @Override public void onTip() {
        observer.task.callback.onCallBack("success");
    }
}
