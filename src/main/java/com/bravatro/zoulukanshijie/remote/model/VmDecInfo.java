/*
 * Gson bean for the deduction total and its records, each one a VmCreditInfo.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.List;

public class VmDecInfo extends BaseVm {
    // 按 1/100 显示
    public int decCount;
    public List<VmCreditInfo> decList;
}
