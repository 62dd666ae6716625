/*
 * Sets up Tencent call login and outgoing audio calls. getInstance keeps one instance in
 * SysConstants.TRTC_CALL_KIT_UTILS and logs in only when that instance is created. Login needs an
 * SDK app id and secret key in SysConstants; if either is empty they are fetched from the server
 * on a background thread, decrypted and stored before init runs. init generates a user signature,
 * registers a listener that logs out when kicked offline or when the signature expires, and calls
 * TUILogin.login. launchCall then places audio calls through the TUICallKit instance created in
 * the constructor.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;
import com.tencent.qcloud.tuikit.TUICommonDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.qcloud.tuikit.tuicallkit.config.OfflinePushInfoConfig;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.RtcQuery;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class TUICallKitUtils {

    /**
     * Static, so it holds the signature from the most recent init across all instances.
     */
    private static String userSig;

    private final TUICallKit callKit;

    public TUICallKitUtils(Context context) {
        callKit = TUICallKit.createInstance(context);
    }

    /**
     * The userId and nickName are used only on first creation; later calls return the existing
     * instance without logging in again.
     */
    public static TUICallKitUtils getInstance(Context context, String userId, String nickName) {
        if (ObjectUtils.isEmpty(SysConstants.TRTC_CALL_KIT_UTILS)) {
            SysConstants.TRTC_CALL_KIT_UTILS = new TUICallKitUtils(context);
            SysConstants.TRTC_CALL_KIT_UTILS.login(context, userId, nickName);
            return SysConstants.TRTC_CALL_KIT_UTILS;
        } else {
            return SysConstants.TRTC_CALL_KIT_UTILS;
        }
    }

    /**
     * 设置通话登录信息
     */
    public void login(Context context, String userId, String nickName) {
        // When credentials are missing, login finishes asynchronously: init runs on a cached-pool
        // thread after the request, and never runs if the request fails or either decrypted value
        // is empty.
        if (ObjectUtils.isEmpty(SysConstants.TRTC_SDK_APP_ID) || ObjectUtils.isEmpty(SysConstants.TRTC_SECRET_KEY)) {
            ThreadPoolUnit.getCachedThreadPool().execute(() -> {
                // context must be an Activity here because it is cast for the request.
                String jsonStr = ApiUtils.getSync((Activity) context,
                        "/motoristClient/basics/getConfig/tencent_rtc_query",
                        ApiUtils.setTokenHeader(context), true);
                JsonResult jsonResult = JsonResult.getInstance(jsonStr);
                if (jsonResult.isSuccess()) {
                    RtcQuery sdkInfo = GsonUtil.jsonToBean(jsonResult.getData().toString(), RtcQuery.class);
                    String sdkAppId = AesSecretUtil.decrypt(sdkInfo.getAppId());
                    String secretKey = AesSecretUtil.decrypt(sdkInfo.getSecretKey());
                    if (StringUtils.isNotEmpty(sdkAppId) && StringUtils.isNotEmpty(secretKey)) {
                        // The decrypted app id must be a decimal integer string or parseInt throws
                        // on this background thread.
                        SysConstants.TRTC_SDK_APP_ID = Integer.parseInt(sdkAppId);
                        SysConstants.TRTC_SECRET_KEY = secretKey;
                        init(context, userId, nickName);
                    }
                }
            });
        } else {
            init(context, userId, nickName);
        }
    }

    private void init(Context context, String userId, String nickName) {
        // 生成UserSig
        userSig = GenerateTestUserSigUtils.genTestUserSig(userId);
        if (StringUtils.isNotBlank(nickName)) {
            TUIConfig.setSelfNickName(nickName);
        }
        // A new listener is added on every init, so repeated inits register several listeners, and
        // each one calls logout.
        TUILogin.addLoginListener(new TUILoginListener() {
            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                // 实现 onKickedOffline 函数，才会收到被踢下线的通知
                Log.i("TUICallKitConfig", "你被踢出线了。请重新登录!");
                TUICallKitUtils.logout();
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                Log.i("TUICallKitConfig", "您的用户签名信息已过期");
                TUICallKitUtils.logout();
            }
        });
        // Login uses the app id stored above; success and failure are only logged.
        TUILogin.login(context, SysConstants.TRTC_SDK_APP_ID, userId, userSig, new TUICallback() {
            @Override
            public void onSuccess() {
                // 在这里记录登录成功，以及登录之后的应用逻辑
                Log.i("TUICallKitConfig", "登录成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 在这里记录登录失败的信息，如错误 code 和 message
                Log.e("TUICallKitConfig", "登录失败-> 异常编码:" + errorCode + " 失败原因:" + errorMsg);
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout() {
        TUILogin.logout(new TUICallback() {
            @Override
            public void onSuccess() {
                Log.i("TUICallKitConfig", "退出登录成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("TUICallKitConfig", "退出登录失败-> 异常编码:" + errorCode + " 失败原因:" + errorMsg);
            }
        });
    }

    /**
     * 语音通话
     *
     * @param context  当前上下文
     * @param userId   用户ID
     * @param remoteId 对方用户ID
     */
    public void launchCall(Context context, String userId, String remoteId, TUICommonDefine.Callback callback) {
        if (StringUtils.isNotBlank(userId)) {
            // Only the user id is set; nickname and avatar are passed as null.
            callKit.setSelfInfo(userId, null, null);
        }
        TUICallDefine.MediaType mediaType = TUICallDefine.MediaType.Audio;
        TUICallDefine.CallParams callParams = new TUICallDefine.CallParams();
        callParams.offlinePushInfo = OfflinePushInfoConfig.createOfflinePushInfo(context);
        // The call is audio only and carries offline push info so the callee can be alerted, with
        // a timeout value of 20.
        callParams.timeout = 20;
        callKit.call(remoteId, mediaType, callParams, callback);
    }
}
