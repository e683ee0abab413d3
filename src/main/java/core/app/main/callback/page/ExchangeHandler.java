/*
 * Handles the reply to an exchange request: a successful response shows a toast and reloads the
 * page's tickets, and anything else shows the server's message or a fallback text.
 */
package core.app.main.callback.page;

import android.text.TextUtils;

import app.presenter.BaseObserver;
import lib.base.core.util.ToastUtil;

import com.android.base.net.BaseResponse;
import com.bravatro.zoulukanshijie.controller.page.ComputeAbilityPage;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 算力兑换的结果：成功提示并刷新兑换券，服务端拒绝时提示它的原因。网络等错误由 BaseObserver 提示。
 */
public class ExchangeHandler extends BaseObserver<BaseResponse> {

    public ComputeAbilityPage page;

    public ExchangeHandler(ComputeAbilityPage page, CompositeDisposable disposables) {
        super(disposables);
        this.page = page;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        if (response != null && response.isSuccess()) {
            ToastUtil.show("兑换成功");
            // Reloads only while the page is still attached, because the reply can arrive after
            // the user has left it.
            if (page != null && page.isAdded()) {
                page.loadTickets();
            }
        } else {
            // A null response or an empty message falls back to the generic failure text.
            String message = response == null ? null : response.message;
            ToastUtil.show(TextUtils.isEmpty(message) ? "兑换失败，请稍后重试" : message);
        }
    }
}
