package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * bp/user/info。No caller reads it yet; the caller adds the fields it reads.
 */
public class VmUserInfo extends BaseVm {
}
