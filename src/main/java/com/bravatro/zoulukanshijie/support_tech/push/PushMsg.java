/*
 * Plain Keep bean that PushIntentHandler.parseMsg returns; every field, even timestamp, is a
 * String.
 */
package com.bravatro.zoulukanshijie.support_tech.push;

import com.android.base.proguard.Keep;

/**
 * 推送消息：{"type","title","content","timestamp"}，全是字符串。
 */
public class PushMsg implements Keep {
    public String type;
    public String title;
    public String content;
    public String timestamp;
}
