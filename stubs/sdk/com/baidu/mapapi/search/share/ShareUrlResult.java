/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.share.ShareUrlResult; not the SDK.
 * Own code written from the app's calls: the URL of a shared place or route.
 */
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * 分享链接结果。
 */
public class ShareUrlResult extends SearchResult {
    private final String url;

    ShareUrlResult(String url) {
        this.url = url;
        if (url == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    /** 分享链接；参数不全时为 null */
    public String getUrl() {
        return url;
    }
}
