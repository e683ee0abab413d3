/*
 * Plain data holder for one share entry: channel, share link and image link.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class Share extends BaseVm {
    public String channel;
    public String shareUrl;
    public String imgurl;

}
