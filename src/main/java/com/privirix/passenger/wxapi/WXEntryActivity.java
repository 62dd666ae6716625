/*
 * Receives WeChat SDK callbacks after a share. onCreate registers the app and passes the launching
 * intent to the SDK, which then calls onReq or onResp on this activity. Only send-message
 * responses close it and show a result dialog, and other response types leave it open.
 */
package com.privirix.passenger.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.privirix.passenger.R;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.utils.DialogUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with the top activity from AppManager as context, not with this
        // activity.
        IWXAPI api = WXAPIFactory.createWXAPI(AppManager.getInstance().getTopActivity(), SysConstants.APP_ID);
        api.registerApp(SysConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // The type is read and then discarded, so incoming requests have no effect.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            System.out.println("分享结束!");
            // Any code other than ERR_OK, such as a user cancel, shows the failure message.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                finishThis();
                DialogUtil.showSuccess(getString(R.string.share_success));
            } else {
                finishThis();
                DialogUtil.showError(getString(R.string.share_fail));
            }
        }
    }

}
