/*
 * Connects the passenger app to the configured server over TCP and keeps the resulting connection
 * registered in NettyHolder under a uuid. startNetty delegates to start, which builds a one-thread
 * NIO bootstrap whose per-channel pipeline splits inbound bytes on the "##%#" delimiter, watches
 * read idleness and passes decoded messages to NettyClientHandler. Once the connect completes,
 * start sends a CONNECT message carrying the caller's content, starts a repeating HEARTBEAT timer,
 * and stores channel, worker group, timer and type together under the uuid. The heartbeat task
 * removes that entry and cancels itself on its first failed send.
 */
package com.privirix.passenger.netty.client;

import android.app.Activity;
import android.util.Log;

import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.im.Constants;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.decoder.ByteArrayDecoder;
import com.privirix.passenger.netty.encoder.ByteArrayEncoder;
import com.privirix.passenger.netty.handle.NettyClientHandler;
import com.privirix.passenger.netty.holder.NettyChannelHolder;
import com.privirix.passenger.netty.holder.NettyHolder;
import com.privirix.passenger.netty.module.NettyData;
import com.privirix.passenger.netty.module.NettyTimer;
import com.privirix.passenger.netty.utils.NettyUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.nio.charset.StandardCharsets;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 客户端启动类
 */
public class NettyClient {

    private final String TAG = "NettyClientBootstrap";

    private static final Integer NETTY_THREAD_COUNT = 1;
    /**
     * Set by each start that gets past the registration check; since getInstance hands out a new
     * object per call, it only holds this instance's own connect future.
     */
    private ChannelFuture channelFuture;

    /**
     * Returns a fresh client on every call; per-uuid connection state lives in NettyHolder, not in
     * this object.
     */
    public static NettyClient getInstance() {
        return new NettyClient();
    }

    public void startNetty(Activity activity, String uuid, String content, NettyMessageTypeEnum type) {
        // Uses ApiConstants.NETTY_PORT; both overloads always connect to the host
        // ApiConstants.NETTY_IP.
        start(activity, ApiConstants.NETTY_PORT, uuid, content, type);
    }

    public void startNetty(Activity activity, Integer port, String uuid, String content, NettyMessageTypeEnum type) {
        start(activity, port, uuid, content, type);
    }


