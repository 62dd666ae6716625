package com.privirix.passenger.domain;

/**
 * 地点搜索记录
 */
public class PoiSearchingRecord {
    /**
     * 城市
     *
     */
    private String city;

}
