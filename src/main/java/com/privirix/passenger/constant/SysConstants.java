/*
 * Gathers app-wide values: cache and storage keys, identity prefixes, error dialog text, timing
 * intervals, Netty heartbeat and message settings, font scaling steps, input types and app
 * identifiers. Most are final constants. A few static fields are mutable and serve as process-wide
 * shared state, such as the chat loading flag and the Tencent audio-video settings.
 */
package com.privirix.passenger.constant;

import android.text.InputType;

import com.privirix.passenger.utils.TUICallKitUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TRTC_SDK_APP_ID, TRTC_SECRET_KEY and TRTC_CALL_KIT_UTILS start as null and stay null until other
 * code assigns them, so readers must expect null before that. IS_LOADING_CHAT_IM_LIST_DATA is
 * atomic, so a compareAndSet from false to true succeeds for only one caller until the flag is
 * reset. fontSizeScaleArray has nine steps of 0.05, from 0.95 to 1.35, and DEFAULT_SIZE 1.0 is its
 * entry at index 1. TEXT_PASSWORD ORs the text class with the password variation so a text field
 * masks its input.
 */
public class SysConstants {

    /**
     * UTF-8编码
     */
    public final static String UTF8 = "UTF-8";

    /**
     * 防抖动开关
     */
    public static AtomicBoolean IS_LOADING_CHAT_IM_LIST_DATA = new AtomicBoolean(Boolean.FALSE);

    /**
     * 头像
     */
    public static final String AVATAR_CACHE_KEY = "head:portrait:cache:key";

    /**
     * 聊天列表
     */
    public static final String CHAT_IM_LIST_KEY = "CHAT_IM_KEY";


    /**
     * 乘客端
     */
    public static final int PASSENGER_SOURCE = 0;

    /**
     * 聊天场次
     */
    public static final String CHAT_IM_SESSION_KEY = "CHAT_IM_SESSION_KEY:";

    /**
     * Netty的消息结尾标识
     */
    public static final String NETTY_MESSAGE_END_PREFIX = "##%#";

    /**
     * 乘客
     */
    public static final String PASSENGER_PREFIX = "Passenger:";

    /**
     * 司机
     */
    public static final String MOTORIST_PREFIX = "Motorist:";
    /**
     * 地区code前面的标记
     */
    public static final String area_code_prefix = " + ";

    /**
     * 错误弹出框-缓存名字
     */
    public static final String ERROR_CACHE = "error_cache";

    /**
     * 错误弹出框-网络错误
     */
    public static final String error_network_message = "网络异常,请稍后尝试";

    /**
     * 错误弹出框-系统异常
     */
    public static final String error_system_message = "系统异常";

    /**
     * 上传定位间隔
     */
    public static final int upload_Location_minutes = 10000;

    /**
     * 调用SDK产生的token
     */
    public static final String TOKEN = "token";

    /**
     * 静默更新
     */
    public static final int DAYS_FOR_FLEXIBLE_UPDATE = 15;

    /**
     * WEB ACCESS-TOKEN
     */
    public static final String WEB_TOKEN_FIELD = "access_token";

    /**
     * 本地phone文件
     */
    public static String USER_PHONE = "phone";

    /**
     * 本地areaCode文件
     */
    public static String AREA_CODE = "areaCode";

    /**
     * 乘客的资料
     */
    public static String PASSENGER_DATA = "passenger_data";

    /**
     * 腾讯音视频的SDK_APP_ID
     */
    public static Integer TRTC_SDK_APP_ID;

    /**
     * 腾讯音视频的SECRET_KEY
     */
    public static String TRTC_SECRET_KEY;

    /**
     * 音视频工具类接口对象
     */
    public static TUICallKitUtils TRTC_CALL_KIT_UTILS;

    /**
     * 密码输入类型
     */
    public static final Integer TEXT_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;


    /**
     * 字体大小放大倍数
     */
    public static final float[] fontSizeScaleArray = {0.95f, 1.0f, 1.05f, 1.1f, 1.15f, 1.2f, 1.25f, 1.3f, 1.35f};

    /**
     * 默认字体大小放大倍数
     */
    public static final Float DEFAULT_SIZE = 1.0f;


    /**
     * 发送Netty发送心跳的间隔
     */
    public static final Integer SEND_NETTY_HEARTBEAT_TIME = 1000 * 3;


    /**
     * Netty发送心跳的间隔写间隔
     */
    public static final Integer WRITER_IDLE_TIME = 59;

    /**
     * Netty发送心跳的间隔读间隔
     */
    public static final Integer READER_IDLE_TIME = 15000;

    /**
     * APP的名字
     */
    public static final String APP_NAME = "悠出行";


    /**
     * 通知栏Id
     */
    public static final Integer NOTIFICATION_ID = 1;

    /**
     * 微信的appid
     */
    public final static String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * This field is not final, so any code can reassign it, and every later read sees the new
     * value.
     */
    public static String APK_NAME = "passenger_apk";


    /**
     * 是否同意的缓存键
     */
    public static final String IS_CONSENT = "isConsent";

    /**
     * 应用标识
     */
    public static final String APP_MARK = "PASSENGER";

}
