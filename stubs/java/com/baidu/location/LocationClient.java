/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a location device and
 * cloud service that no registry here serves. It reports the device's position from
 * android.location.LocationManager (so a Robolectric test sets it through ShadowLocationManager):
 * on start() it reports the last known position (GPS first when the option opens GPS, then the
 * network provider) and then each new position those providers deliver. With a scan span under
 * 1000 ms only the first fix is reported per start(). Fixes reach the listeners on the main
 * thread. No position at all means no callback, and a missing location permission counts as no
 * position.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean reported;
    private boolean listening;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts locating; the first fix (the last known position, if any) is posted to the main thread. */
    public void start() {
        started = true;
        reported = false;
        listen();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportLastKnown();
            }
        });
    }

    /** Stops locating; no callback comes after this. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        unlisten();
    }

    private boolean repeats() {
        return option.scanSpan >= 1000;
    }

    private String[] providers() {
        return option.openGps
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void listen() {
        LocationManager lm = manager();
        for (String provider : providers()) {
            try {
                lm.requestLocationUpdates(provider, Math.max(0, option.scanSpan), 0f, deviceListener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: this provider gives nothing.
            }
        }
    }

    private void unlisten() {
        if (!listening) {
            return;
        }
        listening = false;
        manager().removeUpdates(deviceListener);
    }

    private void reportLastKnown() {
        LocationManager lm = manager();
        for (String provider : providers()) {
            Location last = null;
            try {
                last = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider.
            }
            if (last != null) {
                report(last);
                return;
            }
        }
    }

    private void report(Location location) {
        if (!started || (reported && !repeats())) {
            return;
        }
        reported = true;
        if (!repeats()) {
            unlisten();
        }
        BDLocation fix = new BDLocation(location, option.needAddress);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(fix);
        }
    }
}
