/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener; not the SDK.
 * Own code written from the app's calls (DepartureFragment and DestinationFragment implement it).
 */
package com.baidu.mapapi.search.poi;

/**
 * POI 检索结果监听。
 */
public interface OnGetPoiSearchResultListener {
    /** POI 检索结果 */
    void onGetPoiResult(PoiResult result);

    /** POI 详情结果 */
    void onGetPoiDetailResult(PoiDetailResult result);

    /** POI 详情检索结果 */
    void onGetPoiDetailResult(PoiDetailSearchResult result);

    /** 室内 POI 结果 */
    void onGetPoiIndoorResult(PoiIndoorResult result);
}
