/*
 * Names the RabbitMQ queues, exchanges and routing-key prefixes for order events. They are grouped
 * by event: real-time orders, reservations, cancellations, driver cancellation of reservations,
 * reservation departure, arrival at the pickup point, completion, driver location updates,
 * receive-status updates and manual trip status. Most groups pair one queue with one exchange and
 * one prefix. Every prefix except ORDER_DEPART_PREFIX ends in a colon, so an appended value forms
 * a separate segment. Only the real-time, reservation and cancellation groups carry a delay
 * constant.
 */
package com.privirix.passenger.constant;

/**
 * ORDER_REAL_TIME_EXPIRES is (1000 * 60) * 10 = 600000, which is ten minutes if read as
 * milliseconds. ORDER_SUBSCRIBE_EXPIRES copies it and ORDER_CANCEL_EXPIRES copies that, so
 * changing the first changes all three, and each must stay declared after the one it copies. The
 * names mix the spellings ToT and TOT and are case sensitive, so a broker-side name must match
 * exactly. The ORDER_RECEIVE_PASSENGER and ORDER_RECEIVE groups carry identical comments but name
 * distinct queues.
 */
public class RabbitOrderConstant {

    /*-------及时单队列-----*/

    /**
     * 及时单队列-延迟
     */
    public static final String ORDER_REAL_TIME_QUEUE = "RLT_ToT_REAL_TIME_QUEUE";

    /**
     * 及时单交换机-延迟
     */
    public static final String ORDER_REAL_TIME_EXCHANGE = "RLT_ToT_REAL_TIME_EXCHANGE";

    /**
     * 及时单路由前缀
     */
    public static final String ORDER_REAL_TIME_PREFIX = "RLT_ToT_REAL_TIME_PREFIX:";

    /**
     * 及时单延迟时间
     */
    public static final Integer ORDER_REAL_TIME_EXPIRES = (1000 * 60) * 10;

    /*-------预约单-队列-----*/

    /**
     * 获取接受预约
     */
    public static final String ORDER_SUBSCRIBE_QUEUE = "RLT_TOT_SUBSCRIBE_QUEUE";

    /**
     * 预约接受交换机
     */
    public static final String ORDER_SUBSCRIBE_EXCHANGE = "RLT_ToT_SUBSCRIBE_EXCHANGE";

    /**
     * 预约接受路由前缀
     */
    public static final String ORDER_SUBSCRIBE_PREFIX = "RLT_TOT_SUBSCRIBE_PREFIX:";

    /**
     * 预约接受延迟
     */
    public static final Integer ORDER_SUBSCRIBE_EXPIRES = ORDER_REAL_TIME_EXPIRES;

    /*-------取消单队列-----*/

    /**
     * 及时单取消队列名称-延迟
     */
    public static final String ORDER_CANCEL_QUEUE = "RLT_ToT_CANCEL_QUEUE";

    /**
     * 及时单取消路由前缀
     */
    public static final String ORDER_CANCEL_PREFIX = "RLT_ToT_CANCEL_PREFIX:";

    /**
     * 及时单取消交换机
     */
    public static final String ORDER_CANCEL_EXCHANGE = "RLT_ToT_CANCEL_EXCHANGE";

    /**
     * 及时单取消延迟时间
     */
    public static final Integer ORDER_CANCEL_EXPIRES = ORDER_SUBSCRIBE_EXPIRES;

    /*-------司机-取消预约-队列-----*/

    /**
     * 司机-取消用户发起的预约单的队列
     */
    public static final String ORDER_MOTORIST_CANCEL_SUBSCRIBE_QUEUE = "RLT_ToT_MOTORIST_CANCEL_SUBSCRIBE_QUEUE";

    /**
     * 司机-取消预约交换机
     */
    public static final String ORDER_MOTORIST_CANCEL_SUBSCRIBE_EXCHANGE = "RLT_ToT_MOTORIST_CANCEL_SUBSCRIBE_EXCHANGE";

    /**
     * 司机-取消预约路由前缀
     */
    public static final String ORDER_MOTORIST_CANCEL_SUBSCRIBE_PREFIX = "RLT_ToT_MOTORIST_CANCEL_SUBSCRIBE_PREFIX:";


    /**
     * 预约出发的队列
     */
    public static final String ORDER_DEPART_QUEUE = "BKT_TOT_DEPART_QUEUE";

