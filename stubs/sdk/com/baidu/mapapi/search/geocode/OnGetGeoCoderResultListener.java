/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener; not the SDK.
 * Own code written from the app's calls (MapManager implements it).
 */
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码结果监听。
 */
public interface OnGetGeoCoderResultListener {
    /** 正向地理编码结果（本替身不发起正向编码） */
    void onGetGeoCodeResult(GeoCodeResult result);

    /** 逆地理编码结果 */
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
