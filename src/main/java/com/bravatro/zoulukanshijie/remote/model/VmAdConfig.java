/*
 * Extends BaseVmAndRemember and holds the ad placements as a list of VmAdInfo named result.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVmAndRemember;

import java.util.List;

public class VmAdConfig extends BaseVmAndRemember {
    public List<VmAdInfo> result;
}
