package com.privirix.passenger.service;

/**
 *预约出发时间回调
 */
public interface ILaunchOrderBottomCallBack {

    /**
     * The route's length in kilometres.
     */
    void orderKilometre(double kilometre);
}
