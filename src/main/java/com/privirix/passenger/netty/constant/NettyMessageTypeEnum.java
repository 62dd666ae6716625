/*
 * Lists the message types sent over the netty connection, each pairing a Chinese label with the
 * string used as the message type value; fromValue maps a received value back to its constant.
 */
package com.privirix.passenger.netty.constant;

import java.util.Arrays;

/**
 * <p>
 * netty 通信类型
 */
public enum NettyMessageTypeEnum {

    // 连接
    CONNECT("连接", "CONNECT"),
    // 心跳
    HEARTBEAT("心跳", "HEARTBEAT"),

    // 订单-连接
    ORDER_CONNECT("订单-连接", "ORDER_CONNECT"),
    // 订单行驶-司机定位
    ORDER_TRAVEL_LOCATION("订单行驶-司机定位", "ORDER_MOTORIST_TRAVEL_LOCATION"),
    // 订单行驶-乘客定位
    ORDER_PASSENGER_TRAVEL_LOCATION("订单行驶-乘客定位", "ORDER_PASSENGER_TRAVEL_LOCATION"),
    // 订单取消
    ORDER_CANCEL("订单取消", "ORDER_CANCEL"),
    // 预约订单-司机取消订单
    ORDER_MOTORIST_CANCEL_SUBSCRIBE("预约订单-司机取消订单", "ORDER_MOTORIST_CANCEL_SUBSCRIBE"),
    // 订单已接单状态
    ORDER_RECEIVE("订单已接单", "ORDER_RECEIVE"),
    // 预约订单-到达上车点
    ORDER_SUBSCRIBE_DEPART("预约订单-到达上车点", "ORDER_SUBSCRIBE_DEPART"),
    // 实时订单-到达上车点
    ORDER_ARRIVE_START_LOCATION("实时订单-到达上车点", "ORDER_ARRIVE_START_LOCATION"),
    // 订单-接到乘客
    ORDER_RECEIVE_PASSENGER("订单-接到乘客", "ORDER_RECEIVE_PASSENGER"),
    // 实时订单-到达目的地
    ORDER_ARRIVE_END_LOCATION("实时订单-到达目的地", "ORDER_ARRIVE_DESTINATION"),
    // 订单-发起收款
    ORDER_COMPLETED_PASSENGER("订单-发起收款", "ORDER_COMPLETED_PASSENGER"),
    // 订单-发起收款
    ORDER_COLLECTION_STATUS("订单-发起收款", "ORDER_COLLECTION_STATUS"),
    // 订单-行驶时间
    ORDER_TRAVEL_TIME("订单-行驶时间", "ORDER_TRAVEL_TIME"),
    // 订单-导航偏航
    ORDER_NAVI_YAW("订单-导航偏航", "ORDER_NAVI_YAW"),

    // 消息通信类型
    IM_CHAT("消息通信", "IM_CHAT"),
    ;


    /**
     * Linear scan comparing value, not the constant name, so ORDER_TRAVEL_LOCATION is found by
     * "ORDER_MOTORIST_TRAVEL_LOCATION"; an unknown or null value yields null.
     */
    public static NettyMessageTypeEnum fromValue(String value) {
        return Arrays.stream(NettyMessageTypeEnum.values()).filter(type -> type.getValue().equals(value)).findFirst().orElse(null);
    }

    NettyMessageTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    /**
     * Wire value; unique across all constants, so findFirst can only ever return the single match.
     */
    private final String value;
    /**
     * Display label, distinct from the built-in name(); labels are not unique, since
     * ORDER_COMPLETED_PASSENGER and ORDER_COLLECTION_STATUS share one, so only value identifies a
     * constant.
     */
    private final String name;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