    /**
     * Each channel this bootstrap connects gets these socket options and the initializer below,
     * with the activity captured for the handler.
     */
    private Bootstrap initNetty(Activity activity, EventLoopGroup workerGroup) {
        return new Bootstrap()
                .group(workerGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_BACKLOG, 2048)
                .option(ChannelOption.SO_SNDBUF, 4096)
                .option(ChannelOption.SO_RCVBUF, 4096)
                .handler(new LoggingHandler(LogLevel.WARN))
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel socketChannel) {
                        // Runs once per new channel before any data flows, so every connection
                        // gets its own pipeline and its own NettyClientHandler; a frame over 65536
                        // bytes without a delimiter is rejected by the frame decoder.
                        ByteArrayPipeline(socketChannel.pipeline(), activity); // 字节传输管道
                    }
                });
    }



    /**
     *  字符串传输管道
     */
    private void StringPipeline(ChannelPipeline pipeline, Activity activity) {
        //日志处理
        pipeline.addLast(new LoggingHandler());
        // 添加 DelimiterBasedFrameDecoder 帧解码器 针对上面黏包/半包 解码
        pipeline.addLast(new DelimiterBasedFrameDecoder(65536, Unpooled.copiedBuffer("##%#".getBytes(StandardCharsets.UTF_8))));
        // 设置写空闲时间
        pipeline.addLast(new IdleStateHandler(0, Constants.WRITER_IDLE_TIME, 0, TimeUnit.SECONDS));
        // 添加 StringEncoder 编码器
        pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
        // 添加 StringDecoder 解码器
        pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
        //业务处理
        pipeline.addLast(new NettyClientHandler(activity));
    }


    /**
     *  字节传输管道
     */
    private void ByteArrayPipeline(ChannelPipeline pipeline, Activity activity) {
        //日志处理
        pipeline.addLast(new LoggingHandler());
        // 添加 DelimiterBasedFrameDecoder 帧解码器 针对上面黏包/半包 解码
        pipeline.addLast(new DelimiterBasedFrameDecoder(65536, Unpooled.copiedBuffer("##%#".getBytes(StandardCharsets.UTF_8))));
        // 设置读空闲时间
        pipeline.addLast(new IdleStateHandler(Constants.READER_IDLE_TIME, 0, 0, TimeUnit.SECONDS));
        // 添加 ByteEncoder 编码器
        pipeline.addLast(new ByteArrayEncoder());
        // 添加 ByteDecoder 解码器
        pipeline.addLast(new ByteArrayDecoder());
        //业务处理
        pipeline.addLast(new NettyClientHandler(activity));
    }


    /**
     * 心跳包
     */
    private NettyTimer sendHeartbeat(final Channel channel, final String uuid) {
        // Built once per connection and reused on every tick of the timer below.
        NettyData nettyData = new NettyData();
        nettyData.setMessageType(NettyMessageTypeEnum.HEARTBEAT.getValue());
        nettyData.setContent(uuid);
        return new NettyTimer(new TimerTask() {
            @Override
            public void run() {
                // isWritable turns false once the channel's outbound buffer passes its high-water
                // mark, so this log shows whether heartbeats are backing up.
                Log.i("NettyClient", "心跳:" + uuid + ",是否堵塞:" + !channel.isWritable());
                // Content is set again before each send because the same object goes out on every
                // tick.
                nettyData.setContent(uuid);
                boolean isSend = NettyUtils.send(channel, nettyData);
                // 发送失败时关闭心跳并移除连接
                if (!isSend) {
                    Log.i("NettyClient", "关闭通道:" + uuid);
                    // Dropping the uuid's entry means a later start for the same uuid is no longer
                    // skipped by the registration check.
                    NettyHolder.remove(uuid);
                    // Stops only this task's future runs; the channel and worker group are not
                    // closed here.
                    this.cancel();
                }
                Log.i("NettyClient", "当前连接数量:" + NettyHolder.getLocalMap().size());
            }
        });
    }

    // 连接服务器
    private void start(Activity activity, Integer port, String uuid, String content, NettyMessageTypeEnum type) {
        // An existing entry for the uuid means a connection is already set up, so a repeat call
        // returns without opening another.
        if (NettyHolder.get(uuid) != null)
            return;
        // 工作线程组,用于处理与服务端TCP链接的IO操作
        NioEventLoopGroup workerGroup = new NioEventLoopGroup(NETTY_THREAD_COUNT);
        // The group made just above belongs to this one connection: it is stored in the holder on
        // success or shut down in the catch.
        Bootstrap bootstrap = initNetty(activity, workerGroup);
        // sync() blocks the calling thread until the connect completes and rethrows a connect
        // failure. That lands in the catch, where nothing has been registered and this call's
        // worker group is shut down, so a later call with the same uuid can try again.
        try {
            // 启动客户端连接服务端,同步等待连接成功
            channelFuture = bootstrap.connect(ApiConstants.NETTY_IP, port).sync();
            // 连接成功建立状态
            channelFuture.addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    Log.i(TAG, "Netty连接成功 success ! -> " + uuid);
                } else {
                    Log.e(TAG, "Netty连接失败 failed ! -> " + uuid);
                }
            });
            Channel channel = channelFuture.channel();
            // The first message on a new channel is CONNECT with the caller's content, sent before
            // the heartbeat timer is started.
            NettyData nettyData = new NettyData();
            nettyData.setMessageType(NettyMessageTypeEnum.CONNECT.getValue());
            nettyData.setContent(content);
            NettyUtils.send(channel, nettyData);
            // Bundles everything this connection owns so it can be looked up and released by uuid
            // through NettyHolder.
            NettyChannelHolder nettyChannelHolder = new NettyChannelHolder(uuid, channel, type, workerGroup);
            nettyChannelHolder.setHeartbeatTime(sendHeartbeat(channelFuture.channel(), uuid));
            nettyChannelHolder.getHeartbeatTime().start();
            // Registration comes last, so if any earlier step throws, the catch runs with nothing
            // stored for the uuid.
            NettyHolder.set(uuid, nettyChannelHolder);
        } catch (Exception e) {
            Log.e(TAG, "客户端链接状态【失败】 -> 原因:" + e.getMessage());
            // Releases the event loop thread created for this failed attempt.
            workerGroup.shutdownGracefully();
        }
    }

}
