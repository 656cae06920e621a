package com.example.yingzi_flutter_kit.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; only both off gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
