/*
 * Mutable record of a place picked in location search: the city name, region code, place name and
 * coordinates, each with a getter and a setter.
 */
package com.privirix.passenger.domain;

/**
 * 用户在地点检索中选中的地点
 */
public class SearchingData {

    /**
     * 城市
     */
    private String city;

    /**
     * 行政区划代码
     */
    private Integer cityCode;

    /**
     * 地点名称
     */
    private String key;

    /**
     * Primitive double, so an unset coordinate reads as 0.0 rather than null, unlike the boxed
     * cityCode.
     */
    private double latitude;

    private double longitude;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityCode() {
        return cityCode;
    }

    public void setCityCode(Integer cityCode) {
        this.cityCode = cityCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
