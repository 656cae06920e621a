/*
 * Defines the integer codes used for map type on the Flutter side and translates them into AMap's
 * own constants; FlutterAMapOptions calls the translation and skips the setting when it gets -1.
 */
package com.yz.yz_amap.model;

import com.amap.api.maps.AMap;

public class FlutterMapType {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Maps the Flutter map type to the AMap value, or -1 if unknown. */
    public static int toAMapMapType(int mapType) {
        int aMapMapType = -1;
        switch (mapType) {
            case MAP_TYPE_NORMAL: {
                aMapMapType = AMap.MAP_TYPE_NORMAL;
                break;
            }
            case MAP_TYPE_SATELLITE: {
                aMapMapType = AMap.MAP_TYPE_SATELLITE;
                break;
            }
            default:
                break;
        }
        return aMapMapType;
    }
}
