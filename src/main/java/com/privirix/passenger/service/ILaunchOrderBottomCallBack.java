package com.privirix.passenger.service;

/**
 *预约出发时间回调
 */
public interface ILaunchOrderBottomCallBack {

    /**
     * The duration is in hours as a double, so 90 minutes arrives as 1.5.
     */
    void orderDuration(double hour );
}
