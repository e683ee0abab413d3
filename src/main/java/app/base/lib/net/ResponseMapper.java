package app.base.lib.net;

import com.android.base.net.BaseResponse;
import com.android.base.net.exception.ApiException;

import io.reactivex.functions.Function;

/**
 * 解包 BaseResponse：code 0 返回 result，其它 code 抛出 ApiException(code, message)。
 * <p>
 * RxJava does not carry null, so a success with no result becomes ApiException(1000), which
 * ApiErrorHandler shows nothing for. The server should send {} or [] instead of null.
 */
public class ResponseMapper<T> implements Function<BaseResponse<T>, T> {

    @Override
    public T apply(BaseResponse<T> response) {
        if (!response.isSuccess()) {
            throw new ApiException(response.code, response.message);
        }
        if (response.result == null) {
            throw new ApiException(ApiException.EMPTY_RESULT, "暂无数据");
        }
        return response.result;
    }
}
