package com.yz.yz_amap.model;

import com.amap.api.maps.AMapOptions;

/**
 * Translates the Flutter logo position codes into AMapOptions' LOGO_POSITION_* values.
 */
public class FlutterMapLogoPosition {

    /**
     * Flutter's codes 0 to 2 are its own; the switch translates them rather than passing them
     * through to AMap.
     */
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
    public static final int LOGO_POSITION_BOTTOM_CENTER = 1;
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    /** Maps the Flutter logo position to the AMap value, or -1 if unknown. */
    public static int toAMapLogoPosition(int logoPosition) {
        switch (logoPosition) {
            case LOGO_POSITION_BOTTOM_LEFT:
                return AMapOptions.LOGO_POSITION_BOTTOM_LEFT;
            case LOGO_POSITION_BOTTOM_CENTER:
                return AMapOptions.LOGO_POSITION_BOTTOM_CENTER;
            case LOGO_POSITION_BOTTOM_RIGHT:
                return AMapOptions.LOGO_POSITION_BOTTOM_RIGHT;
            default:
                // -1 is no AMap position; callers must check for it before handing the value on.
                return -1;
        }
    }
}
