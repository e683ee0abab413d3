package task.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * App 按时段设的闹钟到点：让 RewardScheduler 排这个时段的奖励顺序。
 */
public class RewardAlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_SLOT = "slot";

    @Override
    public void onReceive(Context context, Intent intent) {
        RewardScheduler.getInstance().schedule(context, intent.getStringExtra(EXTRA_SLOT));
    }
}
