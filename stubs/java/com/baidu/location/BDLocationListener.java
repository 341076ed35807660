/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), a location device
 * and cloud service that no registry here serves. LocationClient calls it on the main thread with
 * each position fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
