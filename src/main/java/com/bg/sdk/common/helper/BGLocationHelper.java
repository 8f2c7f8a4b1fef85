/*
 * Singleton that reads the device location through LocationManager and copies each fix into
 * BGParamsHelper's extend params, so later requests carry it. start picks a provider, reports the
 * last known fix and can turn on periodic updates. update is fed activity start and stop counts
 * and pauses or resumes listening. stop ends updates until start is called again. Two flags keep
 * intent apart from state: updating says updates are wanted, listening says a listener is
 * registered right now.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Device location (when permitted) kept in the extend params "latitude"/"longitude".
 * Updates run only while some activity of the app is started.
 */
public class BGLocationHelper {
    private static BGLocationHelper instance;
    /**
     * Set only by start when a location permission is granted; listen does nothing while it is
     * null.
     */
    private LocationManager locationManager;
    private String provider;
    private boolean updating;
    private boolean listening;
    /**
     * Net count from update(); start registers updates at once whatever this count is, and the
     * count only matters on later update calls.
     */
    private int startedActivities;

    /**
     * Every new fix is saved to the extend params; the status and provider callbacks do nothing.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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

    public static synchronized BGLocationHelper getInstance() {
        if (instance == null) {
            instance = new BGLocationHelper();
        }
        return instance;
    }

    public void start(Context context, BGSDKListener listener) {
        start(context, false, listener);
    }

    /**
     * Saves the last fix and, unless lastFixOnly, keeps updates running. The listener (may be
     * null) always gets the fix ("latitude", "longitude"), or null data when there is none.
     */
    public void start(Context context, boolean lastFixOnly, BGSDKListener listener) {
        Map<String, Object> data = null;
        // Either the fine or the coarse permission is enough; without both, no manager is set and
        // the listener gets null data.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is used when it is enabled; otherwise GPS is chosen whether or
            // not it is on.
            provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                data = saveLocation(location);
            }
            if (!lastFixOnly) {
                updating = true;
                listen();
            }
        } else {
            BGLog.e("no location permission");
        }
        if (listener != null) {
            // The code is "200" only when a last known fix existed; updates started here never
            // call this listener later.
            listener.onFinish(data, data == null ? "-1" : "200");
        }
    }

    public void stop() {
        updating = false;
        unlisten();
    }

    /**
     * +1 when an activity starts, -1 when one stops: updates pause while the app is in the
     * background.
     */
    public void update(int count) {
        // Two starts and one stop give 1, so listening goes on; after the second stop the count is
        // 0 and the listener is removed. A negative count also stops listening.
        startedActivities += count;
        if (startedActivities <= 0) {
            unlisten();
        } else if (updating) {
            listen();
        }
    }

    private void listen() {
        // The listening flag prevents a second registration of the same listener.
        if (listening || locationManager == null) {
            return;
        }
        try {
            // Asks for a fix at most every 60 s and only after a 100 m move, delivered on the main
            // looper so callbacks run on the main thread.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 100, locationListener, Looper.getMainLooper());
            listening = true;
        } catch (SecurityException e) {
            BGLog.e(e.toString());
        }
    }

    private void unlisten() {
        if (listening) {
            locationManager.removeUpdates(locationListener);
            listening = false;
        }
    }

    /**
     * The extend params store strings, while the map returned to the listener keeps doubles.
     */
    private Map<String, Object> saveLocation(Location location) {
        BGParamsHelper.addExtendParams("latitude", String.valueOf(location.getLatitude()));
        BGParamsHelper.addExtendParams("longitude", String.valueOf(location.getLongitude()));
        Map<String, Object> data = new HashMap<>();
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        return data;
    }
}
