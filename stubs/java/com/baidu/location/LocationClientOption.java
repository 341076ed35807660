/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), a location
 * device and cloud service that no registry here serves. It holds how LocationClient locates:
 * whether GPS is used, how often fixes repeat and whether an address is wanted. The coordinate
 * type is not applied (positions stay as the device reports them).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public LocationClientOption() {
    }

    /** Whether the GPS provider is asked as well as the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes; below 1000, the client reports one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether fixes carry an address (see BDLocation.getAddrStr). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Does nothing; positions are not converted. */
    public void setCoorType(String coorType) {
    }
}
