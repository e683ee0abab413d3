/*
 * Generic envelope for server replies. isSuccess only compares code with 0, so a successful reply
 * may still carry a null result.
 */
package com.android.base.net;

/**
 * 服务端统一返回格式：{"code":0,"message":"ok","result":...}
 * <p>
 * code 0 means success; any other code is a refusal whose message can be shown to the user.
 */
public class BaseResponse<T> {
    public static final int SUCCESS = 0;

    public int code;
    public String message;
    public T result;

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
