package app.presenter;

import com.android.base.net.exception.ApiException;

import lib.base.core.util.LogUtil;

/**
 * 只管发出请求（如预加载），不看结果；不挂在任何页面的 disposables 上，失败也不打扰用户，只记日志。
 */
public class AdObserver<T> extends BaseObserver<T> {

    public AdObserver() {
        super(null);
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onApiError(ApiException e) {
        LogUtil.error("AdObserver", e.getCode(), e.getDisplayMessage());
    }
}
