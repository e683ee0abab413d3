/*
 * Gson bean wrapping the list of VmCreditInfo credit records.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.List;

public class VmRateInfo extends BaseVm {
    public List<VmCreditInfo> rateList;
}
