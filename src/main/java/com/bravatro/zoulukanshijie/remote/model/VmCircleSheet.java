package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 晒单列表的一项。No page reads it yet; the page that shows the list adds the fields it reads.
 */
public class VmCircleSheet extends BaseVm {
}
