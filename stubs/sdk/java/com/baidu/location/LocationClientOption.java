// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the options of a LocationClient.
package com.baidu.location;

/**
 * The stand-in client reads only openGps. It always reports one fix in the system's (WGS84)
 * coordinates, gives no address and converts nothing, so the other options change nothing.
 */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored here; with a span of 1000 ms or more the Baidu SDK keeps relocating, while this stub
     * reports once per start.
     */
    public void setScanSpan(int millis) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    /**
     * Whether the GPS provider's fix may be used.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int millis) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
