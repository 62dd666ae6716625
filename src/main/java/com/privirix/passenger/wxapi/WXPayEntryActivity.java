/*
 * Receives WeChat payment results. onCreate creates the SDK API and hands it the launching intent,
 * and the SDK then calls onResp on this activity with the outcome. Requests are ignored.
 */
package com.privirix.passenger.wxapi;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "WxPay";

    /**
     * This is set in onCreate before handleIntent, which needs it to dispatch the callbacks.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // This logs the error string for every response type before the type is checked.
        Log.d(TAG, "支付结果-errCode:" + resp.errStr);
        // Only payment results are handled. The outcome is only logged, and codes other than 0, -1
        // and -2 are silently ignored. The screen closes after any response.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0: //成功
                    Log.d(TAG, "支付成功! " + resp.errStr);
                    break;
                case -1: //错误
                    Log.d(TAG, "支付失败! " + resp.errStr);
                    break;
                case -2:  //用户取消
                    Log.d(TAG, "取消支付! " + resp.errStr);
                    break;
                default:
                    break;
            }
        }
        finish();
    }

}