    /**
     * 预约出发交换机
     */
    public static final String ORDER_DEPART_EXCHANGE = "BKT_TOT_DEPART_EXCHANGE";

    /**
     * 预约出发路由前缀
     */
    public static final String ORDER_DEPART_PREFIX = "BKT_TOT_DEPART_PREFIX";


    /*-------到达乘客指定上车点的队列-----*/

    /**
     * 到达乘客指定上车点的队列
     */
    public static final String ORDER_ARRIVE_START_LOCATION_QUEUE = "RLT_ToT_ARRIVE_START_LOCATION_QUEUE";

    /**
     * 到达乘客指定上车点的交换机
     */
    public static final String ORDER_ARRIVE_START_LOCATION_EXCHANGE = "RLT_ToT_ARRIVE_START_LOCATION_EXCHANGE";

    /**
     * 到达乘客指定上车点的路由前缀
     */
    public static final String ORDER_ARRIVE_START_LOCATION_PREFIX = "RLT_ToT_ARRIVE_START_LOCATION_PREFIX:";

    /*-------完成订单-队列-----*/

    /**
     * 完成订单的队列
     */
    public static final String ORDER_COMPLETED_PASSENGER_QUEUE = "RLT_ToT_COMPLETED_PASSENGER_QUEUE";

    /**
     * 完成订单的交换机
     */
    public static final String ORDER_COMPLETED_PASSENGER_EXCHANGE = "RLT_ToT_COMPLETED_PASSENGER_EXCHANGE";

    /**
     * 司机完成订单的路由前缀
     */
    public static final String ORDER_COMPLETED_PASSENGER_PREFIX = "RLT_ToT_COMPLETED_PASSENGER_PREFIX:";

    /*-------专门更新后台司机位置-----*/

    /**
     * 后台更新司机位置的队列
     */
    public static final String ORDER_MOTORIST_REAL_TIME_LOCATION_QUEUE = "RLT_ToT_MOTORIST_REAL_TIME_LOCATION_QUEUE";


    /**
     * 后台更新司机位置的交换机
     */
    public static final String ORDER_MOTORIST_REAL_TIME_LOCATION_EXCHANGE = "RLT_ToT_MOTORIST_REAL_TIME_LOCATION_EXCHANGE";


    /**
     * 后台更新司机位置的路由前缀
     */
    public static final String ORDER_MOTORIST_REAL_TIME_LOCATION_PREFIX = "RLT_ToT_MOTORIST_REAL_TIME_LOCATION_PREFIX:";

    /*-------专门给用户更新接单状态-----*/

    /**
     * 后台更新用户接单状态的队列
     */
    public static final String ORDER_RECEIVE_PASSENGER_QUEUE = "RLT_ToT_RECEIVE_PASSENGER_QUEUE";


    /**
     * 后台更新用户接单状态的队列的交换机
     */
    public static final String ORDER_RECEIVE_PASSENGER_EXCHANGE = "RLT_ToT_RECEIVE_PASSENGER_EXCHANGE";


    /**
     * 后台更新用户接单状态的队列的路由前缀
     */
    public static final String ORDER_RECEIVE_PASSENGER_PREFIX = "RLT_ToT_RECEIVE_PASSENGER_PREFIX:";

    /*-------专门给用户更新接单状态-----*/

    /**
     * 后台更新用户接单状态的队列
     */
    public static final String ORDER_RECEIVE_QUEUE = "RLT_ToT_RECEIVE_QUEUE";


    /**
     * 后台更新用户接单状态的队列的交换机
     */
    public static final String ORDER_RECEIVE_EXCHANGE = "RLT_ToT_RECEIVE_EXCHANGE";


    /**
     * 后台更新用户接单状态的队列的路由前缀
     */
    public static final String ORDER_RECEIVE_PREFIX = "RLT_ToT_RECEIVE_PREFIX:";


    /*-------专门处理人工行程状态推送给前端-----*/


    /**
     * 人工行程状态队列
     */
    public static final String ORDER_ARTIFICIAL_QUEUE = "RLT_ToT_ARTIFICIAL_QUEUE";


    /**
     * 人工行程状态的交换机
     */
    public static final String ORDER_ARTIFICIAL_EXCHANGE = "RLT_ToT_ARTIFICIAL_EXCHANGE";


    /**
     * 人工行程状态的路由前缀
     */
    public static final String ORDER_ARTIFICIAL_PREFIX = "RLT_ToT_ARTIFICIAL_PREFIX:";
}
