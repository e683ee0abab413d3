/*
 * Describes one ad placement: a type, a placement name and id, and a channel number. The static
 * strings are the placement names, and the int constants number the channels.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class VmAdInfo extends BaseVm {

    //广告位名称
    public static final String PN_SPLASH = "splash";
    public static final String PN_DEFAULT_SPLASH = "defaultSplash";
    public static final String PN_DEFAULT_SPLASH2 = "defaultSplash2";
    public static final String PN_DOUBLE = "double";
    public static final String PN_FIXED = "fixed";
    public static final String PN_EXCHANGE = "exchange";
    public static final String PN_DEFAULT_IMAGE = "defaultImage";
    public static final String PN_DEFAULT_VIDEO = "defaultVideo";
    public static final String PN_VIDEO_TASK = "videoTask";
    public static final String PN_VIDEO_LUCKY = "scratchCard";
    public static final String PN_VIDEO_LUCKY2 = "scratchCard2";
    public static final String PN_POPUP = "popup";

    public int type;
    public String posName;
    public String posId;
    //1: 头条 2：广点通 3: 百度
    public int channel;

    public static final int CHANNEL_TT = 1;
    public static final int CHANNEL_GDT = 2;
    /**
     * CHANNEL_GDT + 1 evaluates to 3 and CHANNEL_GDT + 2 evaluates to 4, so the four channel
     * constants are 1, 2, 3 and 4, and the value stored in channel is compared against these
     * numbers. Changing CHANNEL_GDT shifts the last two constants as well.
     */
    public static final int CHANNEL_BAIDU = CHANNEL_GDT + 1;
    public static final int CHANNEL_API = CHANNEL_GDT + 2;

}
