/*
 * Defines the server addresses and the relative endpoint paths used by the passenger client. The
 * scheme and host come from the api.scheme and api.host system properties, with built-in defaults
 * when those are unset. They are joined with fixed ports into LOCATION for the API and
 * AGREEMENT_LOCATION for the web port, and NETTY_IP reuses the same host. Every endpoint path
 * begins with a slash so it can follow a base directly. Paths that end in a slash leave room for a
 * value appended as their last segment.
 */
package com.privirix.passenger.constant;

/**
 * Static fields initialise in the order written, and HTTP, IP and the boxed Integer ports are not
 * compile-time constants. They must therefore stay above LOCATION and AGREEMENT_LOCATION, or the
 * concatenation would read null for them. The properties are read once, when the class loads, so
 * setting them later changes nothing. The path comments group endpoints by area: common, profile,
 * file, wallet, order, emergency contact and IM. getConfig and advertisementList sit under
 * /motoristClient rather than /passengerClient.
 */
public class ApiConstants {

    /**
     * 请求头
     */
    private static final String HTTP = System.getProperty("api.scheme", "https://");

    /**
     * IP
     */
    public static final String IP = System.getProperty("api.host", "api.example");

    /**
     * NETTY IP
     */
    public static final String NETTY_IP = IP;

    /**
     * 端口号
     */
    public static final Integer PORT = 8700;

    /**
     * NETTY PORT
     */
    public static final Integer NETTY_PORT = 6000;

    /**
     * A third port on the shared host, separate from NETTY_PORT and PORT. No URL built in this
     * class uses it, so callers pair it with NETTY_IP themselves.
     */
    public static final Integer NETTY_IM_PORT = 9008;

    /**
     * Used only in AGREEMENT_LOCATION, which shares the scheme and host of LOCATION but not its
     * port.
     */
    public static final Integer WEB_PORT = 8886;

    public static final String LOCATION = HTTP + IP + ":" + PORT;

    public static final String AGREEMENT_LOCATION = HTTP + IP + ":" + WEB_PORT;

    /**
     * 通用： 发送短信验证码
     */
    public static final String sendSmsCode = "/passengerClient/common/phoneSmsCode";

    /**
     * 通用： 验证短信验证码
     */
    public static final String verifySmsCode = "/passengerClient/common/verifyPhoneSmsCode";

    /**
     * 通用： 修改手机号
     */
    public static final String replacePhone = "/passengerClient/common/replacePhone";

    /**
     * 通用： 注册
     */
    public static final String register = "/passengerClient/common/passengerRegister";

    /**
     * 通用： 登录
     */
    public static final String login = "/passengerClient/common/passengerLogin";

    /**
     * 通用： 短信验证码登录
     */
    public static final String smsCodeLogin = "/passengerClient/common/smsCodeLogin";

    /**
     * 通用： 获取系统字典
     */
    public static final String dict = "/system/dict/type/all";

    /**
     * 通用： 获取运营链接的配置
     */
    public static final String getConfig = "/motoristClient/basics/getConfig/";

    /**
     * 通用： 获取行程状态Navi路线
     */
    public static final String getTravelNaviRoute = "/passengerClient/order/client/getOrderNaviRoute/";

    /**
     * 通用： 账号注销
     */
    public static final String destroyAccount = "/passengerClient/common/personal/destroy/account";

    /**
     * 通用： 修改密码
     */
    public static final String updatePassword = "/passengerClient/common/personal/updatePassword";


    /**
     * 资料： 获取乘客资料
     */
    public static final String getPassengerData = "/passengerClient/common/getPhone/";

    /**
     * 资料： 更新乘客资料
     */
    public static final String updatePassengerData = "/passengerClient/common/updateInfo";


    /**
     * 文件： 上传头像
     */
    public static final String uploadPicture = "/fileClient/file/upload";

    /**
     * 文件： 上传背景
     */
    public static final String uploadCoverPicture = "/fileClient/file/uploadCover";

    /**
     * 文件： 获取头像
     */
    public static final String getPictureFile = "/fileClient/file/getFileList";

    /**
     * 电子钱包： 充值
     */
    public static final String topUpOrder = "/passengerClient/user/wallet/client/topUpOrder";

    /**
     * 电子钱包： 付款
     */
    public static final String paymentOrder = "/passengerClient/user/wallet/client/paymentOrder";

    /**
     * 电子钱包： 获取用户钱包
     */
    public static final String getUserWallet = "/passengerClient/user/wallet/client/userWalletDetails";

