package app.share.media;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线，全部走 EventBus.getDefault()
 */
public class EventDispatcher {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Asks Home to switch to the ME tab.
     */
    public static void postOpenMe() {
        post("openMe");
    }

    /**
     * Asks Home to switch to the task tab.
     */
    public static void postOpenTask() {
        post("openTask");
    }

    public static void postLoginSuccess() {
        post("login_sucess");
    }
}
