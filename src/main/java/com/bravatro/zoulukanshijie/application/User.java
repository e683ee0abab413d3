/*
 * Holds the current user's id, WeChat code and access key, persisted through BaseVmAndRemember.
 * anonymous starts true and is recomputed by withWxCode. The with-setters return this, so they can
 * be chained before remember().
 */
package com.bravatro.zoulukanshijie.application;

import android.text.TextUtils;

import com.bravatro.zoulukanshijie.model.BaseVmAndRemember;

/**
 * 当前用户。accessKey 放进每个请求的头（CommonParams）。
 * <p>
 * A user is anonymous until a WeChat code is attached: register() gives an anonymous account,
 * loginByWechat a WeChat one. load() returns the remembered user or a new empty one, never null.
 */
public class User extends BaseVmAndRemember {
    public String userId;
    public String wxCode;
    public String accessKey;
    public boolean anonymous = true;

    public static User load() {
        User user = recall(User.class);
        return user != null ? user : new User();
    }

    public String getUserId() {
        return userId;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public User withWxCode(String wxCode) {
        this.wxCode = wxCode;
        // An empty or null code makes the user anonymous again, so anonymity always follows the
        // last code set.
        this.anonymous = TextUtils.isEmpty(wxCode);
        return this;
    }

    public User withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }
}
