/*
 * Account summary with user id, nickname, photo url, gold totals, hashRate and dec; goldAmount is
 * an int while todayAmount is a long.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmAccount extends BaseVm {

    public String userId;
    /**
     * 金币
     */
    public int goldAmount;
    /**
     * 今日金币
     */
    public long todayAmount;
    public String nickName;
    public long hashRate;
    public long dec;
    public String photoUrl;
}
