package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 运动指南详情。No page reads it yet; the page that shows it adds the fields it reads.
 */
public class VmSportDetail extends BaseVm {
}
