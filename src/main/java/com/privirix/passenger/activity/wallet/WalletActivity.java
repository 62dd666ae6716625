/*
 * Shows the passenger's wallet balance, lets the user hide or reveal it, and links to top-up,
 * transaction records and pay settings. onCreate wires the views, loads the stored passenger, then
 * asks the server for the wallet details on the cached thread pool and writes the result back on
 * the UI thread. Whether the balance is hidden lives in the "show_balance" preference (1 hidden, 0
 * shown). That preference is read on start, on each toggle and after each balance reply. The
 * balance field keeps the last formatted amount, so revealing it needs no new request.
 */
package com.privirix.passenger.activity.wallet;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.wallet.record.TransactionRecordActivity;
import com.privirix.passenger.activity.wallet.setting.PaySetting;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.UserWallet;
import com.privirix.passenger.utils.AesSecretUtil;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class WalletActivity extends BaseActivity {

    private PassengerInfo passengerInfo;

    private TextView balanceText;

    private ImageButton walletVisibleBtn;

    /**
     * Last value read from the "show_balance" preference; 1 masks the balance with asterisks, and
     * any other value shows it.
     */
    private Integer show;

    /**
     * Most recent wallet parsed from the server. It stays null until a reply carries a non-empty
     * data entry, and it keeps its previous value when a later reply has none.
     */
    private UserWallet userWallet;

    // 钱包余额文字
    private String balance = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity for the Boolean events handled by getUserWalletDetail; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet);

        super.toolbarReturn(R.id.personal_wallet_toolbar);

        // initView must run first, because the click handlers and the wallet request below use
        // passengerInfo, balanceText and walletVisibleBtn, which it sets.
        initView();

        operationClickEvent();

        // The first load is a direct call with true; an event later takes the same path.
        getUserWalletDetail(true);

        showBalance();
    }

    private void initView(){
        balanceText = findViewById(R.id.balance_text_view);

        walletVisibleBtn = findViewById(R.id.wallet_visible_btn);

        // The passenger is the JSON stored under PASSENGER_DATA. Its id feeds the pay settings
        // row, the top-up check and the wallet request.
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(this,
                SysConstants.PASSENGER_DATA), PassengerInfo.class);

        // Applies the saved mask before any balance arrives; when the balance is shown, the
        // layout's text stays until the request fills in balance.
        show = ShareUtils.getInteger(this, "show_balance", 0);
        if(show == 1){
            balanceText.setText("*****");
            walletVisibleBtn.setImageDrawable(getResources().getDrawable(R.drawable.wallet_invisible, null));
        }

        QMUIGroupListView groupListView = findViewById(R.id.wallet_group_view);
        QMUICommonListItemView payItemView = groupListView.createItemView(getString(R.string.pay_setting));
        payItemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Builds a one-row group list whose row opens PaySetting in the wallet_view container,
        // passing the passenger id as the plain string argument userId.
        QMUIGroupListView.newSection(this)
                .setUseTitleViewForSectionSpace(false)
                .setShowSeparator(false)
                .addItemView(payItemView, (view) -> {
                    PaySetting paySetting = new PaySetting();
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", passengerInfo.getPassengerId().toString());
                    paySetting.setArguments(bundle);
                    super.replaceFragment(paySetting, R.id.wallet_view);
                }).addTo(groupListView);
    }

    private void operationClickEvent(){

        LinearLayout walletTopUpView = findViewById(R.id.wallet_top_up);
        walletTopUpView.setOnClickListener((topUpView) -> {

            // The wait dialog covers the pay-password check and is closed on both outcomes before
            // anything else is shown.
            DialogUtil.showWait(getString(R.string.loading_dialog));

            ThreadPoolUnit.getCachedThreadPool().submit(()->{
                // A successful existPayPassword reply means a pay password is set, so the app goes
                // on to TopUpActivity. Any other reply shows a dialog offering to open pay
                // settings instead.
                if(JsonResult.getInstance(ApiUtils.getSync(this,
                        "/passengerClient/user/wallet/client/existPayPassword/" + passengerInfo.getPassengerId(),
                        ApiUtils.setTokenHeader(this), true)).isSuccess()){
                    DialogUtil.closeWait();

                    super.skipPage(TopUpActivity.class, false);
                }
                else{
                    DialogUtil.closeWait();

                    MsgDialogContent dialogContent = new MsgDialogContent();
                    dialogContent.setTitle(getString(R.string.tips));
                    dialogContent.setContent(getString(R.string.is_not_set_pay_password));
                    dialogContent.setOkBtnContent(getString(R.string.go_to_settings_text));
                    dialogContent.setCancelContent(getString(R.string.think_dialog_btn));

                    // The OK button opens the same PaySetting fragment as the group list row, with
                    // the same userId argument.
                    DialogUtil.showMsgDialog(this, dialogContent, false)
                            .setOkButton((dialog, input) -> {
                                PaySetting paySetting = new PaySetting();
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", passengerInfo.getPassengerId().toString());
                                paySetting.setArguments(bundle);
                                replaceFragment(paySetting, R.id.wallet_view);

                                return false;
                            })
                            .setCancelButton((dialog, input) -> false);
                }
            });
        });

        LinearLayout walletTransactionDetailsView = findViewById(R.id.wallet_transaction_details);
        walletTransactionDetailsView.setOnClickListener((detailsView) -> {
            super.skipPage(TransactionRecordActivity.class, false);
        });
    }

    /**
     * Each click reads the preference again rather than the show field. It flips the value between
     * 0 and 1 and updates the text and the icon together. A stored value other than 0 or 1 makes
     * the click do nothing. Revealing uses the cached balance string, so it shows "0.00" until a
     * reply has set it.
     */
    private void showBalance(){
        walletVisibleBtn.setOnClickListener((visibleView) -> {

            Integer maskState = ShareUtils.getInteger(this, "show_balance", 0);
            switch (maskState){
                case 0:
                    ShareUtils.putInteger(this, "show_balance", 1);
                    balanceText.setText("*****");
                    walletVisibleBtn.setImageDrawable(getResources().getDrawable(R.drawable.wallet_invisible, null));
                    break;
                case 1:
                    ShareUtils.putInteger(this, "show_balance", 0);
                    balanceText.setText(balance);
                    walletVisibleBtn.setImageDrawable(getResources().getDrawable(R.drawable.wallet_visible, null));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Refreshes the balance when reload is true; false does nothing. Besides the direct call from
     * onCreate, the annotation lets a posted Boolean event, including a sticky one, trigger it on
     * the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void getUserWalletDetail(Boolean reload){
        if(reload){
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                Map<String, Object> params = new HashMap<>();
                // The id is encrypted with AesSecretUtil here, unlike the plain id used in the
                // existPayPassword path.
                params.put("userId", AesSecretUtil.encrypt(passengerInfo.getPassengerId().toString()));

                // postSync blocks, which is why this runs on the pool. A reply that is not
                // successful leaves the balance text and fields unchanged.
                JsonResult jsonResult = JsonResult.getInstance(ApiUtils.postSync(this,
                        "/passengerClient/user/wallet/client/userWalletDetails",
                        params, ApiUtils.setTokenHeader(this), true));

                if(jsonResult.isSuccess()){

                    // The reply's data JSON is read as a map, and its own data entry is converted
                    // again into a UserWallet.
                    Map dataMap = JSON.parseObject(jsonResult.getDataJson(), Map.class);

                    if(ObjectUtils.isNotEmpty(dataMap.get("data"))){
                        userWallet = GsonUtil.jsonToBean(dataMap.get("data").toString(), UserWallet.class);
                    }

                    // View updates have to go back to the UI thread.
                    runOnUiThread(() -> {
                        if(userWallet != null && ObjectUtils.isNotEmpty(userWallet.getUserWalletBalance())){
                            // setScale(2) pads to two decimals; for example 25 becomes "25.00" and
                            // 25.5 becomes "25.50". It has no rounding mode, so it relies on the
                            // amount having at most two decimals.
                            balance = userWallet.getUserWalletBalance().setScale(2).toString();
                        }

                        // The mask is read from the preference at reply time, because the user may
                        // have toggled it while the request was running.
                        show = ShareUtils.getInteger(this, "show_balance", 0);
                        if(show == 1){
                            balanceText.setText("*****");
                        }
                        else{
                            balanceText.setText(balance);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery to this activity before it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
