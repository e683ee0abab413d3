/*
 * One home activity entry with icon, description, url, content and a needLogin flag.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class HomeAct extends BaseVm {
    public String icon;
    public String desc;
    public String url;
    public boolean needLogin;//true，需要登录才能打开，false，无须登录也能打开
    public String content;
}
