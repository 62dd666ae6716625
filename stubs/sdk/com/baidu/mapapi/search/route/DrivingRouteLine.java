/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.DrivingRouteLine; not the SDK.
 * Own code written from the app's calls: a driving route made of steps whose way points join up.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

/**
 * 驾车路线。
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<DrivingStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    /**
     * 驾车路段：首个途经点为入口，末个为出口，与下一路段的入口相同。
     */
    public static class DrivingStep {
        private final List<LatLng> wayPoints;
        private final int[] trafficList;

        DrivingStep(List<LatLng> wayPoints, int[] trafficList) {
            this.wayPoints = wayPoints;
            this.trafficList = trafficList;
        }

        /** 途经点 */
        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        /** 每个小段的路况（0 未知，1 畅通，2 缓行，3 拥堵，4 严重拥堵）；未要路况时为 null */
        public int[] getTrafficList() {
            return trafficList;
        }

        /** 路段入口 */
        public RouteNode getEntrance() {
            return new RouteNode(wayPoints.get(0));
        }

        /** 路段出口 */
        public RouteNode getExit() {
            return new RouteNode(wayPoints.get(wayPoints.size() - 1));
        }
    }
}
