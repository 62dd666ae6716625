/*
 * Sends one message over a channel as a framed binary payload. The message is serialized to JSON,
 * gzip-compressed as UTF-8 and followed by a fixed four-byte suffix. The method returns false
 * instead of throwing when the channel is null or unusable or the frame is too large, and logs the
 * reason.
 */
package com.privirix.passenger.netty.utils;

import android.util.Log;

import cn.hutool.core.util.ZipUtil;

import com.privirix.passenger.netty.module.NettyData;
import com.privirix.passenger.utils.GsonUtil;

import io.netty.channel.Channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * netty工具类
 */
public class NettyUtils {

    /**
     * 向channel通道发送数据
     * @param channel 通道
     * @param message 通信数据格式
     */
    public static boolean send(Channel channel, NettyData message){

        try {
            // 判空校验
            if (channel == null) {
                Log.e("NettyUtils", "error: channel not allow null");
                return false;
            }
            // 判断通道信息
            if (channel.isActive() && channel.isWritable() && channel.isOpen()){
                // 1.1 发送消息前组装传输格式
                String jsonStr = GsonUtil.toJsonStr(message);
                byte[] zip = ZipUtil.gzip(jsonStr, "UTF-8");
                byte[] suffix = "##%#".getBytes(StandardCharsets.UTF_8);
                // Sized to exactly the compressed bytes plus the suffix, so array() returns the
                // full frame with no padding.
                ByteBuffer buffer = ByteBuffer.allocate(zip.length + suffix.length);
                buffer.put(zip);
                buffer.put(suffix);
                byte[] data = buffer.array();
                // The limit counts the suffix: 1996 compressed bytes plus 4 gives 2000 and is
                // sent, while 1997 gives 2001 and is refused.
                if (data.length > 2000) {
                    Log.e("NettyUtils", "数据字节大于规定,无法发送->" + jsonStr);
                    return false;
                }
                // 1.2 发送消息
                channel.writeAndFlush(data);
                // True is returned once the write is queued. writeAndFlush is asynchronous, so
                // delivery to the peer is not confirmed.
                Log.i("NettyUtils", "发送成功:" + message.getMessageType());
                return true;
            }else{
                // 判断未启用原因
                if (!channel.isOpen()){
                    Log.e("NettyUtils", "error:通道未开启");
                }
                // 判断通道是否活跃
                if (!channel.isActive()){
                    Log.e("NettyUtils", "error:通道未处于活动状态!!!");
                }
                // 判断通道是否阻塞
                if (!channel.isWritable()){
                    Log.e("NettyUtils", "error: 通道堵塞!!!");
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("NettyUtils", "netty send data error:" + e.getMessage());
            return false;
        }

    }
}
