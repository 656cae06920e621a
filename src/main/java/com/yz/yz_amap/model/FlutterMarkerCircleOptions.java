/*
 * Holds the settings for a marker as a mutable bean, with the usual marker fields plus a fill
 * color string and a radius. toMarkerOptions turns the stored values into an AMap MarkerOptions
 * and resolves the icon name through FlutterResUtil. fromMarker goes the other way and rebuilds an
 * instance from a live Marker. The two directions differ: toMarkerOptions reads position, z-index,
 * anchor, title, drag, GPS, visibility, snippet, info window and icon, while fromMarker fills only
 * alpha, z-index, title and position.
 */
package com.yz.yz_amap.model;

import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.yz.yz_amap.utils.FlutterResUtil;

public class FlutterMarkerCircleOptions{
    private String icon;
    private float alpha;
    /**
     * anchorU and anchorV go to MarkerOptions.anchor as one pair; if they are never set, both are
     * 0f.
     */
    private float anchorU;
    private float anchorV;
    private boolean draggable;
    private boolean infoWindowEnable;
    /**
     * Nullable; when it is null, toMarkerOptions leaves the marker position unset instead of
     * failing.
     */
    private FlutterLatLng position;
    private int rotateAngle;
    int period;
    private boolean isFlat;
    private boolean isGps;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;
    private String snippet;
    private String title;
    private boolean visible;
    private float zIndex;
    /**
     * Stored as text; fromMarker leaves it null and leaves radius at 0.
     */
    private String fillColor;
    private double radius;


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public void setAnchorU(float anchorU) {
        this.anchorU = anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchorV(float anchorV) {
        this.anchorV = anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean infoWindowEnable) {
        this.infoWindowEnable = infoWindowEnable;
    }

    public FlutterLatLng getPosition() {
        return position;
    }

    public void setPosition(FlutterLatLng position) {
        this.position = position;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public boolean isFlat() {
        return isFlat;
    }

    public void setFlat(boolean flat) {
        isFlat = flat;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean gps) {
        isGps = gps;
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public void setInfoWindowOffsetX(int infoWindowOffsetX) {
        this.infoWindowOffsetX = infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public void setInfoWindowOffsetY(int infoWindowOffsetY) {
        this.infoWindowOffsetY = infoWindowOffsetY;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getzIndex() {
        return zIndex;
    }

    public void setzIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String setFillColor(String fillColor) {
        this.fillColor = fillColor;
        return fillColor;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Builds a new MarkerOptions from the current field values on every call. Unset primitive
     * fields pass their Java defaults, so an instance that was never configured gets visible false
     * and anchor (0, 0).
     */
    public MarkerOptions toMarkerOptions(){
        MarkerOptions markerOptions = new MarkerOptions();
        if(position != null){
            // Converts the plugin's FlutterLatLng into an SDK LatLng, latitude first and then
            // longitude.
            markerOptions.position(new LatLng(position.getLatitude(), position.getLongitude()));
        }
        markerOptions.zIndex(zIndex);
        markerOptions.anchor(anchorU, anchorV);
        markerOptions.title(title);
        markerOptions.draggable(draggable);
        markerOptions.setGps(isGps);
        markerOptions.visible(visible);
        markerOptions.snippet(snippet);
        markerOptions.visible(visible);
        markerOptions.infoWindowEnable(infoWindowEnable);
        markerOptions.setInfoWindowOffset(infoWindowOffsetX, infoWindowOffsetY);
        // TextUtils.isEmpty is true for both null and empty strings, so in either case no icon is
        // set and MarkerOptions keeps its default icon.
        if (!TextUtils.isEmpty(icon)) {
            // This verbose log resolves the icon through both the app lookup and the plugin lookup
            // only to print them; the marker gets its own separate app-side lookup on the next
            // line.
            Log.v("zxxicon",">>>"+icon+">>>"+FlutterResUtil.getAppBitmapDescriptor(icon)+">>>>>"+FlutterResUtil.getPluginBitmapDescriptor(icon));
            markerOptions.icon(FlutterResUtil.getAppBitmapDescriptor(icon ));
        }
        return markerOptions;

    }

    /**
     * Returns a new instance even for a null marker, so callers get default values (null title, 0
     * alpha and z-index, null position) instead of null.
     */
    public static FlutterMarkerCircleOptions fromMarker(Marker marker) {
        FlutterMarkerCircleOptions flutterMarkerOptions = new FlutterMarkerCircleOptions();
        if (marker != null) {
            flutterMarkerOptions.setAlpha(marker.getAlpha());
            flutterMarkerOptions.setzIndex(marker.getZIndex());
            flutterMarkerOptions.setTitle(marker.getTitle());
            // Position is copied only when the marker reports one; otherwise it stays null, and
            // toMarkerOptions treats that as no position.
            if(marker.getPosition() != null){
                flutterMarkerOptions.setPosition(new FlutterLatLng(marker.getPosition().latitude, marker.getPosition().longitude));
            }
        }
        return flutterMarkerOptions;
    }
}
