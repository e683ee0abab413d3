// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: reports the system's last known location.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports one fix to the listeners on the main thread: the newest last known location of
 * the providers of android.location.LocationManager (without GPS unless the option's
 * openGps is set), or a BDLocation with no fix when there is none or no location permission.
 * stop() drops a report not yet made.
 */
public class LocationClient {

    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_NONE = 62;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }

    private void report() {
        BDLocation location = lastKnownLocation();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * Unlike the Baidu SDK, which locates afresh from GPS, Wi-Fi and cell data, this stub only
     * reads fixes the system has already cached.
     */
    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
                } catch (SecurityException e) {
                    // no location permission: no fix from this provider
                }
            }
        }
        if (best == null) return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, TYPE_NONE);
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        return new BDLocation(best.getLatitude(), best.getLongitude(), type);
    }
}
