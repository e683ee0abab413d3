/*
 * Task list model: a restriction flag, a TaskCash summary and a list of TaskListBean entries, with
 * each nested type also extending BaseVm.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.ArrayList;

public class VmBusinessList extends BaseVm {

    public boolean isRestricted;
    public TaskCash taskCash;
    public ArrayList<TaskListBean> taskList;

    /**
     * Nested cash summary with a bag count, a target and a float exRate.
     */
    public static class TaskCash extends BaseVm{

        public int bagCount;
        public int target;
        public float exRate;
    }

    /**
     * One task entry carrying ids, text, h5 link fields, state, paired count and target fields,
     * and a reward span in rewardMin and rewardMax.
     */
    public static class TaskListBean extends BaseVm{

        public int taskId;
        public int priority;
        public String title;
        public String type;
        public String desc;
        public int h5;

        public String h5Jump;
        public String h5Hint;
        public String h5ActionText;
        public String h5Icon;
        public String jumpTimes;
        public int time;
        public int count;
        public int target;
        public int state;
        public boolean inner;
        public int rewardMin;
        public int rewardMax;
        public boolean luck;
        public String extra;
        public int taskTimes;
        public int comTask;
    }
}
