package app.base.lib.net.error;

import android.text.TextUtils;

import com.android.base.net.BaseResponse;
import com.android.base.net.exception.ApiException;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import lib.base.core.util.JsonUtil;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 把任意异常转成 ApiException，code 与 ApiErrorHandler 的分支一致。
 */
public class ExceptionConverter {

    public static ApiException convert(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof HttpException) {
            return fromHttp((HttpException) e);
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new ApiException(ApiException.NO_NETWORK, "当前网络不可用，请检查网络连接", e);
        }
        // MalformedJsonException is an IOException, so the parse check comes before the IO one.
        if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof JSONException) {
            return new ApiException(ApiException.PARSE, "数据解析错误", e);
        }
        if (e instanceof IOException || e instanceof TimeoutException) {
            return new ApiException(ApiException.NETWORK, "网络错误，请稍后重试", e);
        }
        return new ApiException(ApiException.UNKNOWN, "未知错误", e);
    }

    /**
     * A refusal comes as HTTP 4xx with {"code":n,"message":s}. The body's code and message win; a
     * body that is missing or not JSON leaves the HTTP status as the code. HTTP 401 always stays
     * 401, so an unknown accessKey always reaches the re-login branch.
     */
    private static ApiException fromHttp(HttpException e) {
        int code = e.code();
        String message = null;
        try {
            Response<?> response = e.response();
            ResponseBody body = response == null ? null : response.errorBody();
            if (body != null) {
                BaseResponse<?> error = JsonUtil.getGson().fromJson(body.string(), BaseResponse.class);
                if (error != null) {
                    if (error.code != BaseResponse.SUCCESS && code != ApiException.UNAUTHORIZED) {
                        code = error.code;
                    }
                    message = error.message;
                }
            }
        } catch (Exception ignored) {
            // not JSON: keep the HTTP status
        }
        if (TextUtils.isEmpty(message)) {
            message = "服务器错误(" + e.code() + ")";
        }
        return new ApiException(code, message, e);
    }
}
