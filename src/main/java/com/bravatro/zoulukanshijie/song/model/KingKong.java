/*
 * Data bean of description, countdown, id, jump URL, icon, gold text and rank fields.
 */
package com.bravatro.zoulukanshijie.song.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class KingKong extends BaseVm {
    public String desc;
    public int countDown;
    public int id;
    public String jumpUrl;
    public String icon;
    public String gold;
    public int rank;
}
