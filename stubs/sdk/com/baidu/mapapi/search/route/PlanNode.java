/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.PlanNode; not the SDK.
 * Own code written from the app's calls: a route's start or end given by a coordinate.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * 路线规划节点。
 */
public class PlanNode {
    private final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    /** 以坐标构造节点 */
    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }

    /** 节点坐标 */
    public LatLng getLocation() {
        return location;
    }
}
