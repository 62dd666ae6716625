/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.share.ShareUrlSearch; not the SDK.
 * Own code written from the app's calls: share links built from their inputs as links of Baidu's
 * public map URI API (a marker page for a location, a driving directions page for a route), with
 * coord_type=gcj02 because the app's coordinates are GCJ-02. A missing point gives a result whose
 * URL is null and whose error is RESULT_NOT_FOUND.
 * Threading: core/ResultDelivery.
 */
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.ResultDelivery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 分享链接检索。
 */
public class ShareUrlSearch {
    private static final String BASE = "https://api.map.baidu.com/";
    private static final String TAIL = "&coord_type=gcj02&output=html&src=com.privirix.passenger";
    private volatile OnGetShareUrlResultListener listener;

    private ShareUrlSearch() {
    }

    /** 新建检索实例 */
    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    /** 设置结果监听 */
    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    /**
     * 请求位置分享链接，结果回调 onGetLocationShareUrlResult。
     */
    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        String url = option.location == null ? null : BASE + "marker?location=" + point(option.location)
                + "&title=" + encode(option.name) + "&content=" + encode(option.snippet) + TAIL;
        ShareUrlResult result = new ShareUrlResult(url);
        ResultDelivery.deliver(() -> {
            OnGetShareUrlResultListener current = listener;
            if (current != null) {
                current.onGetLocationShareUrlResult(result);
            }
        });
        return true;
    }

    /**
     * 请求驾车路线分享链接，结果回调 onGetRouteShareUrlResult。
     */
    public boolean requestRouteShareUrl(RouteShareURLOption option) {
        LatLng from = option.from == null ? null : option.from.getLocation();
        LatLng to = option.to == null ? null : option.to.getLocation();
        String url = from == null || to == null ? null : BASE + "direction?origin=latlng:" + point(from)
                + "&destination=latlng:" + point(to) + "&mode=driving" + TAIL;
        ShareUrlResult result = new ShareUrlResult(url);
        ResultDelivery.deliver(() -> {
            OnGetShareUrlResultListener current = listener;
            if (current != null) {
                current.onGetRouteShareUrlResult(result);
            }
        });
        return true;
    }

    private static String point(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 释放检索实例，之后不再回调 */
    public void destroy() {
        listener = null;
    }
}
