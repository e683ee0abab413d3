/*
 * Gson bean for the daily task list. Each CommonTaskBean carries the server fields plus a raw
 * extra JSON string, whose values are copied into the client-filled fields after parsing.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.ArrayList;

public class VmDailyTask extends BaseVm {

    public ArrayList<CommonTaskBean> taskList;

    /**
     * type: "2_1" 看视频，"2_2" 直接领取，"2_3" 分享朋友圈，"2_4" 冠军赛，"2_5" 分享微信，"3_1" 阅读/视频，
     * "3_2" 任务墙。state: 0 未完成，1 可领取，2 已完成。
     * <p>
     * extra is a JSON string {"countdown":ms,"target":n,"count":n,"inner":b,"jumpTimes":s}; the
     * adapter copies it into countTime, targetCount, videoCount, inner and jumpTimes, and sets
     * stayTime to 60.
     */
    public static class CommonTaskBean extends BaseVm {
        public int taskId;
        public String type;
        public int state;
        public String title;
        public String desc;
        public String h5Jump;
        public int rewardMin;
        public int rewardMax;
        /**
         * This is raw JSON text, not an object; it must be parsed before the client-filled fields
         * below hold anything.
         */
        public String extra;

        // 以下由客户端从 extra 填入
        public String jumpTimes;
        public int stayTime;
        public boolean inner;
        public int countTime;
        public int videoCount;
        public int targetCount;
    }
}
