/*
 * Ad callback for goto_reward_video. When the ad shows, it preloads the next ad and requests the
 * reward from RewardApi. The result goes to RewardVideoObserver, which gets the fragment's
 * disposables so the request is tied to that page.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import app.remote.api.RewardApi;
import lib.base.core.callback.JsCallback;
import ad.callback.SingleCallback;
import ad.config.AdPreloader;

import com.android.base.controller.BaseFragment;

public class RewardVideoTask extends SingleCallback {

    final BaseFragment fragment;
    final JsCallback callback;

    public RewardVideoTask(JsBridgeData data, BaseFragment fragment, JsCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onShow() {
        AdPreloader.preload();
        RewardApi.getInstance().joinActivity().subscribe(new RewardVideoObserver(this, fragment.disposables));
    }
}
