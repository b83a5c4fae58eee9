package com.evvabex.libcore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvabex.libcore.ui.YTAppApplication;

import java.util.List;
import java.util.Locale;

/**
 * Network state and the city of the last known location.
 */
public class MNetTool {

    public static boolean isNetworkOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" (or the connection's type name), or "none" when offline.
     */
    public static String getCurrentNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase(Locale.ROOT);
    }

    /**
     * The city (or the closest named area) of the last known location; null when no location is
     * known or it cannot be named. Only the cached location is used, no fix is requested.
     */
    @SuppressLint("MissingPermission")
    public static String getAddressNameByLngAndLat(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address a = addresses.get(0);
            if (a.getLocality() != null) {
                return a.getLocality();
            }
            return a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea();
        } catch (Exception e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) YTAppApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
