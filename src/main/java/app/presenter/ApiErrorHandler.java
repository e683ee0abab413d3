/*
 * Maps an ApiException's code to a user-facing reaction (nothing, a broadcast event, or a toast)
 * and reports whether the code was one it recognises.
 */
package app.presenter;

import app.share.media.EventDispatcher;
import lib.base.core.util.ToastUtil;

import com.android.base.net.exception.ApiException;

public class ApiErrorHandler {

    /**
     * Returns true for every listed code, including the silent UNKNOWN and EMPTY_RESULT cases.
     * Only the default branch returns false, after showing a toast with the exception's own
     * display message.
     */
    public static boolean handleError(ApiException e) {
        boolean handled = true;
        switch (e.getCode()) {

            case ApiException.UNKNOWN:
            case ApiException.EMPTY_RESULT:
                break;

            case ApiException.UNAUTHORIZED:
                EventDispatcher.post("OTHER_DEVICE_LOGIN");
                break;

            case ApiException.NETWORK:
            case ApiException.PARSE:
                ToastUtil.show("网络错误，请稍后重试");
                break;

            case ApiException.NO_NETWORK:
                ToastUtil.show("当前网络不可用，请检查网络连接");
                break;

            default:
                ToastUtil.show(e.getDisplayMessage());
                handled = false;
        }

        return handled;
    }
}
