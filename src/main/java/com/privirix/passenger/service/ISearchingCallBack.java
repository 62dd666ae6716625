/*
 * Callback pair: one sends a SearchingData result out, the other supplies a city string.
 */
package com.privirix.passenger.service;

import com.privirix.passenger.domain.SearchingData;

/**
 *搜索功能回调
 */
public interface ISearchingCallBack {

    void sendPoiToActivity(SearchingData poiInfo);


    String sendCityToSearching();
}
