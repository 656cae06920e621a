/*
 * Wraps an AMap MapView as a Flutter platform view and links it to Dart over a method channel and
 * an event channel, both named with the view id. Dart calls come into onMethodCall, which picks a
 * helper by method name; each helper decodes JSON string arguments, changes the map and replies
 * true or false. Marker clicks go out through the event sink, and my-location changes go out
 * through invokeMethod. initMapView first replays the activity state shared with the plugin; after
 * that, app-wide activity callbacks filtered by one activity's hash code drive the MapView
 * lifecycle. dispose tears this down once.
 */
package com.yz.yz_amap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.yz.yz_amap.model.FlutterAMapOptions;
import com.yz.yz_amap.model.FlutterLatLng;
import com.yz.yz_amap.model.FlutterMapType;
import com.yz.yz_amap.model.FlutterMarkerCircleOptions;
import com.yz.yz_amap.model.FlutterMarkerOptions;
import com.yz.yz_amap.model.FlutterUiSettings;
import com.yz.yz_amap.utils.GsonUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AMapView
 */
public class FlutterAMapView implements PlatformView, MethodChannel.MethodCallHandler, Application.ActivityLifecycleCallbacks {
    /**
     * Returned from getView; its lifecycle methods are called only from initMapView, the activity
     * callbacks and dispose.
     */
    private MapView mapView;
    /**
     * Taken from mapView once in the constructor. Every map operation uses it, and if it is null,
     * onMethodCall replies false.
     */
    private AMap aMap;
    /**
     * Carries Dart calls in and my-location updates out; its name is METHOD_CHANNEL_MAP plus the
     * view id.
     */
    private MethodChannel mapMethodChannel;
    private EventChannel markerClickEventChannel;

    /**
     * AMap Callback
     */
    private EventChannel.EventSink markerClickEventSink;

    TextView textView;


    /**
     * 注册 Activity
     */
    private PluginRegistry.Registrar registrar;

    /**
     * Activity hash code
     */
    private int registrarActivityHashCode;

    /**
     * activity 生命周期
     */
    private AtomicInteger activityState;

    /**
     * 是否已经 释放销毁
     */
    private boolean isDisposed = false;

    /**
     * Order matters: the MapView must exist before initMapView replays lifecycle calls on it, and
     * aMap must be set before the marker-click and my-location listeners are attached. Null
     * options fall back to the MapView constructor that takes only a context.
     */
    FlutterAMapView(Context context, BinaryMessenger messenger, int id, FlutterAMapOptions flutterAMapOptions, int activityHashCode, AtomicInteger state, PluginRegistry.Registrar registrar) {
        //解析传递过来的 地图 配置 MapOptions
        AMapOptions aMapOptions = (null != flutterAMapOptions) ? flutterAMapOptions.toAMapOptions() : null;
        this.registrar = registrar;
        this.registrarActivityHashCode = activityHashCode;
        this.activityState = state;

        this.mapView = (null == aMapOptions) ? new MapView(context) : new MapView(context, aMapOptions);
        this.aMap = this.mapView.getMap();

        //初始化 MapView 生命周期
        initMapView();

        // Callbacks arrive for every activity in the application, which is why each handler below
        // compares the activity's hash code with registrarActivityHashCode.
        this.registrar.activity().getApplication().registerActivityLifecycleCallbacks(this);

        // The id suffix puts each map instance on its own channel; for id 3 the name is
        // com.yz.amamp/map3.
        this.mapMethodChannel = new MethodChannel(messenger, AMapFlutterChannelConstant.METHOD_CHANNEL_MAP + id);
        mapMethodChannel.setMethodCallHandler(this);

        // Same suffix scheme, for example com.yz.amamp/marker_click3, so clicks reach only this
        // view's Dart side.
        this.markerClickEventChannel = new EventChannel(messenger, AMapFlutterChannelConstant.EVENT_CHANNEL_MAP_MARKER_CLICK + id);
        this.markerClickEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                // The click listener uses the sink kept here; until Dart listens it stays null and
                // clicks are not sent.
                markerClickEventSink = eventSink;
            }

