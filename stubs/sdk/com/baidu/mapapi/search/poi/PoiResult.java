/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.poi.PoiResult; not the SDK.
 * Own code written from the app's calls: the POI list of a POI search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 检索结果。
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi = new ArrayList<>();

    /** 全部 POI */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
