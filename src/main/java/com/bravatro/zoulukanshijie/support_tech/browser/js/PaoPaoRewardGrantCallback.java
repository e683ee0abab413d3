/*
 * Passed to the overlay as its constructor callback by PaoPaoRewardTask; when it fires, it sends
 * "success" to the page through the task's callback.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import lib.base.core.common.TipCallback;

/**
 * 奖励弹窗回调后通知页面成功
 */
public class PaoPaoRewardGrantCallback implements TipCallback {

    private final PaoPaoRewardTask task;

    public PaoPaoRewardGrantCallback(PaoPaoRewardTask task) {
        this.task = task;
    }

    @Override public void onTip() {
        task.callback.onCallBack("success");
    }
}
