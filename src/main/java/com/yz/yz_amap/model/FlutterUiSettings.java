/*
 * Applies Flutter-side UI flags to a live AMap by writing them into the map's UiSettings. Zoom and
 * logo position codes are translated first and applied only when the translation is not -1. The
 * eight booleans are always written, so any flag left unset turns that control or gesture off.
 */
package com.yz.yz_amap.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;

public class FlutterUiSettings {
    private int zoomPosition;
    private int logoPosition;
    private boolean isZoomControlsEnabled;
    private boolean isCompassEnabled;
    private boolean isScaleControlsEnabled;
    private boolean isMyLocationButtonEnabled;
    private boolean isZoomGesturesEnabled;
    private boolean isScrollGesturesEnabled;
    private boolean isTiltGesturesEnabled;
    private boolean isRotateGesturesEnabled;

    /**
     * aMap must be non-null, since getUiSettings is called on it directly.
     */
    public void setUiSettings(AMap aMap) {
        UiSettings uiSettings = aMap.getUiSettings();
        // Example: zoomPosition 2 becomes ZOOM_POSITION_RIGHT_BUTTOM and 1 becomes right-center;
        // the unset value 0 yields -1, and the map keeps its current zoom position.
        int aMapZoomPosition = FlutterAMapZoomPosition.toAMapZoomPosition(zoomPosition);
        if (-1 != aMapZoomPosition) {
            uiSettings.setZoomPosition(aMapZoomPosition);
        }
        int aMapLogoPosition = FlutterMapLogoPosition.toAMapLogoPosition(logoPosition);
        if (-1 != aMapLogoPosition) {
            uiSettings.setLogoPosition(aMapLogoPosition);
        }
        uiSettings.setZoomControlsEnabled(isZoomControlsEnabled);
        uiSettings.setCompassEnabled(isCompassEnabled);
        uiSettings.setScaleControlsEnabled(isScaleControlsEnabled);
        uiSettings.setMyLocationButtonEnabled(isMyLocationButtonEnabled);
        uiSettings.setZoomGesturesEnabled(isZoomGesturesEnabled);
        uiSettings.setScrollGesturesEnabled(isScrollGesturesEnabled);
        uiSettings.setRotateGesturesEnabled(isRotateGesturesEnabled);
        uiSettings.setTiltGesturesEnabled(isTiltGesturesEnabled);
    }

}
