/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MyLocationConfiguration; not the SDK.
 * Own code written from the app's calls: how the my-location layer is drawn.
 */
package com.baidu.mapapi.map;

/**
 * 定位图层配置。
 */
public final class MyLocationConfiguration {
    /**
     * 定位图层模式；NORMAL 为普通态，地图不随定位移动。
     */
    public enum LocationMode {
        NORMAL
    }

    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    /**
     * @param mode            图层模式
     * @param enableDirection 是否画出方向
     * @param customMarker    自定义图标，null 时画默认的蓝点
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
