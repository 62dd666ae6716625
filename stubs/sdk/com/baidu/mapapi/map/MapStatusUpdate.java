/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate; not the SDK.
 * Own code written from the app's calls: a camera change, resolved by BaiduMap against its size.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * 地图状态变更：新中心点/级别（null 或 NaN 表示不变），或要容纳的范围。
 */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    /** 要完整显示的范围；非 null 时 fit 有效 */
    final LatLngBounds bounds;
    /** 两项为居中的宽、高；四项为左、上、右、下边距（像素） */
    final int[] fit;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int[] fit) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.fit = fit;
    }
}
