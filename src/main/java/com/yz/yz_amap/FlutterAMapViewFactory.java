/*
 * Builds one map platform view for each Flutter request. It passes on the registrar, activity hash
 * code, shared activity-state counter and messenger it got at construction. The standard codec
 * decodes creation arguments, which are taken to be a JSON string and parsed into map options
 * before each FlutterAMapView is built.
 */
package com.yz.yz_amap;

import android.content.Context;

import com.yz.yz_amap.model.FlutterAMapOptions;
import com.yz.yz_amap.utils.GsonUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class FlutterAMapViewFactory extends PlatformViewFactory {

    private PluginRegistry.Registrar registrar;
    private int registrarActivityHashCode;
    /**
     * Every view gets this same AtomicInteger instance, so changes to it are seen by each view.
     */
    private AtomicInteger activityState;
    private final BinaryMessenger messenger;

    /**
     * 创建 地图 PlatformView 工厂
     *
     * @param registrar                  registrar
     * @param registrarActivityHashCode  registrarActivityHashCode
     * @param activityState              activityState
     * @param messenger                  messenger
     */
    public FlutterAMapViewFactory(PluginRegistry.Registrar registrar, int registrarActivityHashCode, AtomicInteger activityState, BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);

        this.registrar = registrar;
        this.registrarActivityHashCode = registrarActivityHashCode;
        this.activityState = activityState;
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // The cast needs the creation argument to be a String or null. If the parsed options are
        // null, FlutterAMapView builds a MapView without options.
        FlutterAMapOptions flutterAMapOptions = GsonUtil.toBean((String) o, FlutterAMapOptions.class);
        return new FlutterAMapView(context, messenger, id, flutterAMapOptions, registrarActivityHashCode, activityState, registrar);
    }
}
