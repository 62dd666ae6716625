/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.core.PoiInfo; not the SDK.
 * Own code written from the app's calls: a place with public fields the app reads and writes.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 兴趣点信息。
 */
public class PoiInfo {
    /** 名称 */
    public String name;
    /** 地址 */
    public String address;
    /** 所在城市 */
    public String city;
    /** 坐标（GCJ-02） */
    public LatLng location;
    /** 相对检索点的方位，如“东北” */
    public String direction;
}
