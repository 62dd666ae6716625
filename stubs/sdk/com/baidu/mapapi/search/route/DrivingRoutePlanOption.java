/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.DrivingRoutePlanOption; not the SDK.
 * Own code written from the app's calls: start, end, policy and traffic policy of a driving search.
 */
package com.baidu.mapapi.search.route;

/**
 * 驾车路线规划参数（可重复使用）。
 */
public class DrivingRoutePlanOption {
    PlanNode from;
    PlanNode to;
    DrivingTrafficPolicy trafficPolicy;

    /**
     * 驾车策略。
     */
    public enum DrivingPolicy {
        ECAR_DIS_FIRST,
        ECAR_TIME_FIRST
    }

    /**
     * 路况策略。
     */
    public enum DrivingTrafficPolicy {
        ROUTE_PATH_AND_TRAFFIC
    }

    /** 驾车策略；本替身的路线是起终点间的直线，两种策略结果相同 */
    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        return this;
    }

    /** 路况策略；设置后每段带路况（无路况数据，均为 0 未知） */
    public DrivingRoutePlanOption trafficPolicy(DrivingTrafficPolicy trafficPolicy) {
        this.trafficPolicy = trafficPolicy;
        return this;
    }

    /** 起点 */
    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    /** 终点 */
    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