    /**
     * 电子钱包： 支付密码是否存在
     */
    public static final String existPayPassword = "/passengerClient/user/wallet/client/existPayPassword/";


    /**
     * 电子钱包： 设置支付密码
     */
    public static final String setPayPassword = "/passengerClient/user/wallet/client/setPayPassword";

    /**
     * 电子钱包： 获取交易流水列表
     */
    public static final String getTransactionPayOrderList = "/passengerClient/user/wallet/client/payOrderList";

    /**
     * 订单： 发起支付
     */
    public static final String launchWeChatPayment = "/passengerClient/order/client/icbc/launchPay";

    /**
     * 电子钱包： 充值订单发起
     */
    public static final String launchTopUpOrder = "/passengerClient/user/wallet/client/launchTopUpOrder";

    /**
     * 电子钱包： 验证支付密码
     */
    public static final String verifyPayPassword = "/passengerClient/user/wallet/client/verifyPayPassword";


    /**
     * 订单： 预估价格
     */
    public static final String estimatedPrice = "/passengerClient/estimate/client/price/";

    /**
     * 订单： 取消订单
     */
    public static final String cancelOrder = "/passengerClient/order/client/cancelOrder/";

    /**
     * 订单： 创建及时单
     */
    public static final String launchOrder = "/passengerClient/order/client/launchRealTimeCreate";

    /**
     * 订单： 当前存在订单
     */
    public static final String passengerOrder = "/passengerClient/order/client/currentExistOrder";

    /**
     * 订单： 创建预约单
     */
    public static final String launchSubscribeOrder = "/passengerClient/order/client/launchSubscribeCreate";

    /**
     * 订单： 获取司机位置
     */
    public static final String driverPositionOrder = "/passengerClient/order/client/getDriverPositionOrder/";

    /**
     * 订单： 上传乘客上车位置
     */
    public static final String uploadPassengerLocation = "/passengerClient/order/client/uploadOrderPassengerDepartLocation";

    /**
     * 订单： 获取订单信息
     */
    public static final String getOrderById = "/passengerClient/order/client/getOrderById/";

    /**
     * 订单： 服务评价
     */
    public static final String serviceEvaluation = "/passengerClient/order/client/evaluation/";

    /**
     * 订单： 微信支付接口
     */
    public static final String appWxPayOrder = "/passengerClient/order/client/appWxPayOrder/";

    /**
     * 订单： 授权码支付
     */
    public static final String payOrder = "/passengerClient/order/client/payOrder/";

    /**
     * 版本更新
     */
    public static final String isNewest = "/passengerClient/basics/isNewest/";

    /**
     * 紧急联系人：保存
     */
    public static final String saveEmergencyContact = "/passengerClient/emergency/contact/save";

    /**
     * 紧急联系人：修改
     */
    public static final String editEmergencyContact = "/passengerClient/emergency/contact/edit";


    /**
     * 紧急联系人：删除
     */
    public static final String delEmergencyContact = "/passengerClient/emergency/contact/remove/";

    /**
     * 紧急联系人：列表
     */
    public static final String emergencyContactList = "/passengerClient/emergency/contact/list";

    /**
     * 价格方案
     */
    public static final String priceDetails = "/passengerClient/estimate/client/priceSchemeDetails/";

    /**
     * 广告列表
     */
    public static final String advertisementList = "/motoristClient/advertisement/list";

    /**
     * IM: 聊天室开启
     */
    public static final String imChatLaunchChat = "/im/chat/launchChat";

    /**
     * IM: 消息列表
     */
    public static final String imChatGetChatPage = "/im/chat/getChatPage";


    /**
     * IM: 发送消息
     */
    public static final String imChatSendMessage = "/im/chat/sendMessage";


    /**
     * IM: 获取聊天内容列表
     */
    public static final String imChatGetChatContentList = "/im/chat/getChatContentList";

    /**
     * IM: 获取聊天内容分页
     */
    public static final String imChatGetChatContentPage = "/im/chat/getChatContentPage";

    /**
     * IM: 获取聊天列表
     */
    public static final String imChatGetChatList = "/im/chat/getChatList";

    /**
     * IM: 消息消费
     */
    public static final String imChatConsumeMessage = "/im/chat/consumeMessage/";


    /**
     * IM: 获取聊天列表头像
     */
    public static final String iMChatGetChatAvatarList = "/im/chat/getChatAvatarListByChatIds";


    /**
     * 系统错误异常代码添加
     */
    public static final String sysErrorAdd = "/passengerClient/error/add";
}
