/*
 * Whole response envelope with a boolean result; the caller must check code and message itself.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 完整的返回体，服务直接返回它，不经过 ResponseMapper：{"code":0,"message":"ok","result":...}
 */
public class VmResultBoolean extends BaseVm {
    public int code;
    public String message;
    public boolean result;
}
