/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCoder; not the SDK.
 * Own code written from the app's calls: reverse geocoding answered from the local place list
 * (core/LocalPlaces): the places within the radius asked, nearest first, with the nearest one's
 * address, city and adcode; none in the radius gives RESULT_NOT_FOUND with empty lists.
 * Threading: core/ResultDelivery.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.ResultDelivery;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * 地理编码检索。
 */
public class GeoCoder {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    /** 新建检索实例 */
    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** 设置结果监听 */
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * 发起逆地理编码。
     *
     * @return 参数无检索点时为 false，不回调
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<LocalPlaces.Place> found = LocalPlaces.within(option.location, option.radius);
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            LocalPlaces.Place nearest = found.get(0);
            result.address = nearest.address;
            result.adcode = nearest.adcode;
            result.addressDetail.city = nearest.city;
            result.addressDetail.direction = direction(nearest.location(), option.location);
            for (LocalPlaces.Place place : found.subList(0, Math.min(found.size(), option.pageSize))) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.name;
                poi.address = place.address;
                poi.city = place.city;
                poi.location = place.location();
                poi.direction = direction(option.location, poi.location);
                result.poiList.add(poi);
            }
        }
        ResultDelivery.deliver(() -> {
            OnGetGeoCoderResultListener current = listener;
            if (current != null) {
                current.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /**
     * from 看 to 的方位（八方向）。
     */
    private static String direction(LatLng from, LatLng to) {
        double north = to.latitude - from.latitude;
        double east = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }

    /** 释放检索实例，之后不再回调 */
    public void destroy() {
        listener = null;
    }
}
