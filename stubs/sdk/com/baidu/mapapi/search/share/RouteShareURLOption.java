/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.share.RouteShareURLOption; not the SDK.
 * Own code written from the app's calls: the two ends and the mode of a shared route.
 */
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.route.PlanNode;

/**
 * 路线分享参数。
 */
public class RouteShareURLOption {
    PlanNode from;
    PlanNode to;

    /**
     * 分享的路线方式。
     */
    public enum RouteShareMode {
        CAR_ROUTE_SHARE_MODE
    }

    /** 起点 */
    public RouteShareURLOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    /** 终点 */
    public RouteShareURLOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    /** 路线方式（拼写与 SDK 一致）；只有驾车一种 */
    public RouteShareURLOption routMode(RouteShareMode mode) {
        return this;
    }
}
