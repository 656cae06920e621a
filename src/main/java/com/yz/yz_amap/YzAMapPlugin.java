/*
 * Sets up a Flutter plugin through the v1 registrar API: one method channel for location
 * permissions and system settings, one for AMap location and distance, and a platform view factory
 * for the map. Permission requests are answered at once, and their real outcome is pushed to Dart
 * later by invokeMethod on the same channel. Location fixes from one shared AMapLocationClient are
 * sent to Dart as JSON. Lifecycle callbacks track the registering activity's state in an
 * AtomicInteger that is handed to the map view factory.
 */
package com.yz.yz_amap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.yz.yz_amap.model.FlutterLatLng;
import com.yz.yz_amap.model.FlutterLocation;
import com.yz.yz_amap.utils.GsonUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：高德地图
 */
public class YzAMapPlugin {

  /**
   * Static so that the location listener, which reads this field at callback time, sends each fix
   * through whichever channel registerWith assigned last.
   */
  public static MethodChannel locationMethodChannel;
  /**
   * Holds the registrar from the latest registerWith call.
   */
  public static PluginRegistry.Registrar sRegistrar;

  /**
   * Lifecycle codes 1 to 6 written into the shared activity state; 0 means no callback has been
   * seen yet.
   */
  static final int CREATED = 1;
  static final int STARTED = 2;
  static final int RESUMED = 3;
  static final int PAUSED = 4;
  static final int STOPPED = 5;
  static final int DESTROYED = 6;
  /**
   * Request code that ties ActivityCompat.requestPermissions to the result listener; results
   * carrying any other code are ignored.
   */
  static final int REQUEST_LOCATION_PERMISSION_CODE = 123;


