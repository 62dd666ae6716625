/*
 * Holds key prefixes for the passenger's SMS-verified actions: account deletion, login, and
 * binding, unbinding or retrieving a phone number. Each prefix ends with a colon so an appended
 * value becomes the last key segment.
 */
package com.privirix.passenger.constant;

public class SmsPrefixConstant {

    /**
     * 注销账号
     */
    public static final String PASSENGER_DESTROY_ACCOUNT_PREFIX = "passenger:destroy:account:";

    public static final String PASSENGER_LOGIN_PREFIX = "passenger:login:";

    /**
     * 绑定手机号
     */
    public static final String PASSENGER_BINDING_PHONE_PREFIX = "passenger:binding:phone:";

    /**
     * 解绑手机号
     */
    public static final String PASSENGER_UNBIND_PHONE_PREFIX = "passenger:unbind:phone:";

    /**
     * 取回手机号
     */
    public static final String PASSENGER_PHONE_RETRIEVE_PREFIX = "passenger:phone:retrieve:";


    
}
