/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatus; not the SDK.
 * Own code written from the app's calls: the camera (centre and zoom) with the visible area and window.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * 地图状态：中心点、缩放级别，以及由 BaiduMap.getMapStatus 给出的可见范围与窗口范围。
 */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** 可见的经纬度范围；Builder 构造的状态为 null */
    public final LatLngBounds bound;
    /** 地图窗口（像素）；Builder 构造的状态为 null */
    public final WinRound winRound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound, WinRound winRound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
        this.winRound = winRound;
    }

    /**
     * 地图状态构造器；未设的项沿用地图当前值。
     */
    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null, null);
        }
    }
}
