/*
 * Gson bean for the invite page counts and the nested Master, the user's inviter; callers must
 * null-check Master.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmInvitePage extends BaseVm {
    public int validPrenticeNum;
    public int validDiscipleNum;
    // 没有师傅时为 null
    public Master myMaster;

    public static class Master extends BaseVm {
        public String masterName;
        public int currentGrade;
        public String masterImg;
    }
}
