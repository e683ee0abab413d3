/*
 * Gson bean for the user behind an invite code, looked up by that code.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 邀请码对应的用户；两项都为空表示邀请码无效。
 */
public class VmMasterInfo extends BaseVm {
    public String nickName;
    public String photoUrl;
}
