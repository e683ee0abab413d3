package app.share.media;

import android.os.CountDownTimer;

public class Disposer {

    /**
     * 取消倒计时，null 时什么也不做
     */
    public static void dispose(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
