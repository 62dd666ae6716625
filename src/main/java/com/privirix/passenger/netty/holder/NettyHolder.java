/*
 * Keeps a process-wide registry of connection holders keyed by netty key, held in one static
 * ConcurrentHashMap. Entries go in through set and are read by key with get or by channel id with
 * getFilterData. They leave through remove, which tears the connection down before deleting the
 * entry. getLocalMap hands out the live map itself, so iterating or changing it acts on the
 * registry directly.
 */
package com.privirix.passenger.netty.holder;

import android.util.Log;

import cn.hutool.core.collection.CollUtil;

import io.netty.channel.ChannelFutureListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Netty Channel 持有者类
 */
public class NettyHolder {

    /**
     * log tag
     */
    private static final String TAG = "NettyHolder";

    /**
     * 存储netty Channel的Map
     */
    private final static Map<String, NettyChannelHolder> CHANNEL_HOLDER_MAP = new ConcurrentHashMap<>();

    /**
     * 设置channel值
     * @param key netty key
     * @param channelHolder 通道持有者
     */
    public static void set(String key, NettyChannelHolder channelHolder) {
        Map<String, NettyChannelHolder> map = getLocalMap();
        // A null holder is logged and dropped rather than stored, because ConcurrentHashMap
        // rejects null values.
        if (channelHolder == null){
            Log.e(TAG, "channel not exist");
            return;
        }
        map.put(key, channelHolder);
    }

    /**
     * 获取Channel值
     * @param key netty key
     */
    public static NettyChannelHolder get(String key) {
        Map<String, NettyChannelHolder> map = getLocalMap();
        // An empty map returns null without logging; only a key missing from a non-empty map is
        // logged.
        if (CollUtil.isNotEmpty(map)) {
            NettyChannelHolder channelHolder = map.get(key);
            if (channelHolder == null){
                Log.e(TAG, "channel not exist");
                return null;
            }
            return channelHolder;
        }
        return null;
    }

    /**
     * 筛选channelId的通道
     * @param channelId ChannelId
     * @return channel
     */
    public static NettyChannelHolder getFilterData(String channelId) {
        if (CollUtil.isEmpty(CHANNEL_HOLDER_MAP)) {
            return null;
        }
        Collection<NettyChannelHolder> values = getLocalMap().values();
        List<NettyChannelHolder> collect = values.stream()
                .filter(nettyChannelHolder -> nettyChannelHolder.getChannelId().equals(channelId))
                .collect(Collectors.toList());
        // Scans every holder in turn; when several share the id, which one comes first depends on
        // the map's unspecified iteration order.
        return collect.size() > 0 ? collect.get(0) : null;

    }

    /**
     * 移除Channel
     * @param key netty key
     */
    public static void remove(String key) {
        try {
            Map<String, NettyChannelHolder> map = getLocalMap();
            if (CollUtil.isEmpty(map)) {
                return;
            }
            NettyChannelHolder channelHolder = map.get(key);
            if (null != channelHolder) {
                // 关闭heartTime任务
                if(channelHolder.getHeartbeatTime() != null){
                    channelHolder.getHeartbeatTime().stop();
                }
                // 关闭channel
                if(channelHolder.getChannel() != null){
                    channelHolder.getChannel().close()
                            .addListener(ChannelFutureListener.CLOSE);
                    // Blocks the calling thread until the close completes. A close failure, or
                    // calling this from an event-loop thread, surfaces as an exception that is
                    // caught below.
                    channelHolder.getChannel().closeFuture().sync();
                    channelHolder.getWorkerGroup().shutdownGracefully();
                }
                // The entry is deleted only after every teardown step returns, so an exception on
                // the way leaves it in the map. A holder without a channel is removed without its
                // worker group being shut down.
                map.remove(key);
            }
        } catch (Exception e) {
            Log.e(TAG, "关闭通道失败-> " + e.getMessage());
        }
    }

    /**
     * 获取ChannelMap
     */
    public static Map<String, NettyChannelHolder> getLocalMap() {
        return CHANNEL_HOLDER_MAP;
    }
}
