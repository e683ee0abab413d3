package lib.common.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务放到主线程的消息队列里执行（在主线程调用时也是排队，稍后执行）。
 */
public class MainThreadRunner {

    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void post(RunnableTask task) {
        if (task != null) {
            handler.post(task);
        }
    }
}
