/*
 * Callback that passes a chosen area code back as a string.
 */
package com.privirix.passenger.service;

/**
 * 区号回调
 */
public interface IAreaCodeCallBack {

    void choiceAreaCodeCallBack(String areaCode);
}
