/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), a location device and
 * cloud service that no registry here serves. It is one position fix taken from the device's
 * android.location.LocationManager. The coordinates are the device's own (WGS84), not converted to
 * Baidu's coordinate systems. There is no reverse-geocoding service behind it, so the address,
 * when the client's option asks for one, is only the coordinates written as "latitude,longitude".
 */
package com.baidu.location;

import android.location.Location;

import java.util.Locale;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(Location location, boolean withAddress) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.addrStr = withAddress ? String.format(Locale.US, "%.6f,%.6f", latitude, longitude) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "latitude,longitude" if the client's option asked for an address, otherwise null. */
    public String getAddrStr() {
        return addrStr;
    }
}
