package com.yz.yz_amap.model;

import com.amap.api.maps.AMapOptions;

/**
 * Translates the Flutter zoom-button position codes into the values passed to
 * UiSettings.setZoomPosition.
 */
public class FlutterAMapZoomPosition {

    public static final int ZOOM_POSITION_RIGHT_BOTTOM = 2;
    public static final int ZOOM_POSITION_RIGHT_CENTER = 1;

    /** Maps the Flutter zoom position to the AMap value, or -1 if unknown. */
    public static int toAMapZoomPosition(int zoomPosition) {
        // The Flutter codes equal the AMap values (2 stays 2, 1 stays 1); any other input returns
        // -1 so callers can skip it.
        if (zoomPosition == ZOOM_POSITION_RIGHT_BOTTOM) {
            return AMapOptions.ZOOM_POSITION_RIGHT_BUTTOM;
        }
        if (zoomPosition == ZOOM_POSITION_RIGHT_CENTER) {
            return AMapOptions.ZOOM_POSITION_RIGHT_CENTER;
        }
        return -1;
    }

}
