/*
 * Constructor callback of the overlay that WaterNotEnoughObserver opens; when it fires, it answers
 * "success" through the JsCallback of the observer's task.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import lib.base.core.common.TipCallback;

/**
 * 奖励弹窗回调后通知页面成功
 */
public class WaterNotEnoughGrantCallback implements TipCallback {

    private final WaterNotEnoughObserver observer;

    public WaterNotEnoughGrantCallback(WaterNotEnoughObserver observer) {
        this.observer = observer;
    }

    @Override public void onTip() {
        observer.task.callback.onCallBack("success");
    }
}