  /**
   * Needs a registrar with a non-null activity, because that activity's hashCode is read straight
   * away to filter lifecycle callbacks.
   */
  public static void registerWith(final PluginRegistry.Registrar registrar) {
    sRegistrar = registrar;
    // Written by the lifecycle callbacks and read through the view factory, so it starts at 0
    // until the first callback arrives.
    final AtomicInteger activityState = new AtomicInteger(0);
    final int registrarActivityHashCode = registrar.activity().hashCode();
    // The permission result listener is added on the first request only; it serves every later one.
    final AtomicBoolean permissionsResultListenerAdded = new AtomicBoolean(false);

    // Every permission here must be granted before the check call returns true, and all of them
    // are passed to the first request.
    final String[] _needLocationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    // Only four of the requested permissions have labels; those without one add nothing to the
    // text sent when settings must be opened.
    final Map _locationPermissionLabelMap = new HashMap();
    _locationPermissionLabelMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "【位置信息】");
    _locationPermissionLabelMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "【存储】");
    _locationPermissionLabelMap.put(Manifest.permission.READ_PHONE_STATE, "【手机状态】");
    _locationPermissionLabelMap.put(Manifest.permission.ACCESS_WIFI_STATE, "【wifi】");


    // The callbacks are registered on the Application, so they fire for every activity; the
    // hashCode test keeps only the registering one.
    registrar.activity().getApplication().registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
              @Override
              public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(CREATED);
              }

              @Override
              public void onActivityStarted(Activity activity) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(STARTED);
              }

              @Override
              public void onActivityResumed(Activity activity) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(RESUMED);
              }

              @Override
              public void onActivityPaused(Activity activity) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(PAUSED);
              }

              @Override
              public void onActivityStopped(Activity activity) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(STOPPED);
              }

              @Override
              public void onActivitySaveInstanceState(
                      Activity activity, Bundle bundle) {
                // Saving instance state does not change the tracked state.
                if (activity.hashCode() != registrarActivityHashCode) return;
              }

              @Override
              public void onActivityDestroyed(Activity activity) {
                if (activity.hashCode() != registrarActivityHashCode) return;
                activityState.set(DESTROYED);
              }
            });

    // 权限
    final MethodChannel permissionMethodChannel = new MethodChannel(registrar.messenger(), "com.yz.amamp/map_permissions");
    permissionMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        final String method = call.method;
        Log.v("zxxpermission", "method=" + method);
        switch (method) {
          case "METHOD_CHECK_LOCATION_PERMISSIONS":  //检查-定位权限
          {
            // On Android below 6.0 this is always true, because runtime permissions do not exist
            // there.
            boolean ok = _checkLocationPermissions(registrar.activity(), _needLocationPermissions);
            result.success(ok);
          }
          break;
          case "METHOD_REQUEST_LOCATION_PERMISSION": //请求-定位权限
          {
            // Replies before any dialog is shown; Dart learns the result later through
            // METHOD_RECEIVE_LOCATION_PERMISSIONS_OK or the jump-settings method.
            result.success(true);
            // getAndSet makes sure only the first request adds a listener, so repeated requests do
            // not stack up duplicate result handlers.
            if (!permissionsResultListenerAdded.getAndSet(true)) registrar.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
              @Override
              public boolean onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
                switch (requestCode) {
                  case REQUEST_LOCATION_PERMISSION_CODE:
                    // An empty grantResults array also counts as all granted, because the loop has
                    // nothing to reject.
                    boolean allResultPermissionsOk = _verifyPermissionsResult(grantResults);
                    //【授予权限成功】
                    if (allResultPermissionsOk) {
                      _sendToFlutter(permissionMethodChannel, "METHOD_RECEIVE_LOCATION_PERMISSIONS_OK", "true");
                    } else { //【授权失败】
                      /**
                       * 被拒绝的权限若都还能再次弹窗请求，则继续申请；
                       * 否则通知跳转到系统应用权限设置页面
                       */
                      List<String> deniedPermissionList = _denyPermissions(registrar.activity(), permissions);
                      // True only if every still-denied permission can still show a system dialog;
                      // a single permission the system will no longer ask for sends the user to
                      // settings instead.
                      boolean isAllDenyPermissionCanShowRequest = _isAllDenyPermissionCanShowRequest(registrar.activity(), deniedPermissionList);
                      // The retry passes the permissions from this result, so it asks again only
                      // for what was just requested, not for the whole list.
                      if (isAllDenyPermissionCanShowRequest) {
                        //继续申请权限
                        _requestLocationPermissions(permissionMethodChannel, registrar.activity(), REQUEST_LOCATION_PERMISSION_CODE, permissions);
                      } else {//跳转到系统权限设置页面
                        // The label text tells Dart which groups to enable, e.g. denied COARSE and
                        // READ_PHONE_STATE gives 【位置信息】【手机状态】.
                        _sendToFlutter(permissionMethodChannel,
                                "METHOD_RECEIVE_NEED_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS",
                                _toSettingsSetPermissionLabel(deniedPermissionList, _locationPermissionLabelMap)
                        );
                      }
                    }
                    // Returning true marks the result as handled; false after a denial leaves it
                    // free for other listeners.
                    return allResultPermissionsOk;
                }
                // Results with another request code belong to someone else and are not consumed.
                return false;
              }
            });
            // Runs on every request call, including later ones that reuse the listener added the
            // first time.
            _requestLocationPermissions(permissionMethodChannel, registrar.activity(), REQUEST_LOCATION_PERMISSION_CODE, _needLocationPermissions);
          }
          break;
          case "METHOD_JUMP_SETTINGS_TO_SET_PERMISSIONS"://跳转-系统设置权限页面
            result.success(true);
            _jumpToAppSettings(registrar.activity());
            break;
          case "METHOD_CHECK_WIFI_PERMISSIONS"://检查-wifi权限
            result.success(_checkWifiPermissions(registrar.activity()));
            break;
          case "METHOD_JUMP_SETTINGS_TO_SET_WIFI_PERMISSIONS"://跳转-系统设置wifi权限页面
            result.success(true);
            _jumpToWifiSettings(registrar.activity());
            break;
          case "METHOD_CHECK_GPS_PERMISSIONS"://检查-GPS权限
            result.success(_checkGpsPermissions(registrar.activity()));
            break;
          case "METHOD_JUMP_SETTINGS_TO_SET_GPS_PERMISSIONS"://跳转-系统设置GPS权限页面
            result.success(true);
            _jumpToGPSSettings(registrar.activity());
            break;
          default:
            result.notImplemented();
            break;
        }
      }
    });

    // One client shared by the get, start and stop calls, so stop acts on whatever start or get
    // began.
    final AMapLocationClient locationClient = new AMapLocationClient(registrar.context());
    final AMapLocationListener aMapLocationListener = new AMapLocationListener() {
      @Override
      public void onLocationChanged(AMapLocation aMapLocation) {
        Log.v("zxxl", "METHOD_START_LOCATION>>>>" + aMapLocation);
        // Every fix, including a null one, goes through FlutterLocation.fromAMapLocation and Gson
        // before being sent as the receiveLocation method.
        _sendToFlutter(locationMethodChannel, "receiveLocation", GsonUtil.toJson(FlutterLocation.fromAMapLocation(aMapLocation)));
      }
    };
    locationMethodChannel = new MethodChannel(registrar.messenger(), "com.yz.amamp/location");
    locationMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        Log.v("zxxlocation", "method=" + method);
        switch (method) {
          case "distanceLocation"://直线长度
            // Both positions arrive as JSON strings; a missing or unparsable one becomes null and
            // is passed to the helper as null.
            FlutterLatLng flutterLatLngA = GsonUtil.toBean(call.<String>argument("positionA"), FlutterLatLng.class);
            FlutterLatLng flutterLatLngB = GsonUtil.toBean(call.<String>argument("positionB"), FlutterLatLng.class);
            result.success(AMapLocationHelper.calculateLineDistanceImprove(
                    flutterLatLngA == null ? null : flutterLatLngA.toLatLng(),
                    flutterLatLngB == null ? null : flutterLatLngB.toLatLng()));
            break;
          case "getLocation": //获取定位
            // Replies true straight away; the fix itself arrives later through receiveLocation.
            result.success(true);
            AMapLocationHelper.getLocation(locationClient, null, aMapLocationListener);
            break;
          case "startLocation": //开始定位
            result.success(true);
            AMapLocationHelper.startLocation(locationClient, null, aMapLocationListener);
            break;
          case "stopLocation": //停止定位
            result.success(true);
            AMapLocationHelper.stopLocation(locationClient);
            break;
          default:
            result.notImplemented();
            break;
        }
      }
    });
    // The factory gets the activity hashCode and the shared state, so map views can follow the
    // same activity's lifecycle.
    registrar.platformViewRegistry().registerViewFactory("com.yz.amamp/mapview", new FlutterAMapViewFactory(registrar, registrarActivityHashCode, activityState, registrar.messenger()));
  }


  /*************************【权限处理】*********************************/
  /**
   * 找出没被授权的权限(Android6.0及以上)
   */
  private static List<String> _findDeniedPermissions(Activity activity, String[] permission) {
    // Collects the permissions that still go into the request; an empty result means no dialog is
    // shown.
    List<String> denyPermissions = new ArrayList<String>();
    for (String value : permission) {
      // 未授权的权限，以及仍可弹窗说明理由的权限，都视为需要申请
      if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED
              || ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
        denyPermissions.add(value);
      }
    }
    return denyPermissions;
  }

  /**
   * 检查权限结果集中是否全部授予
   */
  private static boolean _verifyPermissionsResult(int[] grantResults) {
    // Stops at the first entry that is not PERMISSION_GRANTED.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) return false;
    }
    return true;
  }

  /**
   * 请求定位权限
   */
  private static void _requestLocationPermissions(final MethodChannel permissionMethodChannel, Activity activity, int requestCode, String... permissions) {
    // Runtime requests exist only from Android 6.0; older versions are reported as granted at
    // once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> deniedPermissionList = _findDeniedPermissions(activity, permissions);
      // When nothing needs asking, no request is made, so the result listener is never called and
      // Dart gets no message for this request.
      if (deniedPermissionList != null && deniedPermissionList.size() > 0) {
        String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
        ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
      }
    } else {
      // Sends the same success message the result listener would send, so Dart handles both paths
      // in one place.
      _sendToFlutter(permissionMethodChannel, "METHOD_RECEIVE_LOCATION_PERMISSIONS_OK", "true");
    }
  }

  /**
   * 检查权限
   */
  private static boolean _checkLocationPermissions(Activity activity, String... permissions) {
    // Uses checkSelfPermission only, with no dialog; returns false at the first permission that is
    // not granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
      return true;
    } else {
      return true;
    }
  }

  /**
   * 检查被拒绝的权限
   */
  private static List<String> _denyPermissions(Activity activity, String[] permissions) {
    // Unlike the request filter, this keeps only permissions whose current state is not granted.
    List<String> denyPermissionList = new ArrayList<String>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        denyPermissionList.add(permission);
      }
    }
    return denyPermissionList;
  }

  /**
   * 判断所有权限是否都可以请求权限
   */
  private static boolean _isAllDenyPermissionCanShowRequest(Activity activity, List<String> denyPermissions) {
    // An empty list gives true, which leads to a retry that finds nothing to ask for.
    for (String denyPermission : denyPermissions) {
      if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 被拒绝权限显示
   */
  private static String _toSettingsSetPermissionLabel(List<String> denyPermissionList, Map<String, String> labelMap) {
    // Labels are joined with no separator, in list order; permissions with no label are skipped,
    // so the result may be empty.
    StringBuilder builder = new StringBuilder();
    int listSize = denyPermissionList.size();
    int lastPermissionIndex = listSize - 1;
    for (int i = 0; i < listSize; i++) {
      if (i == lastPermissionIndex) {
        String label = labelMap.get(denyPermissionList.get(i));
        if (label != null) {
          builder.append(label);
        }
      } else {
        String label = labelMap.get(denyPermissionList.get(i));
        if (label != null) {
          builder.append(label);
        }
      }
    }
    return builder.toString();
  }

  /**
   * 跳转到设置权限页
   */
  private static void _jumpToAppSettings(Activity activity) {
    // Opens this app's details page in system settings, identified by its package URI.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.parse("package:" + activity.getPackageName());
    intent.setData(uri);
    activity.startActivity(intent);
  }

  /**
   * 跳转到Wi-Fi
   */
  private static void _jumpToWifiSettings(Activity activity) {
    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
  }

  /**
   * 跳转到GPS
   */
  private static void _jumpToGPSSettings(Activity activity) {
    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * Filled lazily from the application context on the first _getWifiManager call and reused after
   * that.
   */
  public static WifiManager _wifiManager;

  private static WifiManager _getWifiManager(Activity activity) {
    if (_wifiManager == null) {
      _wifiManager = (WifiManager) activity.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    return _wifiManager;
  }

  /**
   * 检查Wi-Fi
   */
  private static boolean _checkWifiPermissions(Activity activity) {
    return _isWifiEnabled(activity);
  }

  /**
   * 检查GPS
   */
  private static boolean _checkGpsPermissions(Activity activity) {
    return _isGpsEnabled(activity);
  }

  /**
   * 通知Flutter权限处理结果
   */
  private static void _sendToFlutter(MethodChannel methodChannel, @NonNull String method, @Nullable Object arg) {
    // A null channel makes this a no-op instead of throwing.
    if (methodChannel != null) {
      methodChannel.invokeMethod(method, arg);
    }
  }

  //判断GPS是否开启
  private static boolean _isGpsEnabled(Activity activity) {
    // Reports only whether the GPS provider is enabled, not whether location permission is
    // granted.
    LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (gps) {
      return true;
    }
    return false;
  }

  //判断wifi是否开启
  private static boolean _isWifiEnabled(Activity activity) {
    boolean wifiEnabled = false;
    // Uses the application context for the system service and reports whether the Wi-Fi radio is
    // on, not whether any permission is granted.
    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager.isWifiEnabled()) {
      wifiEnabled = true;
    }
    return wifiEnabled;
  }

}
