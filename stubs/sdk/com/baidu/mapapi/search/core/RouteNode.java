/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.core.RouteNode; not the SDK.
 * Own code written from the app's calls: a route's start, end or step boundary.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 路线节点。
 */
public class RouteNode {
    private final LatLng location;

    /**
     * @param location 节点坐标
     */
    public RouteNode(LatLng location) {
        this.location = location;
    }

    /**
     * 节点坐标。
     */
    public LatLng getLocation() {
        return location;
    }
}
