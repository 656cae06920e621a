/*
 * Copies an AMapLocation's error code and info, coordinates, accuracy, address and time into the
 * private fields of a plain object that only fromAMapLocation fills. It has no getters, so only
 * serialization that reads fields directly sees the values.
 */
package com.yz.yz_amap.model;

import com.amap.api.location.AMapLocation;

/**
 * A location fix as it goes to Flutter in JSON.
 */
public class FlutterLocation {
    private int errorCode;
    private String errorInfo;
    private double latitude;
    private double longitude;
    private float accuracy;
    private String address;
    private long time;

    /** A null fix gives null. */
    public static FlutterLocation fromAMapLocation(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return null;
        }
        // Fields are copied even when errorCode reports a failure, so Flutter gets the error
        // together with whatever coordinates came with it.
        FlutterLocation flutterLocation = new FlutterLocation();
        flutterLocation.errorCode = aMapLocation.getErrorCode();
        flutterLocation.errorInfo = aMapLocation.getErrorInfo();
        flutterLocation.latitude = aMapLocation.getLatitude();
        flutterLocation.longitude = aMapLocation.getLongitude();
        flutterLocation.accuracy = aMapLocation.getAccuracy();
        flutterLocation.address = aMapLocation.getAddress();
        flutterLocation.time = aMapLocation.getTime();
        return flutterLocation;
    }
}
