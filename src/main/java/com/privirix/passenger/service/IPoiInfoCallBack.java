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
     * adcode is the region code of the reverse geocoding result, 0 when it has none.
     */
    void poiListCallBack(List<PoiInfo> poiInfoList, int adcode );
}
