/*
 * One master and prentice record: both user ids, the prentice's name and image, status,
 * tributeValue, and create and update times as long values.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmApprenticeIndex extends BaseVm {

    public long createTime;
    public int masterId;
    public int prenticeId;
    public String prenticeImg;
    public String prenticeName;
    public int status;
    public int tributeValue;
    public long updateTime;

}
