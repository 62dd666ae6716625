// Stand-in for the app's backend server (REST, agreement pages, Netty sockets); not the real server.
package com.privirix.passenger.stub.backend;

import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson2.JSONObject;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.decoder.ByteArrayDecoder;
import com.privirix.passenger.netty.encoder.ByteArrayEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's backend server: the Netty sockets (6000 order status, 9008 chat).
 * Speaks the app's frames: gzip of the NettyData JSON followed by "##%#". A channel is known by
 * the key that the app sends as the content of its CONNECT and HEARTBEAT frames.
 * 后端Netty服务替身
 */
final class BackendNetty {

    private static final byte[] DELIMITER = "##%#".getBytes(StandardCharsets.UTF_8);

    /** 通道key -> 通道 */
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    /** 发来过CONNECT帧的key */
    private final Set<String> connects = ConcurrentHashMap.newKeySet();

    private final EventLoopGroup group = new NioEventLoopGroup(2, new DefaultThreadFactory("backend-netty", true));

    /**
     * 在 ApiConstants.IP (测试时为127.0.0.1) 的端口上监听
     */
    void bind(int port) throws InterruptedException {
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(65536, Unpooled.copiedBuffer(DELIMITER)),
                                new ByteArrayDecoder(), new ByteArrayEncoder(), new Inbound());
                    }
                }).bind(ApiConstants.IP, port).sync();
    }

    /**
     * 向第一个已连接的key发送消息
     * @return 是否发出
     */
    boolean send(NettyMessageTypeEnum type, String content, String... keys) {
        for (String key : keys) {
            Channel channel = channels.get(key);
            if (channel != null && channel.isActive()) {
                JSONObject data = new JSONObject();
                data.put("messageType", type.getValue());
                data.put("content", content);
                channel.writeAndFlush(frame(data.toJSONString()));
                System.out.println("[backend] netty " + type.getValue() + " -> " + key);
                return true;
            }
        }
        System.out.println("[backend] netty " + type.getValue() + " not sent, no channel: " + String.join(", ", keys));
        return false;
    }

    /**
     * 是否有通道以该key发来过CONNECT帧
     */
    boolean connected(String key) {
        return connects.contains(key);
    }

    /**
     * 关闭所有通道与端口
     */
    void close() {
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        channels.clear();
    }

    private static byte[] frame(String json) {
        byte[] zip = ZipUtil.gzip(json, "UTF-8");
        byte[] data = new byte[zip.length + DELIMITER.length];
        System.arraycopy(zip, 0, data, 0, zip.length);
        System.arraycopy(DELIMITER, 0, data, zip.length, DELIMITER.length);
        return data;
    }

    /**
     * 处理客户端帧: CONNECT/HEARTBEAT 登记通道(心跳原样回复), 乘客定位仅记录
     */
    private final class Inbound extends SimpleChannelInboundHandler<byte[]> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, byte[] msg) {
            JSONObject data = JSONObject.parseObject(new String(msg, StandardCharsets.UTF_8));
            String type = data.getString("messageType");
            String content = data.getString("content");
            if (NettyMessageTypeEnum.CONNECT.getValue().equals(type) || NettyMessageTypeEnum.HEARTBEAT.getValue().equals(type)) {
                if (NettyMessageTypeEnum.CONNECT.getValue().equals(type)) {
                    connects.add(content);
                }
                if (channels.put(content, ctx.channel()) != ctx.channel()) {
                    System.out.println("[backend] netty channel " + content);
                }
                if (NettyMessageTypeEnum.HEARTBEAT.getValue().equals(type)) {
                    // A heartbeat is answered by echoing the same JSON back in a new gzip frame. A
                    // CONNECT frame gets no reply.
                    ctx.writeAndFlush(frame(data.toJSONString()));
                }
            } else {
                // Every other message type, such as the passenger's location, is only printed. It
                // is not stored or passed on to any other channel.
                System.out.println("[backend] netty " + type + ": " + content);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            channels.values().removeIf(channel -> channel == ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
