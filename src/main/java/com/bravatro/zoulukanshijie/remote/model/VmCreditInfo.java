/*
 * Gson bean for one credit or deduction record, listed by VmRateInfo and VmDecInfo.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 算力或扣减明细的一条。createTime 毫秒；amount 扣减明细里按 1/100 显示。
 */
public class VmCreditInfo extends BaseVm {
    public long createTime;
    public String description;
    public int amount;
}
