// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: receives the fixes of a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /**
     * Called on the main thread.
     */
    public abstract void onReceiveLocation(BDLocation location);
}
