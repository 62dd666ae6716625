/*
 * Outbound encoder that writes each byte array message unchanged into the outgoing buffer, copying
 * it through a temporary heap buffer.
 */
package com.privirix.passenger.netty.encoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 字节数组编码器
 */
public class ByteArrayEncoder extends MessageToByteEncoder<byte[]> {

    @Override
    protected void encode(ChannelHandlerContext ctx, byte[] msg, ByteBuf out) {
        // An empty array writes nothing to the channel.
        if (msg.length == 0) {
            return;
        }
        ByteBuf buffer = Unpooled.buffer(msg.length);
        try {
            buffer.writeBytes(msg);
            out.writeBytes(buffer);
        } finally {
            buffer.release();
        }
    }
}
