/*
 * Application configuration bean persisted with remember(). get() returns a new object on every
 * call, so an edit to one returned instance is not seen elsewhere until remember() and another
 * get().
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVmAndRemember;

/**
 * 应用配置（shua-world/app/common），记在 Pref 里。
 * <p>
 * get() reads the remembered one each time, or gives a default instance when none was stored;
 * change a field and call remember() to keep it.
 */
public class VmConf extends BaseVmAndRemember {
    public int adSkipTimes;
    // dp
    public int multiAdDistance;
    public String invitePageDescription = "";
    // 显示"绑定邀请人"入口
    public boolean isShow;
    // 开屏广告超时，毫秒
    public long splashAdTimeOut = 5000;
    public boolean marketReview;
    // 游戏页加载线上地址
    public boolean remote;
    // 已领过新人红包
    public boolean newUser;
    public boolean isPartner;
    public String friendDescription = "";
    public boolean ttDrawAdClickChance;
    public String realNameAuthentication = "";

    public static VmConf get() {
        VmConf conf = recall(VmConf.class);
        return conf != null ? conf : new VmConf();
    }
}
