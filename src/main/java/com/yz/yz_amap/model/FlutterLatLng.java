package com.yz.yz_amap.model;

import com.amap.api.maps.model.LatLng;

/**
 * A position as Flutter sends it: JSON with latitude and longitude.
 */
public class FlutterLatLng {
    /**
     * Field names are the JSON keys Flutter uses.
     */
    private double latitude;
    private double longitude;

    public FlutterLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds the AMap type for map calls.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
