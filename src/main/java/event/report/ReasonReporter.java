/*
 * Offers gold, share and user shortcuts that feed one report method, which builds a JSON object
 * holding only the reason.
 */
package event.report;

import com.google.gson.JsonObject;

/**
 * 原因上报
 */
public class ReasonReporter {

    public static void report(String reportType, String value, String reason) {
        // 仅构建请求体，未发送
        JsonObject json = new JsonObject();
        json.addProperty("reason", reason);
    }

    /**
     * Each shortcut fixes the report type and passes the id as the value.
     */
    public static void reportGold(String id, String reason) {
        report("gold", id, reason);
    }

    public static void reportShare(String id, String reason) {
        report("share", id, reason);
    }

    public static void reportUser(String id, String reason) {
        report("user", id, reason);
    }
}
