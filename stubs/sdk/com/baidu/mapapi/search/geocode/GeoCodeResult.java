/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult; not the SDK.
 * Own code written from the app's calls: only the type is used.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 正向地理编码结果。
 */
public class GeoCodeResult extends SearchResult {
}
