/*
 * Holds the single chat connection type; its value string is the same as its constant name.
 */
package com.privirix.passenger.constant.im;

/**
 * 聊天 netty 连接类型，值用于连接标识 "passenger:值:手机号"
 */
public enum ImNettyTypeEnum {

    // 单向通信：服务端向乘客推送聊天消息
    UNIDIRECTIONAL("单向通信", "UNIDIRECTIONAL");

    private final String value;
    private final String name;

    ImNettyTypeEnum(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
