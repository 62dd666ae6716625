/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.DrivingRouteResult; not the SDK.
 * Own code written from the app's calls: the route lines of a driving search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线结果。
 */
public class DrivingRouteResult extends SearchResult {
    final List<DrivingRouteLine> routeLines = new ArrayList<>();

    /** 全部路线 */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
