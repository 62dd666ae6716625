/*
 * Passenger position report for one order. The order id and coordinates are fixed by the
 * constructor, while the channel key is assigned afterwards through setNettyKey.
 */
package com.privirix.passenger.domain;

import java.math.BigDecimal;

/**
 * 行程中上传的乘客位置（netty ORDER_PASSENGER_TRAVEL_LOCATION 的内容）
 */
public class OrderUploadBo {

    private final Long orderId;

    /**
     * BigDecimal keeps the coordinate digits exactly as they were passed in, with no
     * floating-point rounding.
     */
    private final BigDecimal longitude;

    private final BigDecimal latitude;

    /**
     * 乘客定位 netty 通道的 key
     */
    private String nettyKey;

    public OrderUploadBo(Long orderId, BigDecimal longitude, BigDecimal latitude) {
        this.orderId = orderId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void setNettyKey(String nettyKey) {
        this.nettyKey = nettyKey;
    }
}
