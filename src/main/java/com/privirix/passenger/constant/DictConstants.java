package com.privirix.passenger.constant;

/**
 * 字典常量
 */
public class DictConstants {

    /**
     * 系统显示的货币符号
     */
    public static final String SYSTEM_SHOW_MONEY_SYMBOL_KEY = "system_show_money_symbol";

    /**
     * 报警器的手机号
     */
    public static final String ALARMS_PHONE_KEY = "one_button_alarm";

    /**
     * 司机是否开启价格预测
     */
    public static final String MOTORIST_OPEN_PRICE_PREDICT_KEY = "motorist_open_price_predict";

    /**
     * 是否开启接单
     */
    public static final String IS_OPEN_ACCEPT_ORDER = "is_open_accept_order";

    /**
     * 音视频通话配置
     */
    public static final String TENCENT_RTC_QUERY = "tencent_rtc_query";
}
