/*
 * Unchecked error that carries a numeric code alongside its message. Server codes and the local
 * network, parse and empty-result codes share the same int space.
 */
package com.android.base.net.exception;

/**
 * 接口异常：服务端返回的 code 和可展示的提示语，或网络层错误对应的 code。
 */
public class ApiException extends RuntimeException {
    /** 未知错误，不提示 */
    public static final int UNKNOWN = -1;
    /** 成功但没有 result，不提示 */
    public static final int EMPTY_RESULT = 1000;
    /** 网络错误（超时、读写失败） */
    public static final int NETWORK = 1001;
    /** 没有网络（连不上主机） */
    public static final int NO_NETWORK = 1002;
    /** 数据解析错误 */
    public static final int PARSE = 1003;
    /** accessKey 无效，需要重新登录 */
    public static final int UNAUTHORIZED = 401;

    private final int code;

    public ApiException(int code, String message) {
        this(code, message, null);
    }

    public ApiException(int code, String message, Throwable cause) {
        // A null message becomes the empty string, so getMessage and getDisplayMessage never
        // return null.
        super(message == null ? "" : message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
