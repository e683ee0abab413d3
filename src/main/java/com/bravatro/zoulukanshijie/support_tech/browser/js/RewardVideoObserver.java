/*
 * Handles the server result of the reward request started by RewardVideoTask. On an API error it
 * runs the base handling first and then replies "error" to the page. On success it opens a reward
 * bubble for the returned amount, and that bubble's callback replies "success".
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import app.presenter.BaseObserver;
import app.ad.overlay.RewardBubbleDialog;

import io.reactivex.disposables.CompositeDisposable;

import com.android.base.net.exception.ApiException;
import com.bravatro.zoulukanshijie.remote.model.VmResultInt;

public class RewardVideoObserver extends BaseObserver<VmResultInt> {

    final RewardVideoTask task;

    public RewardVideoObserver(RewardVideoTask task, CompositeDisposable disposables) {
        super(disposables);
        this.task = task;
    }

    @Override public void onApiError(ApiException e) {
        super.onApiError(e);
        task.callback.onCallBack("error");
    }

    @Override public void onSuccess(VmResultInt vm) {
        RewardBubbleDialog.create(task.fragment, vm.result, 3, "", new RewardVideoGrantCallback(this));
    }

}
