// Stand-in for ByteDance AppLog (com.bytedance.embedapplog), which no registry serves: logs to logcat and sends nothing.
package com.bytedance.embedapplog;

import android.util.Log;

public class AppLog {

    /**
     * null forgets the user (logout).
     */
    public static void setUserUniqueID(String id) {
        // This stub only logs; ByteDance AppLog attaches this id to the events it uploads.
        Log.i("AppLog", "user unique id: " + id);
    }
}
