package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmCheckVersion extends BaseVm {
    /**
     * -1 已是最新版本；0 可选更新，1 强制更新
     */
    public int force;
}
