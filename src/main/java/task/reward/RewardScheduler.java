/*
 * Singleton that, for a named daily time slot, fills a queue with the numbers 1 to 4 in an order
 * specific to that slot. It also records the context it was called with and the app name read from
 * it. Each schedule call clears the queue before refilling it, so the queue reflects only the
 * latest slot.
 */
package task.reward;

import android.content.Context;

import com.bravatro.zoulukanshijie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardScheduler {

    /**
     * Four reward labels, held in a shared public array.
     */
    public static String[] rewardNames = {"神秘奖励", "随机奖励", "阶段奖励", "步数奖励"};

    public static class InstanceHolder {
        public static final RewardScheduler INSTANCE = new RewardScheduler();
    }

    public static RewardScheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Context context;

    /**
     * After a known slot it holds each of 1 to 4 exactly once, which matches the initial capacity
     * of 4.
     */
    public List<Integer> rewardQueue;


    public int stepTarget;
    public String appName;

    public RewardScheduler() {
        new HashMap<>();
        rewardQueue = new ArrayList<>(4);
    }

    public final void reset() {
        updateStepCount();
    }

    /**
     * slot must be one of the five HH:mm slots below. Any other value leaves the queue empty and
     * skips reset.
     */
    public void schedule(Context context, String slot) {
        this.context = context;

        // Read before the queue is cleared, so a null context throws NullPointerException and
        // leaves the previous queue intact.
        this.appName = context.getString(R.string.app_name);
        rewardQueue.clear();
        // Switching on a null slot throws NullPointerException after the queue is already cleared.
        // For example, 08:00 and 12:30 both give 3,2,1,4; 09:50 gives 1,2,3,4; 18:00 gives
        // 2,1,3,4; and 20:30 gives 4,2,1,3.
        switch (slot) {
            case "08:00":
                rewardQueue.add(3);
                rewardQueue.add(2);
                rewardQueue.add(1);
                rewardQueue.add(4);
                reset();
                break;
            case "09:50":
                rewardQueue.add(1);
                rewardQueue.add(2);
                rewardQueue.add(3);
                rewardQueue.add(4);
                reset();
                break;
            case "12:30":
                rewardQueue.add(3);
                rewardQueue.add(2);
                rewardQueue.add(1);
                rewardQueue.add(4);
                reset();
                break;
            case "18:00":
                rewardQueue.add(2);
                rewardQueue.add(1);
                rewardQueue.add(3);
                rewardQueue.add(4);
                reset();
                break;
            case "20:30":
                rewardQueue.add(4);
                rewardQueue.add(2);
                rewardQueue.add(1);
                rewardQueue.add(3);
                reset();
                break;
        }
    }

    public final void updateStepCount() {
        int oldCount = stepTarget;
    }
}
