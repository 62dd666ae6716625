package com.privirix.passenger.domain;

import com.google.gson.JsonArray;

/**
 * 司机导航路线（netty ORDER_NAVI_YAW 推送与 getOrderNaviRoute 接口）
 */
public class OrderNaviBo {

    /**
     * 接收处理器的 key
     */
    private String nettyKey;

    /**
     * 路线点，如 [{"latitude":22.2,"longitude":113.5}]；toString 即为其 JSON 文本
     */
    private JsonArray latLogs;

    public String getNettyKey() {
        return nettyKey;
    }

    public JsonArray getLatLogs() {
        return latLogs;
    }
}
