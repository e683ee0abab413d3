package lib.location.client;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * LocationService 的定位结果回调
 */
public abstract class LocationCallback extends BDAbstractLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
