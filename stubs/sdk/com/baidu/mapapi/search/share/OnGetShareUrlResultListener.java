/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.share.OnGetShareUrlResultListener; not the SDK.
 * Own code written from the app's calls (anonymous in MapManager and SafeCenter).
 */
package com.baidu.mapapi.search.share;

/**
 * 分享链接结果监听。
 */
public interface OnGetShareUrlResultListener {
    /** POI 详情分享链接 */
    void onGetPoiDetailShareUrlResult(ShareUrlResult result);

    /** 位置分享链接 */
    void onGetLocationShareUrlResult(ShareUrlResult result);

    /** 路线分享链接 */
    void onGetRouteShareUrlResult(ShareUrlResult result);
}
