package lib.common.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.base.application.BaseApp;

public class ClipboardUtil {

    /**
     * 复制纯文本到系统剪贴板，null 按空串处理
     */
    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager) BaseApp.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) return;
        manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }
}
