/*
 * Holds the keys exchanged over the Netty connection: two field names, for the channel key and the
 * content, plus prefixes that pick the handler for each order event. Each handler prefix ends with
 * a colon, so a value appended after it forms the final key segment. Every order-status handler,
 * real-time or reservation, ends in PASSENGER:.
 */
package com.privirix.passenger.constant;

public class NettyHandlerConstant {


    /**
     * Unlike the handler prefixes below, this key has no PASSENGER segment.
     */
    public static final String ORDER_NAVI_YAW = "ORDER_NAVI_YAW:";

    /**
     * 网络唯一key值
     */
    public static final String NETTY_CHANNEL_KEY = "channelKey";
    /**
     * 网络请求数据
     */
    public static final String NETTY_CONTENT = "content";

    /**
     * 接单成功处理器
     */
    public static final String RECEIVE_HANDLER = "ORDER_STATUS_RECEIVE:PASSENGER:";

    /**
     * 司机出发处理器
     */
    public static final String RECEIVE_PASSENGER_HANDLER = "ORDER_STATUS_RECEIVE_PASSENGER:PASSENGER:";

    /**
     * 到达乘客发车点的处理器
     */
    public static final String ARRIVE_START_LOCATION_HANDLER = "ORDER_STATUS_ARRIVE_START_LOCATION:PASSENGER:";

    /**
     * 完成订单处理器
     */
    public static final String COMPLETED_HANDLER = "ORDER_STATUS_COMPLETED:PASSENGER:";

    /**
     * 到达目的地处理器
     */
    public static final String ARRIVE_END_LOCATION_HANDLER = "ORDER_STATUS_ARRIVE_DESTINATION_QUEUE:PASSENGER:";

    /**
     * 乘客定位处理器
     */
    public static final String PASSENGER_LOCATION_HANDLER = "ORDER_PASSENGER_LOCATION:PASSENGER:";

    /*-------预约处理器-----*/

    public static final String SUBSCRIBE_ARRIVE_START_LOCATION_HANDLER = "ORDER_STATUS_SUBSCRIBE_ARRIVE_START_LOCATION:PASSENGER:";

    public static final String SUBSCRIBE_CANCEL_HANDLER = "ORDER_STATUS_SUBSCRIBE_CANCEL:PASSENGER:";

    public static final String SUBSCRIBE_RECEIVE_HANDLER = "ORDER_STATUS_SUBSCRIBE_RECEIVE:PASSENGER:";
}
