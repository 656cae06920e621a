package com.yz.yz_amap;

/**
 * 常量池
 */
public class AMapFlutterChannelConstant {

    /**
     * 基础方法 channel
     */
    public static final String METHOD_CHANNEL_MAP = "com.yz.amamp/map";

    /**
     * 权限方法 channel
     */
    public static final String METHOD_CHANNEL_PERMISSION = "com.yz.amamp/map_permissions";

    /**
     * 定位方法 channel
     */
    public static final String METHOD_CHANNEL_LOCATION = "com.yz.amamp/location";

    /**
     * 移动地图位置到 某个点
     */
    public static final String METHOD_MOVE_TO_CAMERA_POSITION = "map#moveToCameraPosition";

    /**
     * 设置 我的位置样式
     */
    public static final String METHOD_SET_LOCATION_STYLE = "map#setMyLocationStyle";

    /**
     * 设置 UI
     */
    public static final String METHOD_SET_UI_SETTINGS = "map#setUiSettings";
    /**
     * 设置 MapType
     */
    public static final String METHOD_SET_MAP_TYPE = "map#setMapType";

    /**
     * 清空 所有内容
     */
    public static final String METHOD_MAP_CLEAR = "map#clear";
    /**
     * 清除所有 Marker 点
     */
    public static final String METHOD_MARKER_CLEAR = "marker#clear";
    /**
     * 添加 一个普通 marker 点
     */
    public static final String METHOD_ADD_MARKER = "marker#addMarker";
    /**
     * 添加 多个 marker 点
     */
    public static final String METHOD_ADD_MARKERS = "marker#addMarkers";


    /**
     * 添加 一个普通 circle marker 点
     */
    public static final String METHOD_ADD_CIRCLE_MARKER = "marker#addCircleMarker";

    /**
     * 定位 类型的 一次性 定位操作
     */
    public static final String METHOD_GET_LOCATION = "getLocation";
    /**
     * 定位 类型的 持续定位 开启 操作
     */
    public static final String METHOD_START_LOCATION = "startLocation";
    /**
     * 定位 类型的 持续定位 关闭 操作
     */
    public static final String METHOD_STOP_LOCATION = "stopLocation";

    /**
     * 计算 距离
     */
    public static final String METHOD_LOCATION_DISTANCE = "distanceLocation";


    /**
     * 接收 回调的 定位点
     */
    public static final String METHOD_RECEIVE_LOCATION = "receiveLocation";

    /**
     * 接收 实时的 定位
     */
    public static final String METHOD_RECEIVE_POSITION = "receivePosition";
    /**
     * 请求 地图 定位 权限
     */
    public static final String METHOD_REQUEST_LOCATION_PERMISSION = "METHOD_REQUEST_LOCATION_PERMISSION";
    /**
     * 检查 WiFi 权限
     */
    public static final String METHOD_CHECK_WIFI_PERMISSIONS = "METHOD_CHECK_WIFI_PERMISSIONS";
    /**
     * 请求 自动 跳转到 WiFi 权限申请界面 进行授权
     */
    public static final String METHOD_JUMP_SETTINGS_TO_SET_WIFI_PERMISSIONS = "METHOD_JUMP_SETTINGS_TO_SET_WIFI_PERMISSIONS";

    /**
     * 检查 位置 权限
     */
    public static final String METHOD_CHECK_LOCATION_PERMISSIONS = "METHOD_CHECK_LOCATION_PERMISSIONS";
    /**
     * 请求 自动 跳转到 Settings 权限申请界面 进行授权
     */
    public static final String METHOD_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS = "METHOD_JUMP_SETTINGS_TO_SET_PERMISSIONS";
    /**
     * 回调 有权限 可以申请地图定位等业务
     */
    public static final String METHOD_RECEIVE_LOCATION_PERMISSIONS_OK = "METHOD_RECEIVE_LOCATION_PERMISSIONS_OK";
    /**
     * 回调 权限被拒绝，自动跳转到 手动权限页面 key
     */
    public static final String METHOD_RECEIVE_NEED_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS = "METHOD_RECEIVE_NEED_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS";


    /**
     * 检查 GPS 权限
     */
    public static final String METHOD_CHECK_GPS_PERMISSIONS = "METHOD_CHECK_GPS_PERMISSIONS";
    /**
     * 请求 GPS 权限
     */
    public static final String METHOD_JUMP_SETTINGS_TO_SET_GPS_PERMISSIONS = "METHOD_JUMP_SETTINGS_TO_SET_GPS_PERMISSIONS";


    /**
     * 地图 view 类型 id
     */
    public static final String VIEW_TYPE_MAP_VIEW = "com.yz.amamp/mapview";

    /**
     * marker event channel
     */
    public static final String EVENT_CHANNEL_MAP_MARKER_CLICK = "com.yz.amamp/marker_click";

    /**
     * Holds only string constants, so the private constructor blocks creating instances. The three
     * channel names and the view type id are prefixes: FlutterAMapView appends the numeric view id
     * to METHOD_CHANNEL_MAP and EVENT_CHANNEL_MAP_MARKER_CLICK, for example "com.yz.amamp/map"
     * plus id 0 gives "com.yz.amamp/map0". The Dart side must build the same names. The method
     * strings must match the Dart caller character for character, including
     * METHOD_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS, whose value differs from its field name.
     */
    private AMapFlutterChannelConstant() {

    }

}