            @Override
            public void onCancel(Object o) {

            }
        });
        //设置地图 点击 marker 的 监听
        setOnMarkerClickListener();

        //添加 地图 我的位置 改变回调
        if (isMapValid()) {
            aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Both the channel and the location must be non-null. The update is sent as a
                    // JSON string of a FlutterLatLng holding the location's latitude and
                    // longitude.
                    if (null != mapMethodChannel && null != location) {
                        mapMethodChannel.invokeMethod(AMapFlutterChannelConstant.METHOD_RECEIVE_POSITION, GsonUtil.toJson(new FlutterLatLng(location.getLatitude(), location.getLongitude())));
                    }
                }
            });
        }
    }

    /**
     * 界面 view
     *
     * @return mapView
     */
    @Override
    public View getView() {
        return mapView;
    }


    /**
     * dispose 释放
     */
    @Override
    public void dispose() {
        // The guard makes dispose idempotent, so a second call will not destroy the MapView twice
        // or unregister the callbacks and channel handlers twice. The flag also stops the
        // lifecycle callbacks from touching a destroyed view.
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        // onActivityDestroyed has already destroyed the MapView when the activity went first.
        if (null != mapView && activityState.get() != YzAMapPlugin.DESTROYED) {
            mapView.onDestroy();
        }

        // Unregistering stops the activity callbacks; clearing both handlers cuts this view off
        // from Dart calls and listen requests.
        this.registrar.activity().getApplication().unregisterActivityLifecycleCallbacks(this);
        mapMethodChannel.setMethodCallHandler(null);
        markerClickEventChannel.setStreamHandler(null);
    }

    /**
     * 监听 method
     *
     * @param methodCall
     * @param result
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Without a map every call replies false.
        if (!isMapValid()) {
            result.success(false);
            return;
        }

        String method = methodCall.method;
        Log.e("zxxmethod", "method=" + method);
        // Each known name goes to a helper that sends its own reply; only unknown names reach
        // notImplemented.
        switch (method) {
            case AMapFlutterChannelConstant.METHOD_SET_LOCATION_STYLE: {
                setMyLocationStyle(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_ADD_MARKER: {
                addMarker(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_MARKER_CLEAR: {
                clearMarkers(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_MAP_CLEAR: {
                clearMap(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_SET_MAP_TYPE: {
                setMapType(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_ADD_CIRCLE_MARKER: {
                addCircleMarker(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_ADD_MARKERS: {
                addMarkers(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_SET_UI_SETTINGS: {
                setUiSettings(methodCall, result);
                break;
            }
            case AMapFlutterChannelConstant.METHOD_MOVE_TO_CAMERA_POSITION: {
                moveToCameraPosition(methodCall, result);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }

    /**
     * activity 生命周期
     *
     * @param activity
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every lifecycle handler has this guard: it ignores callbacks once disposed and callbacks
        // for any other activity. The restored bundle is passed on so the MapView can rebuild its
        // state.
        if (isDisposed || activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        if (isMapViewValid()) {
            this.mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isDisposed || activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        if (isMapViewValid()) {
            this.mapView.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isDisposed || activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        if (isMapViewValid()) {
            this.mapView.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isDisposed || activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        if (isMapViewValid()) {
            this.mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isDisposed || activity.hashCode() != registrarActivityHashCode) {
            return;
        }
        if (isMapViewValid()) {
            // This does not set isDisposed, so a later dispose still unregisters the callbacks and
            // clears both channel handlers.
            this.mapView.onDestroy();
        }
    }

    /**
     * 设置地图上 自定义 Marker 点击事件
     */
    private void setOnMarkerClickListener() {
        if (isMapValid()) {
            this.aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Log.v("zxxclick", "onMarkerClick " + marker);
                    if (markerClickEventSink != null) {
                        Log.v("zxxclick", "onMarkerClick");
                        // Sends the clicked marker back as JSON built by
                        // FlutterMarkerOptions.fromMarker; with no listener the click is dropped.
                        markerClickEventSink.success(GsonUtil.toJson(FlutterMarkerOptions.fromMarker(marker)));
                    }
                    // Returning false leaves the SDK's default marker-click handling in place
                    // instead of consuming the event.
                    return false;
                }
            });
        }
    }


    /**
     * 判断地图 map 是否为空
     *
     * @return true 不为空
     */
    private boolean isMapValid() {
        return null != this.aMap;
    }

    private boolean isMapViewValid() {
        return null != this.mapView;
    }

    /**
     * 初始化 Map View Life Cycle
     */
    private void initMapView() {
        if (!isMapViewValid()) {
            return;
        }
        // The shared activityState counter is compared against YzAMapPlugin's states. Each case
        // replays the MapView lifecycle calls in order up to that state: CREATED means created
        // only, RESUMED means also resumed, PAUSED means resumed and then paused. Any other value
        // leaves the view uncreated until a later callback arrives.
        switch (this.activityState.get()) {
            case YzAMapPlugin.CREATED: {
                // A null bundle means the view starts with no saved state.
                this.mapView.onCreate(null);
                break;
            }
            case YzAMapPlugin.RESUMED: {
                this.mapView.onCreate(null);
                this.mapView.onResume();
                break;
            }
            case YzAMapPlugin.PAUSED: {
                this.mapView.onCreate(null);
                this.mapView.onResume();
                this.mapView.onPause();
                break;
            }
            default:
                break;
        }
    }

    // ----------------------------- method start ----------------------------- //

    /**
     * 设置 我的位置样式
     *
     * @param methodCall methodCall
     * @param result     result
     */
    private void setMyLocationStyle(MethodCall methodCall, MethodChannel.Result result) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //透明的精度圈填充色
        myLocationStyle.radiusFillColor(0x00FFFFFF);
        // A zero stroke width removes the border of the accuracy circle; with the transparent
        // fill, the circle is not visibly drawn.
        myLocationStyle.strokeWidth(0);

        aMap.setMyLocationStyle(myLocationStyle);


        this.aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Turning on my-location starts the updates that the constructor's
        // OnMyLocationChangeListener forwards to Dart as receivePosition.
        this.aMap.setMyLocationEnabled(true);
        result.success(true);
    }

    /**
     * 添加 Marker
     *
     * @param methodCall
     * @param result
     */
    private void addMarker(MethodCall methodCall, MethodChannel.Result result) {
        // The marker comes as a JSON string under markerOptions. A missing string, a failed parse
        // or a null conversion each reply false.
        String param_MarkerOptions = methodCall.argument(AMapFlutterParamsKeyConstant.MARKER_OPTIONS);
        if (isMapValid() && null != param_MarkerOptions) {
            Log.e("zxxmethod", "argument=" + param_MarkerOptions);
            FlutterMarkerOptions flutterMarkerOptions = GsonUtil.toBean(param_MarkerOptions, FlutterMarkerOptions.class);
            if (null != flutterMarkerOptions) {
                MarkerOptions markerOptions = flutterMarkerOptions.toMarkerOptions();
                if (null != markerOptions) {
                    aMap.addMarker(markerOptions);
                    LatLng latLng = markerOptions.getPosition();
                    // Centres on the new marker at zoom 18, tilt 30 and bearing 0, with animation.
                    CameraPosition cameraPosition = new CameraPosition(latLng, 18, 30, 0);
                    moveToCameraPosition(cameraPosition, true);

                    result.success(true);
                } else {
                    result.success(false);
                }
            } else {
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    /**
     * 添加 一个圆圈 Marker
     *
     * @param methodCall
     * @param result
     */
    private void addCircleMarker(MethodCall methodCall, MethodChannel.Result result) {
        // Expects a JSON string under markerCircleOptions; it fails at the same three points as
        // addMarker, each replying false.
        String param_MarkerCircleOptions = methodCall.argument(AMapFlutterParamsKeyConstant.MARKER_CIRCLE_OPTIONS);
        if (isMapValid() && null != param_MarkerCircleOptions) {
            Log.e("zxxmethod", "argument=" + param_MarkerCircleOptions);
            FlutterMarkerCircleOptions flutterMarkerCircleOptions = GsonUtil.toBean(param_MarkerCircleOptions, FlutterMarkerCircleOptions.class);
            if (null != flutterMarkerCircleOptions) {
                MarkerOptions markerOptions = flutterMarkerCircleOptions.toMarkerOptions();
                if (null != markerOptions) {
                    CircleOptions circleOptions = new CircleOptions();
                    Log.e("zxxmethod", "fill color=" + flutterMarkerCircleOptions.getFillColor());
                    // The fill is '#' plus the given hex, or plus a fixed 8-digit default when
                    // none is sent. Color.parseColor reads 8 digits as alpha then RGB and throws
                    // IllegalArgumentException on a malformed value. The outline is zero-width and
                    // transparent.
                    circleOptions.center(markerOptions.getPosition())
                            .radius(flutterMarkerCircleOptions.getRadius()).fillColor(Color.parseColor("#" + (flutterMarkerCircleOptions.getFillColor() == null ? "263F8EF5" : flutterMarkerCircleOptions.getFillColor())))//
                            .strokeWidth(0)//
                            .strokeColor(Color.TRANSPARENT);
                    // The circle is added before the marker, at the marker's position and with the
                    // given radius.
                    this.aMap.addCircle(circleOptions);

                    aMap.addMarker(markerOptions);
                    // Zoom and centre are set as two instant moves without animation: zoom 16
                    // first, then the marker's position.
                    this.aMap.moveCamera(CameraUpdateFactory.zoomTo(16));


                    this.aMap.moveCamera(CameraUpdateFactory.changeLatLng(markerOptions.getPosition()));


                    result.success(true);
                } else {
                    result.success(false);
                }
            } else {
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    /**
     * 添加多个 marker
     *
     * @param methodCall
     * @param result
     */
    private void addMarkers(MethodCall methodCall, MethodChannel.Result result) {
        // A JSON array string of marker options. An empty or unparsable list replies false without
        // touching the map.
        String param_MarkerOptionsList = methodCall.argument(AMapFlutterParamsKeyConstant.MARKER_OPTIONS_LIST);
        List<FlutterMarkerOptions> flutterMarkerOptionsList = GsonUtil.toListClass(param_MarkerOptionsList, FlutterMarkerOptions.class);

        if (null != flutterMarkerOptionsList && flutterMarkerOptionsList.size() > 0) {
            Boolean clearMarkers = methodCall.argument(AMapFlutterParamsKeyConstant.CLEAR_OLD_MARKERS);
            // clearOldMarkers is unboxed here, so the caller must always send it; true first
            // removes the markers that getMapScreenMarkers returns.
            if (clearMarkers) {
                clearMarkers();
            }

            ArrayList<MarkerOptions> markerOptionsArrayList = new ArrayList<>();
            // Null entries are skipped; the rest are converted in list order.
            for (FlutterMarkerOptions flutterMarkerOptions : flutterMarkerOptionsList) {
                if (null != flutterMarkerOptions) {
                    markerOptionsArrayList.add(flutterMarkerOptions.toMarkerOptions());
                }
            }
            Boolean center = methodCall.argument(AMapFlutterParamsKeyConstant.MOVE_TO_CENTER);
            // moveToCenter is also unboxed when passed in, so it must be sent; the SDK gets the
            // whole batch in one call.
            aMap.addMarkers(markerOptionsArrayList, center);
            result.success(true);
        } else {
            result.success(false);
        }
    }


    /**
     * 清空所有 Marker
     *
     * @param methodCall
     * @param result
     */
    private void clearMarkers(MethodCall methodCall, MethodChannel.Result result) {
        if (isMapValid()) {
            clearMarkers();
            result.success(true);
        } else {
            result.success(false);
        }
    }


    private void clearMarkers() {
        // Removes only markers, one at a time; circles and other overlays stay, unlike clearMap.
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (Marker marker : markers) {
            marker.remove();
        }
    }


    /**
     * 清空地图
     *
     * @param methodCall
     * @param result
     */
    private void clearMap(MethodCall methodCall, MethodChannel.Result result) {
        if (isMapValid()) {
            // clear removes everything drawn on the map, circles included, not only markers.
            aMap.clear();
            result.success(true);
        } else {
            result.success(false);
        }
    }

    /**
     * 设置地图类型
     *
     * @param methodCall
     * @param result
     */
    private void setMapType(MethodCall methodCall, MethodChannel.Result result) {
        Integer param_MapType = methodCall.argument(AMapFlutterParamsKeyConstant.MAP_TYPE);
        if (isMapValid() & null != param_MapType) {
            // Only the normal and satellite codes are mapped; any other code leaves the map
            // unchanged and replies false.
            if (FlutterMapType.MAP_TYPE_NORMAL == param_MapType) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                result.success(true);
            } else if (FlutterMapType.MAP_TYPE_SATELLITE == param_MapType) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                result.success(true);
            } else {
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    /**
     * 设置 地图 UI
     *
     * @param methodCall
     * @param result
     */
    private void setUiSettings(MethodCall methodCall, MethodChannel.Result result) {
        String param_UiSettings = methodCall.argument(AMapFlutterParamsKeyConstant.UI_SETTINGS);
        // Null and empty strings both reply false; otherwise FlutterUiSettings applies the parsed
        // settings to the map.
        if (!TextUtils.isEmpty(param_UiSettings)) {
            FlutterUiSettings flutterUiSettings = GsonUtil.toBean(param_UiSettings, FlutterUiSettings.class);
            if (null != flutterUiSettings) {
                flutterUiSettings.setUiSettings(aMap);
                result.success(true);
            } else {
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    /**
     * 移动地图 位置
     *
     * @param methodCall
     * @param result
     */
    private void moveToCameraPosition(MethodCall methodCall, MethodChannel.Result result) {
        String param_CameraPosition = methodCall.argument(AMapFlutterParamsKeyConstant.CAMERA_POSITION);
        if (!TextUtils.isEmpty(param_CameraPosition)) {
            // The JSON is parsed straight into the SDK's CameraPosition class, so its field names
            // must match that class.
            CameraPosition cameraPosition = GsonUtil.toBean(param_CameraPosition, CameraPosition.class);
            if (null != cameraPosition) {
                // withAnimation is unboxed into the boolean parameter, so it must be present: true
                // animates, false jumps.
                Boolean withAnimation = methodCall.argument(AMapFlutterParamsKeyConstant.WITH_ANIMATION);
                moveToCameraPosition(cameraPosition, withAnimation);
                result.success(true);
            } else {
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    /**
     * 移动地图 位置
     *
     * @param cameraPosition
     * @param withAnimation
     */
    private void moveToCameraPosition(CameraPosition cameraPosition, boolean withAnimation) {
        // A null position is ignored; the callers send the reply themselves.
        if (null != cameraPosition) {
            if (withAnimation) {
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    // ======================================== methods ======================================== //
}
