/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation; not the SDK.
 * Own code written from the app's calls: one location fix with its address details.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次定位结果（坐标为 GCJ-02）。
 */
public class BDLocation {
    /** GPS 定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;
    /** 离线定位结果 */
    public static final int TypeOffLineLocation = 66;

    double latitude;
    double longitude;
    float radius;
    int locType;
    String province;
    String city;
    String district;
    String addrStr;
    String locationDescribe;
    final List<Poi> poiList = new ArrayList<>();

    BDLocation() {
    }

    /** 纬度 */
    public double getLatitude() {
        return latitude;
    }

    /** 经度 */
    public double getLongitude() {
        return longitude;
    }

    /** 精度半径，米 */
    public float getRadius() {
        return radius;
    }

    /** 定位类型 */
    public int getLocType() {
        return locType;
    }

    /** 省份 */
    public String getProvince() {
        return province;
    }

    /** 城市 */
    public String getCity() {
        return city;
    }

    /** 区县 */
    public String getDistrict() {
        return district;
    }

    /** 详细地址 */
    public String getAddrStr() {
        return addrStr;
    }

    /** 位置描述，如“在珠海站附近” */
    public String getLocationDescribe() {
        return locationDescribe;
    }

    /** 附近的兴趣点，由近及远；不为 null */
    public List<Poi> getPoiList() {
        return poiList;
    }
}
