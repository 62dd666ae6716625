/*
 * Opens and closes per-order Netty connections, one for each listening purpose: order status,
 * simultaneous display, navigation yaw and passenger location. Each open/close pair derives its
 * registry key from the order code through the matching OrderNettyTypeEnum constant. It starts the
 * connection through the NettyClient singleton and later tears it down with NettyHolder.remove
 * under that same key. openOrderNetty chooses which connections to open from the order's status,
 * while closeNetty and closeAllNetty close groups of them.
 */
package com.privirix.passenger.netty.utils;

import android.app.Activity;
import android.util.Log;

import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.netty.client.NettyClient;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.netty.holder.NettyChannelHolder;
import com.privirix.passenger.netty.holder.NettyHolder;

/**
 * netty管理类
 */
public class NettyManage {

    /**
     * log tag
     */
    private static final String TAG = "NettyManage";

    /**
     * 开启监听订单状态netty
     * @param activity 上下文
     */
    public static void openOrderStatusNetty(Activity activity, String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_STATUS.getValue(OrderCode);
        // 2. 启动netty
        Log.i(TAG, "开启监听订单状态Netty");
        // The derived key is passed as both of the first two string arguments, with CONNECT as the
        // message type; every open method here calls startNetty the same way.
        NettyClient.getInstance().startNetty(activity, nettyKey, nettyKey, NettyMessageTypeEnum.CONNECT);
    }

    /**
     * 关闭订单状态netty
     */
    public static void closeOrderStatusNetty(String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_STATUS.getValue(OrderCode);
        // 2. 关闭netty
        Log.i(TAG, "关闭监听订单状态Netty");
        // Closing finds the connection only if the order code yields the same key as at open time;
        // an unknown key makes NettyHolder.remove do nothing.
        NettyHolder.remove(nettyKey);
    }

    /**
     * 开启监听司乘同显netty
     * @param activity 上下文
     */
    public static void openSimultaneousNetty(Activity activity, String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_SIMULTANEOUS.getValue(OrderCode);
        // 2. 启动netty
        Log.i(TAG, "开启监听司乘同显Netty");
        NettyClient.getInstance().startNetty(activity, nettyKey, nettyKey, NettyMessageTypeEnum.CONNECT);
    }

    /**
     * 关闭监听司乘同显netty
     */
    public static void closeSimultaneousNetty(String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_SIMULTANEOUS.getValue(OrderCode);
        // 2. 关闭netty
        Log.i(TAG, "关闭监听司乘同显Netty");
        NettyHolder.remove(nettyKey);
    }

    /**
     * 开启监听司机偏航netty
     * @param activity 上下文
     */
    public static void openNaviYawNetty(Activity activity, String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_NAVI_YAW.getValue(OrderCode);
        // 2. 启动netty
        Log.i(TAG, "开启监听司机偏航Netty");
        NettyClient.getInstance().startNetty(activity, nettyKey, nettyKey, NettyMessageTypeEnum.CONNECT);
    }

    /**
     * 关闭监听司机偏航netty
     */
    public static void closeNaviYawNetty(String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_NAVI_YAW.getValue(OrderCode);
        // 2. 关闭netty
        Log.i(TAG, "关闭监听司机偏航Netty");
        NettyHolder.remove(nettyKey);
    }

    /**
     * 开启监听乘客定位netty
     * @param activity 上下文
     */
    public static void openPassengerLocationNetty(Activity activity, String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_PASSENGER_LOCATION.getValue(OrderCode);
        // 2. 启动netty
        Log.i(TAG, "开启监听乘客定位Netty");
        NettyClient.getInstance().startNetty(activity, nettyKey, nettyKey, NettyMessageTypeEnum.CONNECT);
    }

    /**
     * 关闭乘客定位netty
     */
    public static void closePassengerLocationNetty(String OrderCode){
        // 1. 获取netty key, 用于维护netty通道
        String nettyKey = OrderNettyTypeEnum.ORDER_PASSENGER_LOCATION.getValue(OrderCode);
        // 2. 关闭netty
        Log.i(TAG, "关闭监听乘客定位Netty");
        NettyHolder.remove(nettyKey);
    }

    /**
     * 开启订单netty
     */
    public static void openOrderNetty(Activity activity, Order order){
        // 1. 开启订单状态 Netty
        String orderCode = order.getOrderCode();
        // Example: an order in DEPART_SUBSCRIBE_PLACE has no break before ON_THE_GO, so it falls
        // through and opens the status, simultaneous and passenger-location connections exactly as
        // ON_THE_GO does.
        switch (OrderStatusEnum.fromValue(order.getStatus())){
            case DEPART_SUBSCRIBE_PLACE:
                // 行程中相关Netty
            case ON_THE_GO:
                // 监听订单状态 (全部)
                openOrderStatusNetty(activity, orderCode);
                // 监听司乘同显
                openSimultaneousNetty(activity, orderCode);
                // 乘客定位
                openPassengerLocationNetty(activity, orderCode);
                break;
            // Every other status opens only the order-status connection; the navigation-yaw
            // connection is not opened from this method in any case.
            default:
                openOrderStatusNetty(activity, orderCode);
        }
    }

    /**
     * 关闭当前订单相关netty
     * @param orderCode 订单code
     */
    public static void closeNetty(String orderCode){
        // 1. 关闭司乘同显netty
        closeSimultaneousNetty(orderCode);
        // 2. 关闭偏航netty
        closeNaviYawNetty(orderCode);
        // 3. 关闭乘客定位netty
        closePassengerLocationNetty(orderCode);
    }

    /**
     * 关闭所有netty
     */
    public static void closeAllNetty(){
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent and never throw ConcurrentModificationException. Entries whose
        // teardown throws stay in the map.
        NettyHolder.getLocalMap().forEach((k,v) -> {
            NettyHolder.remove(k);
        });
    }

    /**
     * 检测netty通道状态
     * @param OrderCode 订单code
     */
    public static boolean channelOpen(String OrderCode){
        // The argument is used as the registry key unchanged, without passing it through
        // OrderNettyTypeEnum, so it matches only an entry stored under exactly that string.
        NettyChannelHolder channelHolder = NettyHolder.get(OrderCode);
        // The null check short-circuits before the channel is touched; true requires the channel
        // to be both open and active.
        return channelHolder != null && channelHolder.getChannel().isOpen() && channelHolder.getChannel().isActive();
    }
}
