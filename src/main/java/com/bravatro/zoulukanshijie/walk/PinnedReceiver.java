/*
 * Shows a short confirmation toast whenever it receives a broadcast. It ignores the intent's
 * content, so any delivered broadcast shows the toast.
 */
package com.bravatro.zoulukanshijie.walk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PinnedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "固定快捷方式成功", Toast.LENGTH_SHORT).show();
    }
}
