/*
 * Gson bean for the walk page state: step progress, saved gold with its bounds, and up to three
 * gold bubbles.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.ArrayList;
import java.util.List;

/**
 * 走路页数据（shua-world/walk/update/step）。
 * curSaveGold -1 表示今天的步步攒已领完；小于 minSaveGold 表示还不能领。goldRate 是多少步一金币。
 */
public class VmWalkMessage extends BaseVm {
    public String image;
    public int amount;
    public int curSteps;
    public int cardTarget;
    public int totalCards;
    public int curSaveGold;
    public int minSaveGold;
    public int maxSaveGold;
    public int totalSaveGold;
    public int goldRate;
    // 最多 3 个气泡
    public List<BubbleBean> paopao = new ArrayList<>();

    /**
     * 金币气泡；countdown 毫秒，0 表示可领取。
     */
    public static class BubbleBean extends BaseVm {
        public int id;
        public int gold;
        public int countdown;
    }
}
