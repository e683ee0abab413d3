/*
 * Account model whose user data sits in the nested UserDataBean.
 */
package com.bravatro.zoulukanshijie.song.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmAccountInfo extends BaseVm {

    public UserDataBean userData;

    /**
     * Gold totals, profile fields and flags for restriction, anonymity and whether to show the
     * invite entry.
     */
    public static class UserDataBean extends BaseVm{
        public int goldAmount;
        public String nickName;
        public String userId;
        public int todayAmount;
        public String qQCode;
        public String photoUrl;
        public boolean isRestricted;
        public boolean anonymousUser;
        public boolean showInvite;
    }
}
