/*
 * Holds a count of apprentices and a list of VmApprenticeIndex records in friendList.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.ArrayList;

public class VmApprentice extends BaseVm {

    public int apprenCount;
    public ArrayList<VmApprenticeIndex> friendList;

}
