package lib.location.client;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位 LocationClient 的薄封装：设置参数、注册回调、开始和停止。
 */
public class LocationService {

    public LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void setOption(LocationClientOption option) {
        if (option != null) {
            client.setLocOption(option);
        }
    }

    public void registerListener(LocationCallback callback) {
        if (callback != null) {
            client.registerLocationListener(callback);
        }
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
