package com.privirix.passenger.constant.im;

import com.privirix.passenger.constant.SysConstants;

/**
 * 聊天与Netty常量
 */
public class Constants {

    /**
     * 聊天信息监听器是否已打开
     */
    public static boolean IS_OPEN_CHAT_LISTENER = false;

    /**
     * Netty读空闲时间(秒)，与 SysConstants.READER_IDLE_TIME(毫秒) 相同
     */
    public static final int READER_IDLE_TIME = SysConstants.READER_IDLE_TIME / 1000;

    /**
     * Netty写空闲时间(秒)
     */
    public static final int WRITER_IDLE_TIME = SysConstants.WRITER_IDLE_TIME;
}
