/*
 * Two int values for a bubble: a countdown and a reward amount.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmBubbleGold extends BaseVm {
    /**
     * 冷却时间
     */
    public int countdown;
    /**
     * 奖励
     */
    public int reward;
}
