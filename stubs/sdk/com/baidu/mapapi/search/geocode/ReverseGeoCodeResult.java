/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult; not the SDK.
 * Own code written from the app's calls: address, adcode and nearby POIs of a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码结果；未找到时 error 为 RESULT_NOT_FOUND，列表为空。
 */
public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;
    int adcode;
    final AddressComponent addressDetail = new AddressComponent();
    final List<PoiInfo> poiList = new ArrayList<>();
    private final List<PoiRegionsInfo> poiRegionsInfoList = new ArrayList<>();

    /** 所在区域（AOI）列表；本地地点表没有区域面，恒为空 */
    public List<PoiRegionsInfo> getPoiRegionsInfoList() {
        return poiRegionsInfoList;
    }

    /** 半径内的 POI，由近及远 */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /** 区县行政区划代码 */
    public int getAdcode() {
        return adcode;
    }

    /** 检索点 */
    public LatLng getLocation() {
        return location;
    }

    /** 结构化地址 */
    public String getAddress() {
        return address;
    }

    /** 地址组成 */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /**
     * 所在区域信息。
     */
    public static class PoiRegionsInfo {
        private String regionName;

        /** 区域名称 */
        public String getRegionName() {
            return regionName;
        }
    }

    /**
     * 地址组成。
     */
    public static class AddressComponent {
        /** 城市 */
        public String city;
        /** 检索点相对最近地点的方位 */
        public String direction;
    }
}
