/*
 * Turns a push-notification Intent into a PushMsg and opens the main screen when the message has a
 * type. parseMsg prefers a JSON "data" extra. Without that extra, it builds the message from
 * separate type, title, content and timestamp extras. handleIntent chains the two steps, stopping
 * at the first null.
 */
package task.reward;

import android.content.Intent;

import lib.base.core.util.JsonUtil;
import lib.base.core.util.StringUtils;

import com.bravatro.zoulukanshijie.controller.MainActivity;
import com.bravatro.zoulukanshijie.controller.splash.Splash;
import com.bravatro.zoulukanshijie.support_tech.push.PushMsg;

public class PushIntentHandler {

    public static void handleIntent(Intent intent) {
        PushMsg result = parseMsg(intent);
        if (result == null) {
            return;
        }
        openMainIfValid(result);
    }

    public static void openMainIfValid(PushMsg msg) {
        if (msg == null) {
            return;
        }
        if (StringUtils.isEmpty(msg.type)) {
            return;
        }
        // Any non-empty type opens the main screen; the type's actual value is not examined.
        MainActivity.open(Splash.create(false));
    }

    public static PushMsg parseMsg(Intent intent) {
        String json = intent.getStringExtra("data");
        PushMsg result;
        if (StringUtils.isEmpty(json)) {
            result = new PushMsg();
            // On this path a type is required: an empty one makes parseMsg return null, which
            // handleIntent treats as nothing to do.
            result.type = intent.getStringExtra("type");
            if (StringUtils.isEmpty(result.type)) {
                return null;
            }
            result.title = intent.getStringExtra("title");
            result.content = intent.getStringExtra("content");
            result.timestamp = intent.getStringExtra("timestamp");
            // 获取到自定义数据
        } else {
            // The JSON path does no type check here; openMainIfValid drops a parsed message whose
            // type is empty. Malformed JSON makes Gson throw, and nothing here catches it.
            result = JsonUtil.getGson().fromJson(json, PushMsg.class);
        }
        return result;
    }
}
