/*
 * Gson holder type whose nested VmLucky describes one scratch card by its index, type and num.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmLuckyIndex extends BaseVm {

    /**
     * 一张刮刮卡。type 1 红包，其它 金币；num 是这张卡的中奖门槛。
     */
    public static class VmLucky extends BaseVm {
        public int index;
        public int type;
        public int num;
    }
}
