/*
 * Holds direct and indirect partner lists, both typed as ArrayList of Object.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.ArrayList;

public class VmAllPartner extends BaseVm {

    public ArrayList<Object> directPartner;
    
    public ArrayList<Object> inDirectPartner;
}
