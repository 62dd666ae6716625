/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.OnGetRoutePlanResultListener; not the SDK.
 * Own code written from the app's calls (four app classes implement all six methods).
 */
package com.baidu.mapapi.search.route;

/**
 * 路线规划结果监听。
 */
public interface OnGetRoutePlanResultListener {
    /** 步行路线结果 */
    void onGetWalkingRouteResult(WalkingRouteResult result);

    /** 公交路线结果 */
    void onGetTransitRouteResult(TransitRouteResult result);

    /** 跨城公交路线结果 */
    void onGetMassTransitRouteResult(MassTransitRouteResult result);

    /** 驾车路线结果 */
    void onGetDrivingRouteResult(DrivingRouteResult result);

    /** 室内路线结果 */
    void onGetIndoorRouteResult(IndoorRouteResult result);

    /** 骑行路线结果 */
    void onGetBikingRouteResult(BikingRouteResult result);
}
