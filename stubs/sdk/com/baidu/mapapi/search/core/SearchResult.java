/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.core.SearchResult; not the SDK.
 * Own code written from the app's calls: the error code every search result carries.
 */
package com.baidu.mapapi.search.core;

/**
 * 检索结果基类：error 为检索状态。
 */
public class SearchResult {
    /** 检索状态，NO_ERROR 表示成功 */
    public ERRORNO error = ERRORNO.NO_ERROR;

    /**
     * 检索状态码（拼写与 SDK 一致）。
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }
}
