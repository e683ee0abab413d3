/*
 * Gson bean for the profile header; cash is a long in ten-thousandths of a yuan, so 25000 shows as
 * 2.5 yuan.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * bp/user/info：“我的”页头部显示的几项；App 从这里取 userId。
 */
public class VmUserInfo extends BaseVm {
    public String userId;
    public String nickName;
    public String photoUrl;
    // 金币
    public int goldAmount;
    // 今日金币
    public int todayAmount;
    // 余额，单位 1/10000 元
    public long cash;
}
