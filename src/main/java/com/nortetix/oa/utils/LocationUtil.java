package com.nortetix.oa.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Builds the Baidu location client the location screens use.
 */
public class LocationUtil {
    // Milliseconds between repeated fixes while the client runs.
    private static final int SCAN_SPAN = 5000;

    /**
     * A client with GPS on, bd09ll coordinates and addresses requested, reporting to listener
     * every SCAN_SPAN ms once started. It is not started; callers call start() and stop().
     */
    public static LocationClient getLocationClient(Context context, BDLocationListener listener) {
        LocationClient client = new LocationClient(context);
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes arrive as bd09ll coordinates; anything that compares them with other coordinates
        // has to use the same type.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        // Fixes repeat every 5 s from start() until stop(), so a screen that stays open keeps
        // receiving callbacks.
        option.setScanSpan(SCAN_SPAN);
        client.setLocOption(option);
        return client;
    }
}
