/*
 * Handles the server result of the water video request started by WaterNotEnoughTask. An API error
 * runs the base handling and then replies "error". On success it opens a reward overlay for the
 * server's amount. The overlay's grant callback and reward listener both reply "success" through
 * the task's callback.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import app.presenter.BaseObserver;
import app.ad.overlay.RewardOverlayController;

import io.reactivex.disposables.CompositeDisposable;

import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;

public class WaterNotEnoughObserver extends BaseObserver<VmResultInt> {

    final WaterNotEnoughTask task;

    public WaterNotEnoughObserver(WaterNotEnoughTask task, CompositeDisposable disposables) {
        super(disposables);
        this.task = task;
    }

    @Override public void onApiError(ApiException e) {
        super.onApiError(e);
        task.callback.onCallBack("error");
    }

    @Override public void onSuccess(VmResultInt vm) {
        RewardOverlayController overlayController = RewardOverlayController.newInstance(task.fragment, vm.result, "气泡1", 1, new WaterNotEnoughGrantCallback(this));
        overlayController.withRewardListener(new WaterNotEnoughFinishCallback(this));
    }
}
