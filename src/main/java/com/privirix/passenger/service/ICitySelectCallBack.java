/*
 * Callback that passes a chosen city name back as a string.
 */
package com.privirix.passenger.service;

/**
 * 城市选择回调
 */
public interface ICitySelectCallBack {

    void choiceCityCallBack(String city);
}
