/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption; not the SDK.
 * Own code written from the app's calls: the point, search radius and page size of a reverse geocode.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * 逆地理编码参数。
 */
public class ReverseGeoCodeOption {
    LatLng location;
    int radius = 1000;
    int pageSize = 10;

    /** 检索点 */
    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** 接口版本；本替身只有一种结果格式 */
    public ReverseGeoCodeOption newVersion(int newVersion) {
        return this;
    }

    /** POI 检索半径，单位米 */
    public ReverseGeoCodeOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    /** 返回的 POI 数上限 */
    public ReverseGeoCodeOption pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
