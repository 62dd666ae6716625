/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.poi.PoiDetailResult; not the SDK.
 * Own code written from the app's calls: only the type is used.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * POI 检索结果类型（应用只在监听签名中使用）。
 */
public class PoiDetailResult extends SearchResult {
}
