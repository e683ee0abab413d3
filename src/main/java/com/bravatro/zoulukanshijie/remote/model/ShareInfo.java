/*
 * Data for a share page: the user's nickname, id and avatar, plus share link, QR code and
 * background image strings.
 */
package com.bravatro.zoulukanshijie.remote.model;

import com.bravatro.zoulukanshijie.model.BaseVm;

public class ShareInfo extends BaseVm {
    public String nickName;
    public String userId;
    /**
     * 用户头像
     */
    public String userHeadImg;
    public String shareH5;
    public String shareQrCode;
    public String bgimage;
}
