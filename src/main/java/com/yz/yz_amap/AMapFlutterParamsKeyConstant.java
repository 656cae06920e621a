package com.yz.yz_amap;

/**
 * 地图 参数 key 常量
 */
public class AMapFlutterParamsKeyConstant {

    /**
     * moveMap camera position dict key
     */
    public final static String CAMERA_POSITION = "cameraPosition";
    /**
     * UI 设置 dict key
     */
    public final static String UI_SETTINGS = "uiSettings";
    /**
     * 要添加的地图 类型 参数 key
     */
    public final static String MAP_TYPE = "mapType";

    /**
     * Marker Options Key
     */
    public final static String MARKER_OPTIONS = "markerOptions";

    /**
     * Marker Circle Options Key
     */
    public final static String MARKER_CIRCLE_OPTIONS = "markerCircleOptions";
    /**
     * Markers Options List Key
     */
    public final static String MARKER_OPTIONS_LIST = "markerOptionsList";
    /**
     * Markers clearOldMarkers
     */
    public final static String CLEAR_OLD_MARKERS = "clearOldMarkers";
    /**
     * Markers moveToCenter
     */
    public final static String MOVE_TO_CENTER = "moveToCenter";


    /**
     * 是否有 动画效果 参数 key
     */
    public final static String WITH_ANIMATION = "withAnimation";

    /**
     * 两点 距离 计算 参数 key - A
     */
    public final static String POSITIONA = "positionA";
    /**
     * 两点 距离 计算 参数 key - B
     */
    public final static String POSITIONB = "positionB";

    /**
     * Holds only argument keys, so it has no instances. Each key must match the map key the Dart
     * side sends. Most values arrive as JSON strings and are parsed with GsonUtil. MAP_TYPE is
     * read as an Integer, and CLEAR_OLD_MARKERS, MOVE_TO_CENTER and WITH_ANIMATION are read as
     * Boolean, so sending another type breaks the cast in FlutterAMapView.
     */
    private AMapFlutterParamsKeyConstant() {

    }
}
