/*
 * Takes the newest last-known fix of the enabled providers on the caller's thread, and calls
 * onReceiveLocationFail there at once when there is none. Otherwise it looks up the address on a
 * worker thread. On the main thread it then stores latitude, longitude and address in Variable and
 * calls onReceiveLocationSuccess with a newly constructed BDLocation.
 */
package com.zenbefen.android.library.baidumap.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;
import com.zenbefen.android.util.ThreadPoolUtil;

import java.util.List;
import java.util.Locale;

/**
 * The newest fix the device's location providers hold, with its address from the Geocoder.
 */
public class LocationUtil {

    public static void getLocation(final Context context, final CurrentLocationListener listener) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime: of a network fix from 10 s ago and a GPS
                // fix from 5 min ago, the network one wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Missing location permission is treated the same as having no fix.
            best = null;
        }
        if (best == null) {
            listener.onReceiveLocationFail();
            return;
        }
        final Location fix = best;
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    // Asks for at most one result, in Chinese; any failure leaves the address "".
                    List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                        address = found.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    // no address
                }
                final String result = address;
                // Posts to the main looper, so Variable is written and the listener runs on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Variable.LAT = String.valueOf(fix.getLatitude());
                        Variable.LNG = String.valueOf(fix.getLongitude());
                        Variable.LOCATION_ADDRESS = result;
                        listener.onReceiveLocationSuccess(new BDLocation());
                    }
                });
            }
        });
    }
}
