/*
 * Bundles what is kept for one Netty connection: its registry key, the channel and that channel's
 * long-text id, its source type, the worker event-loop group and an optional heartbeat timer.
 * NettyHolder stores these holders by key and can find one by channelId in getFilterData. On
 * removal it stops the timer, closes the channel and shuts down the worker group.
 */
package com.privirix.passenger.netty.holder;

import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.module.NettyTimer;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;

/**
 * Channel对象 持有者类
 */
public class NettyChannelHolder {

    /**
     * netty key
     */
    private String nettyKey;

    /**
     * 通道
     */
    private Channel channel;

    /**
     * 通道id
     */
    private String channelId;

    /**
     * 通道来源类型
     */
    private NettyMessageTypeEnum channelSourceType;

    /**
     * 向服务器发送心跳包定时器
     */
    private NettyTimer heartbeatTime;

    /**
     * 工作线程组
     */
    private EventLoopGroup workerGroup;

    /**
     * 通道信息持有者
     *
     * @param nettyKey           netty key
     * @param channel            channel通道
     * @param channelSourceType  来源类型
     * @param workerGroup        工作线程组
     */
    public NettyChannelHolder(String nettyKey, Channel channel, NettyMessageTypeEnum channelSourceType, EventLoopGroup workerGroup) {
        this.nettyKey = nettyKey;
        this.channel = channel;
        // The id is read once from the channel passed in, so that channel must be non-null here. A
        // later setChannel does not refresh it, so setChannelId must also be called if lookups by
        // channel id should follow the new channel.
        this.channelId = channel.id().asLongText();
        this.channelSourceType = channelSourceType;
        this.workerGroup = workerGroup;
    }


    public String getNettyKey() {
        return nettyKey;
    }

    public void setNettyKey(String nettyKey) {
        this.nettyKey = nettyKey;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public NettyMessageTypeEnum getChannelSourceType() {
        return channelSourceType;
    }

    public void setChannelSourceType(NettyMessageTypeEnum channelSourceType) {
        this.channelSourceType = channelSourceType;
    }

    /**
     * Stays null until setHeartbeatTime is called, because the constructor never sets it;
     * NettyHolder.remove skips stopping the timer when it is null.
     */
    public NettyTimer getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(NettyTimer heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public EventLoopGroup getWorkerGroup() {
        return workerGroup;
    }

    public void setWorkerGroup(EventLoopGroup workerGroup) {
        this.workerGroup = workerGroup;
    }
}
