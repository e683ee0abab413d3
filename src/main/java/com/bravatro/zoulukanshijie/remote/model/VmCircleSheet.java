/*
 * Gson bean for one showcase list entry, with the JSON shape given in the class comment;
 * createTime is epoch milliseconds held as a long.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 晒单列表的一项：谁在什么时候兑换了多少金币。
 * JSON: {"userId":s,"nickName":s,"photoUrl":s,"ticketId":s,"goldNum":n,"createTime":n(ms)}
 */
public class VmCircleSheet extends BaseVm {
    public String userId;
    public String nickName;
    public String photoUrl;
    public String ticketId;
    public int goldNum;
    public long createTime;
}
