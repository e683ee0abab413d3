/*
 * Holds a single accessKey string in a BaseVm model.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmAccessKey extends BaseVm {

    public String accessKey;

}
