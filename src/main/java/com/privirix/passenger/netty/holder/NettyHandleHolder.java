package com.privirix.passenger.netty.holder;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Netty数据 Handler 持有者类
 */
public class NettyHandleHolder {

    /**
     * log tag
     */
    private static final String TAG = "HandleHolder";

    /**
     * 存储Handler的Map
     */
    private final static Map<String, Handler> HANDLER_MAP = new ConcurrentHashMap<>(1000);

    /**
     * 设置handler值
     * @param key netty key
     * @param msgHandle Handler
     */
    public static void set(String key, Handler msgHandle) {
        // Backed by a ConcurrentHashMap, so a null key or handler throws NullPointerException; a
        // second put under the same key replaces the first handler.
        HANDLER_MAP.put(key, msgHandle);
    }

    /**
     * 获取Handler值
     * @param key netty key
     */
    public static Handler get(String key) {
        return HANDLER_MAP.get(key);
    }

    /**
     * 移除Handler
     * @param key netty key
     */
    public static void remove(String key) {
        HANDLER_MAP.remove(key);
    }

    /**
     * 获取Handler Map
     */
    public static Map<String, Handler> getLocalMap() {
        // Returns the live map itself, not a copy.
        return HANDLER_MAP;
    }
}
