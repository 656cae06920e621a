/*
 * Tests the map plugin's three method channels: permissions, location, and a map view created as
 * platform view 7, whose id also ends the map and marker-click channel names. Permission tests
 * drive the plugin through the activity's permission-result callback via answerPermissions and
 * read its messages to Flutter back with sent(). Location tests feed simulated GPS fixes while
 * idling every looper so that timed work runs. Model tests turn Flutter JSON into map options and
 * markers through GsonUtil. Numbers read back from JSON maps are cast to double.
 */
package com.yz.yz_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.example.fpf_flutter.AppTestBase;
import com.yz.yz_amap.model.FlutterAMapOptions;
import com.yz.yz_amap.model.FlutterAMapZoomPosition;
import com.yz.yz_amap.model.FlutterMarkerCircleOptions;
import com.yz.yz_amap.model.FlutterMarkerOptions;
import com.yz.yz_amap.utils.GsonUtil;

import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class AMapPluginTest extends AppTestBase {
    private static final String PERMISSIONS = "com.yz.amamp/map_permissions";
    private static final String LOCATION = "com.yz.amamp/location";
    private static final String MAP = "com.yz.amamp/map7";
    /**
     * Marker JSON shared by the map-view and model tests; the model test checks that each field
     * reaches the MarkerOptions.
     */
    private static final String MARKER = "{\"title\":\"pig\",\"snippet\":\"pen 3\",\"visible\":true,\"draggable\":true,"
            + "\"anchorU\":0.5,\"anchorV\":1.0,\"infoWindowOffsetX\":4,\"position\":{\"latitude\":22.5,\"longitude\":113.9}}";

    /** The app's own request at its start is answered (cancelled) before the plugin asks. */
    private Object requestLocationPermissions() {
        answerPermissions(2019, new String[0], new int[0]);
        return permissions("METHOD_REQUEST_LOCATION_PERMISSION");
    }

    private Object permissions(String method) {
        return call(PERMISSIONS, method, null).result;
    }

    /**
     * Builds a grant-result array of one repeated value; for example, results(7,
     * PERMISSION_DENIED) answers all seven requested permissions with a denial.
     */
    private int[] results(int count, int result) {
        int[] results = new int[count];
        Arrays.fill(results, result);
        return results;
    }

    /**
     * Same key/value argument form as the permission and location helpers, sent on the map7
     * channel.
     */
    private Object map(String method, Object... keysAndValues) {
        return call(MAP, method, arguments(keysAndValues)).result;
    }

    /** Simulates a GPS fix every 0.5 s for the given time, idling every looper. */
    private void gpsFixesFor(int millis) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Each pass idles every looper for 100 ms, and every fifth pass first sends a fix. For
        // example, gpsFixesFor(2000) runs 20 passes and sends 4 fixes, at 0, 0.5, 1 and 1.5 s; a
        // value under 100 runs no pass and sends nothing.
        for (int i = 0; i < millis / 100; i++) {
            if (i % 5 == 0) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(22.5);
                fix.setLongitude(113.9);
                fix.setAltitude(30);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                Bundle extras = new Bundle();
                extras.putInt("satellites", 8);
                fix.setExtras(extras);
                shadowOf(locationManager).simulateLocation(fix);
            }
            // Idling every looper rather than only the main one lets work queued on any looper
            // run.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idleFor(Duration.ofMillis(100));
            }
        }
    }

    private void enableGps() {
        // Grants both location permissions and turns on the GPS provider, which the location and
        // my-location tests need before they start.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void permissionRequestAnsweredOkAndChecks() {
        // The check stays false until the permissions are granted on the shadow application, which
        // is why the grant below comes before the answer.
        assertEquals(false, permissions("METHOD_CHECK_LOCATION_PERMISSIONS"));
        assertEquals(true, requestLocationPermissions());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(YzAMapPlugin.REQUEST_LOCATION_PERMISSION_CODE, request.requestCode);
        // The plugin asks for seven permissions in one request under its own request code.
        assertEquals(7, request.requestedPermissions.length);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // An answer with all seven granted makes the plugin send the OK message once, carrying the
        // string "true".
        answerPermissions(request.requestCode, request.requestedPermissions,
                results(7, PackageManager.PERMISSION_GRANTED));
        assertEquals(Collections.singletonList("true"), sent("METHOD_RECEIVE_LOCATION_PERMISSIONS_OK"));
        assertEquals(true, permissions("METHOD_CHECK_LOCATION_PERMISSIONS"));

        // The Wi-Fi check follows whether Wi-Fi is enabled, and the GPS check follows the GPS
        // provider alone: with network on and GPS off it still answers false.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        assertEquals(false, permissions("METHOD_CHECK_WIFI_PERMISSIONS"));
        wifiManager.setWifiEnabled(true);
        assertEquals(true, permissions("METHOD_CHECK_WIFI_PERMISSIONS"));
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, permissions("METHOD_CHECK_GPS_PERMISSIONS"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, permissions("METHOD_CHECK_GPS_PERMISSIONS"));
        // An unknown method on the permissions channel is reported as not implemented.
        assertTrue(call(PERMISSIONS, "METHOD_NOTHING", null).notImplemented);
    }

    @Test
    public void deniedPermissionsAreAskedAgainOrNamedForTheSettingsPage() {
        requestLocationPermissions();
        // The request is made twice, and the last request the activity saw is the one answered
        // below.
        permissions("METHOD_REQUEST_LOCATION_PERMISSION");
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With a rationale due for every permission, an all-denied answer makes the plugin request
        // again under the same code instead of pointing to the settings page.
        for (String permission : first.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerPermissions(first.requestCode, first.requestedPermissions, results(7, PackageManager.PERMISSION_DENIED));
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(YzAMapPlugin.REQUEST_LOCATION_PERMISSION_CODE, again.requestCode);
        assertTrue(sent("METHOD_RECEIVE_NEED_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS").isEmpty());

        // Once no rationale is due for coarse location, a second all-denied answer makes the
        // plugin send one settings message. It names the denied groups as bracketed labels joined
        // with no separator.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(again.requestCode, again.requestedPermissions, results(7, PackageManager.PERMISSION_DENIED));
        assertEquals(Collections.singletonList("【位置信息】【手机状态】【wifi】"),
                sent("METHOD_RECEIVE_NEED_JUMP_SETTINGS_TO_SET_LOCATION_PERMISSIONS"));
    }

    @Test
    public void jumpsOpenTheSettingsPages() {
        // The app-settings jump answers true and opens the details page of this app's package,
        // given as a package: URI.
        assertEquals(true, permissions("METHOD_JUMP_SETTINGS_TO_SET_PERMISSIONS"));
        Intent appSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:com.example.fpf_flutter", appSettings.getDataString());
        // The Wi-Fi and GPS jumps open the system Wi-Fi settings and the location-source settings.
        permissions("METHOD_JUMP_SETTINGS_TO_SET_WIFI_PERMISSIONS");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        permissions("METHOD_JUMP_SETTINGS_TO_SET_GPS_PERMISSIONS");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void distanceInMetresAndMinusOneForBadInput() {
        Map<String, Object> arguments = new HashMap<>();
        // One degree of longitude on the equator: 111194.9 m equals 6371000 × π / 180, one degree
        // of arc on a sphere of radius 6371 km, and the 0.1 tolerance covers rounding.
        arguments.put("positionA", "{\"latitude\":0,\"longitude\":0}");
        arguments.put("positionB", "{\"latitude\":0,\"longitude\":1}");
        assertEquals(111194.9, (double) call(LOCATION, "distanceLocation", arguments).result, 0.1);
        // Equal points give exactly 0, and a second position that cannot be parsed or is absent
        // gives -1.
        arguments.put("positionB", "{\"latitude\":0,\"longitude\":0}");
        assertEquals(0.0, (double) call(LOCATION, "distanceLocation", arguments).result, 0.0);
        arguments.put("positionB", "not a position");
        assertEquals(-1.0, (double) call(LOCATION, "distanceLocation", arguments).result, 0.0);
        arguments.remove("positionB");
        assertEquals(-1.0, (double) call(LOCATION, "distanceLocation", arguments).result, 0.0);
    }

    @Test
    public void locationCallsSendEachFixUntilStopped() {
        // startLocation answers true; over 2 s of simulated time with a fix every 0.5 s, at least
        // two location messages are expected.
        enableGps();
        assertEquals(true, call(LOCATION, "startLocation", null).result);
        gpsFixesFor(2000);
        List<Object> fixes = sent("receiveLocation");
        assertTrue(fixes.size() >= 2);
        // Each message is a JSON string, and the first with errorCode 0 is taken as the successful
        // fix; its coordinates and accuracy must match the simulated ones, and its time must be
        // set.
        Map<String, Object> fix = fixes.stream().map(json -> GsonUtil.<Object>toMap((String) json))
                .filter(location -> (double) location.get("errorCode") == 0).findFirst().get();
        assertEquals(22.5, (double) fix.get("latitude"), 0.01);
        assertEquals(113.9, (double) fix.get("longitude"), 0.01);
        assertEquals(5.0, (double) fix.get("accuracy"), 0.0);
        assertTrue((double) fix.get("time") > 0);

        // After stopLocation, 2 s more of fixes add no message, so the count taken right after
        // stopping does not change.
        assertEquals(true, call(LOCATION, "stopLocation", null).result);
        int stoppedAt = sent("receiveLocation").size();
        gpsFixesFor(2000);
        assertEquals(stoppedAt, sent("receiveLocation").size());

        // getLocation answers true and resumes delivery, so the count grows past the one taken at
        // the stop.
        assertEquals(true, call(LOCATION, "getLocation", null).result);
        gpsFixesFor(2000);
        assertTrue(sent("receiveLocation").size() > stoppedAt);
        assertTrue(call(LOCATION, "nothing", null).notImplemented);
    }

    @Test
    public void mapViewAnswersEveryMapAndMarkerMethod() {
        // View id 7 matches the map7 channel, and creation params set mapType 2, which shows as
        // satellite.
        PlatformView view = dart.createPlatformView("com.yz.amamp/mapview", 7, "{\"mapType\":2}");
        MapView mapView = (MapView) view.getView();
        assertEquals(AMap.MAP_TYPE_SATELLITE, mapView.getMap().getMapType());
        // setMapType answers true for 1 and switches to normal; 3 is refused with false and the
        // type stays normal.
        assertEquals(true, map("map#setMapType", "mapType", 1));
        assertEquals(AMap.MAP_TYPE_NORMAL, mapView.getMap().getMapType());
        assertEquals(false, map("map#setMapType", "mapType", 3));
        assertEquals(AMap.MAP_TYPE_NORMAL, mapView.getMap().getMapType());

        // setMyLocationStyle turns on the my-location layer.
        assertEquals(true, map("map#setMyLocationStyle"));
        assertTrue(mapView.getMap().isMyLocationEnabled());
        // A valid UI-settings JSON enables the compass and scale controls. An empty string answers
        // false, as do an unparseable marker, an empty marker list and an empty camera position
        // below.
        assertEquals(true, map("map#setUiSettings", "uiSettings", "{\"zoomPosition\":1,\"isCompassEnabled\":true,\"isScaleControlsEnabled\":true}"));
        assertTrue(mapView.getMap().getUiSettings().isCompassEnabled());
        assertTrue(mapView.getMap().getUiSettings().isScaleControlsEnabled());
        assertEquals(false, map("map#setUiSettings", "uiSettings", ""));
        assertEquals(true, map("marker#addMarker", "markerOptions", MARKER));
        assertEquals(false, map("marker#addMarker", "markerOptions", "not a marker"));
        // addMarkers takes a JSON list together with flags for clearing old markers and moving to
        // the center.
        assertEquals(true, map("marker#addMarkers", "markerOptionsList", "[" + MARKER + "," + MARKER + "]",
                "clearOldMarkers", true, "moveToCenter", true));
        assertEquals(false, map("marker#addMarkers", "markerOptionsList", "[]"));
        // The circle marker takes a radius, a fill color as a hex string and a position.
        assertEquals(true, map("marker#addCircleMarker", "markerCircleOptions",
                "{\"radius\":30,\"fillColor\":\"263F8EF5\",\"position\":{\"latitude\":22.5,\"longitude\":113.9}}"));
        assertEquals(true, map("map#moveToCameraPosition", "cameraPosition",
                "{\"target\":{\"latitude\":22.5,\"longitude\":113.9},\"zoom\":15,\"tilt\":0,\"bearing\":0}", "withAnimation", false));
        assertEquals(false, map("map#moveToCameraPosition", "cameraPosition", ""));
        // Both clear methods answer true.
        assertEquals(true, map("marker#clear"));
        assertEquals(true, map("map#clear"));
        assertTrue(call(MAP, "map#nothing", null).notImplemented);
    }

    @Test
    public void markerClicksMyLocationLifecycleAndDispose() {
        enableGps();
        // Null creation params still create a map, and no marker click is posted on the
        // marker_click7 channel before anything is tapped.
        PlatformView view = dart.createPlatformView("com.yz.amamp/mapview", 7, null);
        assertTrue(dart.listen("com.yz.amamp/marker_click7", null).isEmpty());
        map("map#setMyLocationStyle");
        Map<String, Object> position = null;
        // Runs up to 20 rounds of 0.5 s, so at most 10 s of simulated time, stopping as soon as a
        // position message with a non-zero latitude arrives.
        for (int i = 0; i < 20 && position == null; i++) {
            gpsFixesFor(500);
            // Fixes from the GPS provider come between the failed network fixes, which are (0, 0).
            position = sent("receivePosition").stream().map(json -> GsonUtil.<Object>toMap((String) json))
                    .filter(fix -> (double) fix.get("latitude") != 0).findFirst().orElse(null);
        }
        assertEquals(22.5, (double) position.get("latitude"), 0.01);
        assertEquals(113.9, (double) position.get("longitude"), 0.01);

        // The view must keep working across a pause/resume cycle, and a second dispose must not
        // throw. After dispose the map channel reports not implemented, so its handler is gone.
        controller.pause().resume();
        view.dispose();
        view.dispose();
        assertTrue(call(MAP, "map#clear", null).notImplemented);
        // The activity is then taken through to destroy with the view already disposed.
        controller.pause().stop().destroy();
    }

    @Test
    public void optionCodesAndMarkerJsonReachTheMap() {
        // mapType 1 maps to normal, logoPosition 2 maps to bottom-right, and zoom controls come
        // through as enabled.
        AMapOptions options = GsonUtil.toBean("{\"mapType\":1,\"logoPosition\":2,\"zoomControlsEnabled\":true}", FlutterAMapOptions.class).toAMapOptions();
        assertEquals(AMap.MAP_TYPE_NORMAL, options.getMapType());
        assertEquals(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT, options.getLogoPosition());
        assertTrue(options.getZoomControlsEnabled());
        // An unknown mapType 9 falls back to normal, and logo code 1 gives bottom-center.
        options = GsonUtil.toBean("{\"mapType\":9,\"logoPosition\":1}", FlutterAMapOptions.class).toAMapOptions();
        assertEquals(AMap.MAP_TYPE_NORMAL, options.getMapType());
        assertEquals(AMapOptions.LOGO_POSITION_BOTTOM_CENTER, options.getLogoPosition());
        // Logo code 0 gives bottom-left, and the unknown code 7 falls back to bottom-left as well.
        options = GsonUtil.toBean("{\"logoPosition\":0}", FlutterAMapOptions.class).toAMapOptions();
        assertEquals(AMapOptions.LOGO_POSITION_BOTTOM_LEFT, options.getLogoPosition());
        assertEquals(AMapOptions.LOGO_POSITION_BOTTOM_LEFT,
                GsonUtil.toBean("{\"logoPosition\":7}", FlutterAMapOptions.class).toAMapOptions().getLogoPosition());
        // Zoom position 0 converts to -1.
        assertEquals(-1, FlutterAMapZoomPosition.toAMapZoomPosition(0));

        // Each field of MARKER reaches the MarkerOptions, including anchorV 1.0 and
        // infoWindowOffsetX 4.
        MarkerOptions marker = GsonUtil.toBean(MARKER, FlutterMarkerOptions.class).toMarkerOptions();
        assertEquals(22.5, marker.getPosition().latitude, 0.0);
        assertEquals(113.9, marker.getPosition().longitude, 0.0);
        assertEquals("pig", marker.getTitle());
        assertEquals("pen 3", marker.getSnippet());
        assertTrue(marker.isDraggable() && marker.isVisible());
        assertEquals(1.0f, marker.getAnchorV(), 0f);
        assertEquals(4, marker.getInfoWindowOffsetX());
        // Circle options without a position give a marker with a null position but keep the title.
        MarkerOptions circle = GsonUtil.toBean("{\"title\":\"pen\"}", FlutterMarkerCircleOptions.class).toMarkerOptions();
        assertEquals(null, circle.getPosition());
        assertEquals("pen", circle.getTitle());
    }
}
