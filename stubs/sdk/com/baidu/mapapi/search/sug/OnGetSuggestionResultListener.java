/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.OnGetSuggestionResultListener; not the SDK.
 * Own code written from the app's calls (DepartureFragment and DestinationFragment implement it).
 */
package com.baidu.mapapi.search.sug;

/**
 * 输入提示结果监听。
 */
public interface OnGetSuggestionResultListener {
    /** 输入提示结果 */
    void onGetSuggestionResult(SuggestionResult result);
}
