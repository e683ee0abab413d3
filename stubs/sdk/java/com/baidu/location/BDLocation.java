// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one location fix.
package com.baidu.location;

/**
 * Without a fix, latitude and longitude are Double.MIN_VALUE.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 61 GPS fix, 161 network fix, 62 no fix.
     */
    public int getLocType() {
        return locType;
    }
}
