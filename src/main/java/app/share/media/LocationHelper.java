/*
 * Shares one location client and the latest fix across the app through a lazily created singleton.
 * start() stops any running client, builds a new one, attaches the inner listener and then applies
 * options; configure() must come after that, because it needs client set. The first fix with a
 * valid latitude is written to the static latitude and longitude fields, ends the session with
 * stop() and is passed to every registered LocationListener. The static fields stay at 0.0 until a
 * fix arrives, and listeners stay registered until clearListeners() is called.
 */
package app.share.media;

import lib.base.core.util.LogUtil;
import lib.location.client.LocationCallback;
import lib.location.client.LocationService;

import com.android.base.application.BaseApp;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位助手
 */
public class LocationHelper {

    public LocationService client = null;
    public BaiduLocationListener listener = new BaiduLocationListener();
    public List<LocationListener> listeners = new ArrayList<>();

    public static double latitude;
    public static double longitude;

    public static LocationHelper instance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this nested holder on the first call to instance(), and the single
     * LocationHelper is created then.
     */
    public static class SingletonHolder {
        public static LocationHelper instance = new LocationHelper();
    }

    public interface LocationListener {
        void onGetLocation(double latitude, double longitude);
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Requires a non-null client; start() calls this only after creating one, inside its try
     * block.
     */
    public final void configure() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setWifiCacheTimeOut(300000);
        option.setEnableSimulateGps(false);

        client.setOption(option);
    }

    public static double readLatitude() {
        return latitude;
    }

    public static double readLongitude() {
        return longitude;
    }

    public void start() {
        try {
            // A new client is built on every start(), after the previous one is stopped; exceptions
            // are only printed, leaving client possibly null.
            stop();
            client = new LocationService(BaseApp.instance());
            client.registerListener(listener);

            configure();
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        try {
            if (listeners != null) {
                listeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    public class BaiduLocationListener extends LocationCallback {

        @Override
        public void onReceiveLocation(BDLocation location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            int type = location.getLocType();

            // A latitude equal to Double.MIN_VALUE counts as no fix; then only the code from getLocType()
            // is logged.
            if (latitude != Double.MIN_VALUE) {
                LocationHelper.latitude = latitude;
                LocationHelper.longitude = longitude;

                // Stopping here ends the session after the first valid fix. client is already null
                // when the listeners run, so a listener that wants a new fix has to call start()
                // again.
                stop();

                for (LocationListener listener : listeners) {
                    listener.onGetLocation(LocationHelper.latitude, LocationHelper.longitude);
                }

                LogUtil.debug("##== lbs baidu ", LocationHelper.latitude, LocationHelper.longitude, type);

            } else {
                LogUtil.error("定位失败, 错误码:", type);
            }
        }
    }
}
