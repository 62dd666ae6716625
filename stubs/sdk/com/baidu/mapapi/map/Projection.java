/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Projection; not the SDK.
 * Own code written from the app's calls: a Web-Mercator mapping between coordinates and screen pixels,
 * taken from one map status (target at the centre point, 256 * 2^zoom pixels around the world).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图投影：经纬度与屏幕像素互换（某一时刻地图状态的快照）。
 */
public final class Projection {
    /** 赤道周长（米） */
    private static final double EQUATOR = 40075016.686;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldPixels;
    private final double targetX;
    private final double targetY;
    private final double centreX;
    private final double centreY;

    /**
     * @param target  屏幕中心点对应的坐标
     * @param zoom    缩放级别
     * @param centreX 中心点横坐标（像素）
     * @param centreY 中心点纵坐标（像素）
     */
    Projection(LatLng target, float zoom, double centreX, double centreY) {
        this.worldPixels = worldPixels(zoom);
        this.targetX = x(target.longitude);
        this.targetY = y(target.latitude);
        this.centreX = centreX;
        this.centreY = centreY;
    }

    /**
     * 坐标转屏幕像素点。
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(centreX + (x(latLng.longitude) - targetX) * worldPixels),
                (int) Math.round(centreY + (y(latLng.latitude) - targetY) * worldPixels));
    }

    /** 屏幕像素点转坐标 */
    LatLng fromScreenLocation(double screenX, double screenY) {
        return new LatLng(latitude(targetY + (screenY - centreY) / worldPixels),
                longitude(targetX + (screenX - centreX) / worldPixels));
    }

    /** 某纬度处若干米对应的像素数 */
    float metresToPixels(double metres, double latitude) {
        return (float) (metres * worldPixels / (EQUATOR * Math.cos(Math.toRadians(latitude))));
    }

    /** 该级别下全球宽度（像素） */
    static double worldPixels(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** 经度转墨卡托横坐标（0~1） */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 纬度转墨卡托纵坐标（0~1，北为 0） */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
