/*
 * Shares a web page link to a WeChat chat through the Open SDK, using the activity ActivityUtil
 * currently returns. It creates the API and registers it with the configured app ID. If WeChat is
 * not installed it stops with an error tip. Otherwise it builds a webpage message and sends it,
 * with an error tip if the send is refused.
 */
package com.privirix.passenger.wxapi.service;

import android.app.Activity;

import com.privirix.passenger.R;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.im.ActivityUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享服务，分享结果由 WXEntryActivity 接收
 */
public class WeChatService {

    private static final WeChatService INSTANCE = new WeChatService();

    public static WeChatService getWeChatInstance() {
        return INSTANCE;
    }

    /**
     * 以网页链接的形式分享给微信好友
     * @param title 标题
     * @param description 描述
     * @param url 链接地址
     */
    public void openWeChatShare(String title, String description, String url) {
        Activity activity = ActivityUtil.getActivity();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, SysConstants.APP_ID, true);
        api.registerApp(SysConstants.APP_ID);
        if (!api.isWXAppInstalled()) {
            DialogUtil.showError(activity.getString(R.string.please_install_wechat));
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Millisecond time makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a friend's chat rather than Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // false only means the request was not handed off. The user's actual share result arrives
        // later, outside this method.
        if (!api.sendReq(req)) {
            DialogUtil.showError(activity.getString(R.string.share_fail));
        }
    }
}
