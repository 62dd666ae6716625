/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.utils.DistanceUtil; not the SDK.
 * Own code written from the app's calls: great-circle (haversine) distance on a spherical Earth.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 距离计算。
 */
public final class DistanceUtil {
    /** 地球平均半径（米） */
    private static final double EARTH_RADIUS = 6371008.8;

    private DistanceUtil() {
    }

    /**
     * 两点间的大圆距离（米）；任一点为 null 时返回 -1。
     */
    public static double getDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return -1;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
