/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.model.LatLngBounds; not the SDK.
 * Own code written from the app's calls: the smallest latitude/longitude box around some points.
 */
package com.baidu.mapapi.model;

import java.util.List;

/**
 * 经纬度矩形范围（东北角、西南角）。
 */
public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /**
     * 点是否在范围内（含边界）。
     */
    public boolean contains(LatLng point) {
        return point != null
                && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    /**
     * 逐点收拢出包含所有点的最小范围。
     */
    public static final class Builder {
        private double north = -90, south = 90, east = -180, west = 180;
        private boolean empty = true;

        public Builder include(LatLng point) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
            empty = false;
            return this;
        }

        public Builder include(List<LatLng> points) {
            for (LatLng point : points) {
                include(point);
            }
            return this;
        }

        /**
         * @return 范围；一个点也没有收入时为 null
         */
        public LatLngBounds build() {
            return empty ? null : new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
