/*
 * Gson bean for a scratch result: whether it won, and the amount.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmLuckyInfo extends BaseVm {
    public boolean lucky;
    public int amount;
}
