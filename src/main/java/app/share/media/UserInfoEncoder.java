package app.share.media;

import android.util.Base64;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.application.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 新闻接口的 base-key：当前用户 {"userId","accessKey"} 的 JSON 做 Base64（不换行）。这是协议要的编码，不是加密。
 */
public class UserInfoEncoder {

    public static String getEncodedUserInfo() {
        User user = App.user();
        JSONObject info = new JSONObject();
        try {
            info.put("userId", user.userId == null ? "" : user.userId);
            info.put("accessKey", user.accessKey == null ? "" : user.accessKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(info.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
