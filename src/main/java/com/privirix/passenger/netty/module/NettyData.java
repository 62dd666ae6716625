/*
 * Mutable message envelope: a type string plus a content string whose meaning depends on that
 * type.
 */
package com.privirix.passenger.netty.module;

/**
 * netty 通信数据格式：消息类型(NettyMessageTypeEnum 的值)加内容(uuid、handler key 或 JSON)
 */
public class NettyData {

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 内容
     */
    private String content;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
