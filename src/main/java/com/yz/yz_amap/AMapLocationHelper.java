/*
 * Static helpers start and stop AMap location fixes on a client the caller supplies, and measure
 * the straight-line distance between two LatLng points. getLocation and startLocation each build a
 * fresh option object, set it and the listener on the client, and then start the client, so
 * results reach the listener rather than a return value. stopLocation ends either mode. Both
 * distance methods return -1 when a point is null, so a negative result means missing input rather
 * than a real distance.
 */
package com.yz.yz_amap;

import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * 定位 相关
 */
public class AMapLocationHelper {

    private AMapLocationHelper() {

    }

    /**
     * 获取一次定位信息
     *
     * @param locationClient           locationClient
     * @param locationClientOption     locationClientOption
     * @param amapLocationListener     amapLocationListener
     */
    public static void getLocation(AMapLocationClient locationClient, AMapLocationClientOption locationClientOption, AMapLocationListener amapLocationListener) {
        // A null client makes the call do nothing, and nothing reaches the listener.
        if (null != locationClient) {
            // A new option object is built on each call, so settings from an earlier
            // startLocation, such as the one-second interval, do not carry over.
            AMapLocationClientOption option = new AMapLocationClientOption();
            /**
             * 设置发生场景
             */
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);

            //设置定位参数
            locationClient.setLocationOption(option);
            //设置定位监听
            locationClient.setLocationListener(amapLocationListener);
            // Starting comes last, so the client already holds this call's option and listener
            // when it runs.
            locationClient.startLocation();
        }
    }

    /**
     * 开始持续定位
     *
     * @param locationClient       locationClient
     * @param amapLocation         amapLocation
     * @param amapLocationListener amapLocationListener
     */
    public static void startLocation(AMapLocationClient locationClient, AMapLocationClientOption amapLocation, AMapLocationListener amapLocationListener) {
        if (null != locationClient) {
            // Built fresh, as in getLocation; the settings below ask for continuous high-accuracy
            // tracking with addresses and with mock locations refused.
            AMapLocationClientOption option = new AMapLocationClientOption();
            /**
             * 设置定位模式为高精度模式，
             * Battery_Saving，为低功耗模式；
             * Device_Sensors，仅使用设备定位模式；
             * Hight_Accuracy，为高精度模式
             */
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            /**
             * 设置是否返回地址信息
             */
            option.setNeedAddress(true);
            /**
             * 设置是否只定位一次
             */
            option.setOnceLocation(false);
            /**
             * 设置是否强制刷新WIFI
             */
            option.setWifiActiveScan(true);
            /**
             * 设置是否允许模拟位置
             */
            option.setMockEnable(false);
            /**
             * 设置定位间隔
             * 单位毫秒
             */
            option.setInterval(1000);

            //设置定位参数
            locationClient.setLocationOption(option);

            //设置定位监听
            locationClient.setLocationListener(amapLocationListener);

            // From here the listener keeps getting fixes, with once-location off and a 1000 ms
            // interval, until stopLocation is called on the same client.
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     *
     * @param locationClient locationClient
     */
    public static void stopLocation(AMapLocationClient locationClient) {
        // With a null client this does nothing.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 默认的定位参数
     *
     * @return defaultLocationClientOption
     */
    private static AMapLocationClientOption getDefaultLocationClientOption() {
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClientOption.setGpsFirst(false);
        locationClientOption.setHttpTimeOut(30000);
        locationClientOption.setInterval(2000);
        locationClientOption.setNeedAddress(true);
        locationClientOption.setOnceLocation(false);
        locationClientOption.setOnceLocationLatest(false);

        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        locationClientOption.setSensorEnable(false);
        locationClientOption.setWifiScan(true);
        locationClientOption.setLocationCacheEnable(true);
        locationClientOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return locationClientOption;
    }

    /**
     * 计算 两个 点 之间的 直线 距离
     *
     * @param positionA positionA
     * @param positionB positionB
     * @return distance
     */
    public static float calculateLineDistance(LatLng positionA, LatLng positionB) {
        // If either point is null the result is -1, a value no real distance can take, so callers
        // can tell missing input from a result.
        if (positionA != null && positionB != null) {
            // The SDK gives the distance in metres as a float.
            float distance = AMapUtils.calculateLineDistance(positionA, positionB);
            Log.v("zxxd", "calculateLineDistance " + distance);
            if (0.0f == distance) {
                return 0.0f;
            }
            return Math.abs(distance);
        }
        return -1.0f;
    }

    /**
     * 计算 两个 点 之间的 直线 距离 修正版（球面余弦公式，单位 米）
     *
     * @param positionA positionA
     * @param positionB positionB
     * @return distance
     */
    public static double calculateLineDistanceImprove(LatLng positionA, LatLng positionB) {
        if (positionA != null && positionB != null) {
            // R is the Earth radius in kilometres; the result is multiplied by 1000 at the end to
            // give metres.
            double R = 6371;
            // This factor is π/180 and turns the degree coordinates into the radians that Math.sin
            // and Math.cos expect.
            double d2r = 0.017453292519943295;
            double longitudeA = positionA.longitude * d2r;
            double longitudeB = positionB.longitude * d2r;
            double latitudeA = positionA.latitude * d2r;
            double latitudeB = positionB.latitude * d2r;
            // Spherical law of cosines gives the cosine of the central angle. Example: two points
            // on the equator one degree of longitude apart give cos(0.0174533) ≈ 0.999848.
            double cosAngle = Math.sin(latitudeA) * Math.sin(latitudeB)
                    + Math.cos(latitudeA) * Math.cos(latitudeB) * Math.cos(longitudeB - longitudeA);
            // 浮点误差可能使值略超出 [-1, 1]，acos 会返回 NaN
            cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));
            // In the example, acos gives 0.0174533 rad, and 0.0174533 × 6371 × 1000 ≈ 111195
            // metres. acos never returns a negative value here.
            double distance = Math.acos(cosAngle) * R * 1000;
            if (0.0 == distance) {
                return 0.0;
            }
            return distance < 0 ? -1.0 * distance : distance;
        }
        // Null input gives -1 here too, the same as calculateLineDistance.
        return -1.0;
    }
}
