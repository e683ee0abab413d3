/*
 * Gson bean for one day's contribution; amounts are longs, so 12345 means 1.2345 yuan.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 每日贡献。createTime 毫秒；金额单位 1/10000 元。
 */
public class VmIncomeItem extends BaseVm {
    public long createTime;
    public long prenticeMoney;
    public long discipleMoney;
    public long partnerMoney;
    public long total;
}
