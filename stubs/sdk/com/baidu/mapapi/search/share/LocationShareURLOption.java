/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.share.LocationShareURLOption; not the SDK.
 * Own code written from the app's calls: the point, name and description of a shared location.
 */
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;

/**
 * 位置分享参数。
 */
public class LocationShareURLOption {
    LatLng location;
    String name;
    String snippet;

    /** 位置 */
    public LocationShareURLOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** 名称 */
    public LocationShareURLOption name(String name) {
        this.name = name;
        return this;
    }

    /** 描述 */
    public LocationShareURLOption snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
