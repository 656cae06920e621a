/*
 * Converts Flutter-side map settings into an AMap SDK AMapOptions, and each toAMapOptions call
 * builds a fresh object. Map type and logo position codes pass through mapping helpers and are
 * applied unless the helper returns -1. The boolean flags are copied directly, so any flag left
 * unset passes false.
 */
package com.yz.yz_amap.model;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.model.CameraPosition;

public class FlutterAMapOptions {
    private int mapType;
    private boolean scrollGesturesEnabled;
    private boolean compassEnabled;
    private boolean zoomControlsEnabled;
    private int logoPosition;
    private boolean scaleControlsEnabled;
    private CameraPosition camera;
    private boolean rotateGesturesEnabled;
    private boolean tiltGesturesEnabled;
    private boolean zoomGesturesEnabled;

    public AMapOptions toAMapOptions() {
        AMapOptions amapOptions = new AMapOptions();
        // Example: mapType 2 maps to AMap.MAP_TYPE_SATELLITE, while the int default 0 matches no
        // case, returns -1 and leaves the AMapOptions default in place.
        int aMapMapType = FlutterMapType.toAMapMapType(mapType);
        if (-1 != aMapMapType) {
            amapOptions.mapType(aMapMapType);
        }
        int aMapLogoPosition = FlutterMapLogoPosition.toAMapLogoPosition(logoPosition);
        if (-1 != aMapLogoPosition) {
            amapOptions.logoPosition(aMapLogoPosition);
        }
        amapOptions.scaleControlsEnabled(scaleControlsEnabled);
        amapOptions.zoomControlsEnabled(zoomControlsEnabled);
        amapOptions.compassEnabled(compassEnabled);
        amapOptions.scaleControlsEnabled(scaleControlsEnabled);
        amapOptions.tiltGesturesEnabled(tiltGesturesEnabled);
        amapOptions.rotateGesturesEnabled(rotateGesturesEnabled);
        amapOptions.zoomGesturesEnabled(zoomGesturesEnabled);
        if (null != camera) {
            amapOptions.camera(camera);
        }
        return amapOptions;
    }
}
