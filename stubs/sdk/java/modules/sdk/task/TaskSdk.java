// Stand-in for the task-wall SDK (modules.sdk.task), which no registry serves: there is no task wall to open.
package modules.sdk.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import modules.adsdk.core.TaskManager;

public class TaskSdk {

    private static final TaskSdk INSTANCE = new TaskSdk();

    public static TaskSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Tells the user the task wall is not available. Without a context (the app passes null) it
     * uses the one the ad SDK was initialised with, if any.
     */
    public void open(Context context) {
        Context shown = context != null ? context : TaskManager.getInstance().getContext();
        if (shown != null) {
            Toast.makeText(shown, "任务墙暂不可用", Toast.LENGTH_SHORT).show();
        } else {
            Log.w("TaskSdk", "任务墙暂不可用");
        }
    }
}
