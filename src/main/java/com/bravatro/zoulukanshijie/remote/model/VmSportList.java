/*
 * Gson bean for one exercise-guide list row, with every field kept as a string.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

/**
 * 运动指南列表的一项；id 也用作观看人数的 Pref 键。
 */
public class VmSportList extends BaseVm {
    public String id;
    public String time;
    public String title;
    public String picture;
}
