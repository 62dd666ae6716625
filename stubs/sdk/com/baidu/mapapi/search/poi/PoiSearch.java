/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.poi.PoiSearch; not the SDK.
 * Own code written from the app's calls: the app creates it, sets a listener and destroys it, but
 * never issues a POI search, so there is no search method and nothing is ever called back.
 */
package com.baidu.mapapi.search.poi;

/**
 * POI 检索。
 */
public class PoiSearch {
    private PoiSearch() {
    }

    /** 新建检索实例 */
    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** 设置结果监听（无检索方法，故不会回调） */
    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
    }

    /** 释放检索实例 */
    public void destroy() {
    }
}
