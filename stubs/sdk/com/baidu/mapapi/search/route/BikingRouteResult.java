/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.route.BikingRouteResult; not the SDK.
 * Own code written from the app's calls: only the type is used (only driving routes are searched).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 路线检索结果类型（应用只在监听签名中使用）。
 */
public class BikingRouteResult extends SearchResult {
}
