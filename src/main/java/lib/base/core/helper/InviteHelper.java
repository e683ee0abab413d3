/*
 * Reads the first item of the primary clip as text and takes the first invite code from it with a
 * regex. Returns null when there is no clipboard text, no match, or when the code equals the
 * current user id.
 */
package lib.base.core.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.base.application.BaseApp;
import com.bravatro.zoulukanshijie.application.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邀请关系：分享出去的文字/链接带着邀请人的邀请码（即 userId），被邀请人复制后装好应用登录时从剪贴板取出。
 */
public class InviteHelper {
    // “邀请码：100001”、“邀请码100001” 或链接里的 inviteCode=100001
    private static final Pattern INVITE_CODE = Pattern.compile("(?:邀请码|inviteCode)\\s*[:：=]?\\s*(\\d{4,})");

    /** 剪贴板里的邀请人 id；没有邀请码或是自己的邀请码时为 null */
    public static String friendUserId() {
        String text = clipboardText();
        if (text == null) return null;
        Matcher matcher = INVITE_CODE.matcher(text);
        // find takes the first match anywhere in the text, and group 1 needs at least four digits;
        // for example "inviteCode=100001&x=1" yields 100001, while "inviteCode=123" does not
        // match.
        if (!matcher.find()) return null;
        String inviterId = matcher.group(1);
        // Comparing with App.userId() stops a user from being recorded as their own inviter.
        return inviterId.equals(App.userId()) ? null : inviterId;
    }

    private static String clipboardText() {
        try {
            ClipboardManager manager = (ClipboardManager) BaseApp.instance().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager == null || !manager.hasPrimaryClip()) return null;
            ClipData clip = manager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return null;
            // coerceToText also gives text for clip items that are not plain text.
            CharSequence text = clip.getItemAt(0).coerceToText(BaseApp.instance());
            return text == null ? null : text.toString();
        } catch (Exception e) {
            // 后台读剪贴板可能被系统拒绝
            return null;
        }
    }
}
