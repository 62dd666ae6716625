/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.RoutePlanSearch; not the SDK.
 * Own code written from the app's calls: a driving route computed from its two ends. The route is
 * the straight line from start to end, cut into steps of at most STEP_METRES; its distance is the
 * sum of the steps' great-circle lengths in metres and its duration that distance at
 * AVERAGE_SPEED_KMH, in seconds. No traffic data exists here: with a traffic policy each step
 * reports level 0 (unknown). A missing start or end gives RESULT_NOT_FOUND.
 * Threading: core/ResultDelivery (a pool-thread caller has the result before drivingSearch returns).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.ResultDelivery;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路线规划检索（驾车）。
 */
public class RoutePlanSearch {
    /** 单个路段的最大长度，米 */
    private static final double STEP_METRES = 1000;
    /** 平均车速，公里/小时 */
    private static final double AVERAGE_SPEED_KMH = 30;
    private volatile OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    /** 新建检索实例 */
    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /** 设置结果监听 */
    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * 发起驾车路线规划。
     *
     * @return 参数为空时为 false，不回调
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null) {
            return false;
        }
        DrivingRouteResult result = new DrivingRouteResult();
        LatLng start = option.from == null ? null : option.from.getLocation();
        LatLng end = option.to == null ? null : option.to.getLocation();
        if (start == null || end == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines.add(route(start, end, option.trafficPolicy != null));
        }
        ResultDelivery.deliver(() -> {
            OnGetRoutePlanResultListener current = listener;
            if (current != null) {
                current.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /**
     * 起终点之间的直线路线。
     */
    private static DrivingRouteLine route(LatLng start, LatLng end, boolean withTraffic) {
        int count = Math.max(1, (int) Math.ceil(DistanceUtil.getDistance(start, end) / STEP_METRES));
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
        double distance = 0;
        LatLng entrance = start;
        for (int i = 1; i <= count; i++) {
            double f = (double) i / count;
            LatLng exit = i == count ? end : new LatLng(start.latitude + (end.latitude - start.latitude) * f,
                    start.longitude + (end.longitude - start.longitude) * f);
            distance += DistanceUtil.getDistance(entrance, exit);
            steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(entrance, exit), withTraffic ? new int[1] : null));
            entrance = exit;
        }
        int duration = (int) Math.round(distance / (AVERAGE_SPEED_KMH / 3.6));
        return new DrivingRouteLine(new RouteNode(start), new RouteNode(end), (int) Math.round(distance), duration, steps);
    }

    /** 释放检索实例，之后不再回调 */
    public void destroy() {
        listener = null;
    }
}
