package com.privirix.passenger.service;

import com.privirix.passenger.domain.Order;

import java.util.List;

public interface IMainBottomCallBack {

    /**
     * Receives the existing orders and returns a list, which may differ from the one passed in.
     */
    List<Order> existOrderListData(List<Order> orderList );

    /**
     * The status is an Integer, so null can be passed as well as a number.
     */
    void existSingleOrder(Integer orderStatus);
}
