/*
 * Holds a list of Share entries in a single field named invite.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

import java.util.List;

public class InviteMode extends BaseVm {

    public List<Share> invite;

}
