/*
 * Ad callback for the waterNotEnough action. When the ad shows, it preloads the next ad and asks
 * FriendApi for the water reward. The result goes to WaterNotEnoughObserver together with the
 * fragment's disposables. The JsBridgeData constructor argument is not kept.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import app.remote.api.FriendApi;
import lib.base.core.callback.JsCallback;
import ad.callback.SingleCallback;
import ad.config.AdPreloader;

import com.android.base.controller.BaseFragment;

public class WaterNotEnoughTask extends SingleCallback {

    final BaseFragment fragment;
    final JsCallback callback;



    public WaterNotEnoughTask(JsBridgeData data, BaseFragment fragment, JsCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onShow() {
        AdPreloader.preload();
        FriendApi.getInstance().getWaterVideo().subscribe(new WaterNotEnoughObserver(this, fragment.disposables));
    }
}
