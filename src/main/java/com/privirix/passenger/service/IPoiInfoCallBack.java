package com.privirix.passenger.service;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 起始经纬度回调
 */
public interface IPoiInfoCallBack {

    void startLatLngCallBack(LatLng startLatLng );

    void sendLatLngCallBack(LatLng sendLatLng );

    /**
     * isTypePoi is an int, not a boolean, so it can mark more than two kinds of list.
     */
    void poiListCallBack(List<PoiInfo> poiInfoList, int isTypePoi );
}
