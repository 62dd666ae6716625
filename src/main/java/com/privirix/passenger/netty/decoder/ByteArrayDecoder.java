/*
 * Takes all readable bytes of each inbound buffer as one gzip payload, inflates them as UTF-8 text
 * and passes that text on as a UTF-8 byte array.
 */
package com.privirix.passenger.netty.decoder;

import cn.hutool.core.util.ZipUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 字节数组解码器
 */
public class ByteArrayDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        // Sized to the readable count so that array() holds exactly the received bytes.
        ByteBuf buffer = Unpooled.buffer(msg.readableBytes());
        msg.readBytes(buffer);
        try {
            out.add(ZipUtil.unGzip(buffer.array(), "UTF-8").getBytes(StandardCharsets.UTF_8));
        } finally {
            buffer.release();
        }
    }
}
