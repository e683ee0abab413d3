/*
 * Ad callback for the bubble reward video. Once the ad shows, it preloads the next ad and opens a
 * reward overlay for gold. The overlay has a grant callback and a reward listener, and both reply
 * "success" to the page. The JsBridgeData constructor argument is not kept.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import lib.base.core.callback.JsCallback;
import app.ad.overlay.RewardOverlayController;
import ad.callback.SingleCallback;
import ad.config.AdPreloader;

import com.android.base.controller.BaseFragment;

public class PaoPaoRewardTask extends SingleCallback {

    final BaseFragment fragment;
    final String gold;
    final JsCallback callback;

    public PaoPaoRewardTask(JsBridgeData data, BaseFragment fragment, String gold, JsCallback callback) {
        this.fragment = fragment;
        this.gold = gold;
        this.callback = callback;
    }

    @Override public void onShow() {
        AdPreloader.preload();
        // gold must be a numeric string. It is parsed only here, so a bad value fails after the ad
        // has already shown.
        RewardOverlayController.newInstance(fragment, Integer.parseInt(gold), "激励视频", 1, new PaoPaoRewardGrantCallback(this))
                .withRewardListener(new PaoPaoRewardFinishCallback(this));
    }
}
