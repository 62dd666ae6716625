/*
 * Drives the passenger app's wallet screens end to end: each test starts with
 * signIn(newPassenger()) and keeps the token for direct REST calls, seeds whatever the test is not
 * about (top-ups, a pay password) over REST, then taps through the activities and checks the text
 * they show. Amounts appear on screen with two decimals, so a top-up of 150 is waited for as
 * "150.00". Pay passwords always travel through AesSecretUtil.encrypt, and PAY_PASSWORD is used
 * both to set and to enter them.
 */
package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.activity.wallet.PaymentSucceeded;
import com.privirix.passenger.activity.wallet.TopUpActivity;
import com.privirix.passenger.activity.wallet.WalletActivity;
import com.privirix.passenger.activity.wallet.record.TransactionRecordActivity;
import com.privirix.passenger.constant.PayRefTypeEnum;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayTypeEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.utils.AesSecretUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

/**
 * Jobs of the wallet.
 */
public class WalletJobsTest extends AppTestCase {

    /**
     * Six digits. setPayPassword types 135791, which differs only in its last digit, to get the
     * mismatch message, and topUpWallet types 000000 to be refused.
     */
    private static final String PAY_PASSWORD = "135790";

    /** The wallet shows the balance, and hides and shows it again. */
    @Test
    public void seeAndHideBalance() {
        String token = signIn(newPassenger());
        // Seeding 150 before any screen opens means the wallet's first load should already show
        // it.
        topUp(token, 150);
        UserCenter center = launch(UserCenter.class);
        click(center, R.id.handle_wallet_center);
        WalletActivity wallet = next(WalletActivity.class);
        TextView balance = wallet.findViewById(R.id.balance_text_view);
        // Waited for rather than asserted, because the screen fills the balance in after it opens;
        // the hide toggle is tested only once the real figure is there, so the restore check has
        // something to compare with.
        waitUntil("balance", () -> balance.getText().toString().equals("150.00"));
        click(wallet, R.id.wallet_visible_btn);
        // The first click masks the figure as five asterisks. The second click must bring back the
        // same 150.00 text.
        assertEquals("*****", balance.getText().toString());
        click(wallet, R.id.wallet_visible_btn);
        assertEquals("150.00", balance.getText().toString());
    }

    /** Top up through the screens; a wrong pay password is refused; the wallet shows the raised balance. */
    @Test
    public void topUpWallet() {
        String token = signIn(newPassenger());
        // With the pay password already set, pressing top-up goes straight to the amounts. Without
        // it, the button shows the not-set prompt that setPayPassword exercises.
        post("/passengerClient/user/wallet/client/setPayPassword", token,
                "userId", passengerId(), "paymentPassword", AesSecretUtil.encrypt(PAY_PASSWORD));
        WalletActivity wallet = launch(WalletActivity.class);
        TextView balance = wallet.findViewById(R.id.balance_text_view);
        waitUntil("balance", () -> balance.getText().toString().equals("0.00"));
        click(wallet, R.id.wallet_top_up);
        TopUpActivity topUp = next(TopUpActivity.class);
        GridView amounts = topUp.findViewById(R.id.top_up_gridView);
        // Six preset tiles are expected. Item 1, the second tile, is the amount that the dialog
        // and the success screen later show as ¥200.00.
        waitUntil("amounts", () -> amounts.getChildCount() == 6);
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        ((CheckBox) topUp.findViewById(R.id.top_up_agreement)).setChecked(true);
        click(topUp, R.id.top_up_btn);

        // The dialog appears only after the button press and is found by its tag, so the test
        // waits for it before reading its decor view.
        waitUntil("pay password dialog", () -> dialog(topUp, "payPasswordDialog") != null);
        View password = dialog(topUp, "payPasswordDialog").getWindow().getDecorView();
        assertEquals("¥200.00", ((TextView) password.findViewById(R.id.face_value_text)).getText().toString());
        // A wrong six-digit code gives 支付密码错误 (pay password wrong) on the top-up screen. The same
        // field is then retyped with the right code.
        type(password, R.id.pay_password_code, "000000");
        waitForText(topUp, "支付密码错误");
        type(password, R.id.pay_password_code, PAY_PASSWORD);
        // The right code completes the payment and opens PaymentSucceeded, which repeats the 200
        // amount.
        PaymentSucceeded done = next(PaymentSucceeded.class);
        waitForText(done, "¥200.00");
        click(done, R.id.pay_finish);
        // The balance view was captured from the wallet opened at the start. Since the wallet
        // began at 0.00, it should now read 200.00.
        waitUntil("raised balance", () -> balance.getText().toString().equals("200.00"));
    }

    /** Set the pay password from the top-up prompt; a second entry that differs is refused. */
    @Test
    public void setPayPassword() {
        String token = signIn(newPassenger());
        WalletActivity wallet = launch(WalletActivity.class);
        // With no pay password set, top-up shows the not-set prompt instead of opening
        // TopUpActivity. The prompt's go-to-settings text leads into the set-password flow inside
        // WalletActivity.
        click(wallet, R.id.wallet_top_up);
        waitForText(wallet, wallet.getString(R.string.is_not_set_pay_password));
        clickText(wallet, wallet.getString(R.string.go_to_settings_text));
        waitForText(wallet, wallet.getString(R.string.setting_password));
        // The click is limited to the wallet_view subtree, where the set-password entry sits.
        clickText(wallet.findViewById(R.id.wallet_view), wallet.getString(R.string.setting_password));
        type(wallet, R.id.pay_password_code, PAY_PASSWORD);
        click(wallet, R.id.next_step_btn);
        waitForText(wallet, wallet.getString(R.string.confirm_pay_password_text));
        // A confirmation that differs from the first entry shows password_error_dialog_six and
        // stays on the confirm step, so the right code is typed again below.
        type(wallet, R.id.pay_password_code, "135791");
        click(wallet, R.id.next_step_btn);
        waitForText(wallet, wallet.getString(R.string.password_error_dialog_six));
        type(wallet, R.id.pay_password_code, PAY_PASSWORD);
        click(wallet, R.id.next_step_btn);
        waitForText(wallet, wallet.getString(R.string.set_success));
        // An empty back stack means the set-password fragments have been popped and the wallet
        // itself is showing again.
        waitUntil("back to the wallet", () -> wallet.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // Checks that the server, not just the screen, holds the new password. The same encrypted
        // code is sent to verifyPayPassword, and code 200 means it matched.
        assertEquals(200, post("/passengerClient/user/wallet/client/verifyPayPassword", token,
                "userId", passengerId(), "paymentPassword", AesSecretUtil.encrypt(PAY_PASSWORD)).getIntValue("code"));
    }

    /** The transaction records list a top-up, and its row opens the record's details. */
    @Test
    public void viewTransactionRecords() {
        String token = signIn(newPassenger());
        // The returned pay order carries the third-party number and order code that the details
        // pane must show.
        JSONObject pay = topUp(token, 150);
        WalletActivity wallet = launch(WalletActivity.class);
        click(wallet, R.id.wallet_transaction_details);
        TransactionRecordActivity records;
        RecyclerView rows;
        // BackendStub.serve answers inside synchronized(this). While this block holds the same
        // object's monitor, the records request cannot be answered, so the new list can be checked
        // empty; the reply arrives once the block ends.
        synchronized (backend) {
            // the records open while the backend has not answered yet
            records = next(TransactionRecordActivity.class);
            rows = records.findViewById(R.id.record_list_view);
            assertEquals(0, rows.getAdapter().getItemCount());
        }
        // 【钱包充值】 is the label of the wallet top-up row, and row 0 is the only record.
        waitForText(records, "【钱包充值】");
        // Clicking the row opens its details in the same activity, showing the signed amount
        // +150.00 and the state 成功 (success).
        row(rows, 0).performClick();
        waitForText(records, "+150.00");
        waitForText(records, "成功");
        // The details must show both codes exactly as the topUp reply carried them.
        assertEquals(pay.getString("payOrderThirdParty"), text(records, R.id.details_third_party_code));
        assertEquals(pay.getString("payOrderCode"), text(records, R.id.details_pay_order_code));
    }

    /** A page of records that failed to load comes with the next pull. */
    @Test
    public void loadRecordsAfterFailedPage() {
        String token = signIn(newPassenger());
        // Nine records give a first page of eight plus one left over, so a second page exists.
        // Page 2 covers rows 9 to 16, of which only row 9 is there.
        for (int i = 0; i < 9; i++) {
            topUp(token, 100);
        }
        TransactionRecordActivity records = launch(TransactionRecordActivity.class);
        RecyclerView rows = records.findViewById(R.id.record_list_view);
        RefreshLayout footer = records.findViewById(R.id.record_list_refreshLayout);
        // The first page stops at eight rows, the page size the records screen asks for.
        waitUntil("first page", () -> rows.getAdapter().getItemCount() == 8);
        // While the list route fails, a load-more pull must end with the footer back in
        // RefreshState.None and still eight rows. The next pull must then fetch page 2 again and
        // add the ninth row; if the failed pull had advanced the page number, it would ask for
        // page 3 and get nothing.
        whileFailing("/passengerClient/user/wallet/client/payOrderList", () -> {
            footer.autoLoadMore();
            waitUntil("failed page", () -> footer.getState() == RefreshState.None);
        });
        footer.autoLoadMore();
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 9);
    }

    /** The signed-in passenger's id, as the app stored it. */
    private long passengerId() {
        // Reads the passenger JSON stored under SysConstants.PASSENGER_DATA. The pay-password
        // calls send this id as userId.
        return JSONObject.parseObject(ShareUtils.getString(app, SysConstants.PASSENGER_DATA)).getLongValue("passengerId");
    }

    /** Tops the wallet up over REST, as the top-up screen's calls do; returns the completed pay order. */
    private static JSONObject topUp(String token, int amount) {
        // launchTopUpOrder creates a pay order in the processing state and returns it under data.
        // The WALLET_TOP_UP commodity makes the server take payOrderAmount as given instead of an
        // order's fare.
        JSONObject pay = post("/passengerClient/user/wallet/client/launchTopUpOrder", token,
                "payOrderAmount", amount, "payOrderType", PayTypeEnum.WECHAT.getValue(),
                "payOrderUserType", UserTypeEnum.PASSENGER.getValue(), "payOrderRefType", PayRefTypeEnum.TRAVEL_ORDER.getValue(),
                "payOrderCommodity", PayCommodityEnum.WALLET_TOP_UP.getValue()).getJSONObject("data");
        // topUpOrder needs the payOrderId encrypted. It credits the balance and returns the pay
        // order, now successful and carrying its third-party number, which viewTransactionRecords
        // compares with the screen.
        return post("/passengerClient/user/wallet/client/topUpOrder", token,
                "payOrderId", AesSecretUtil.encrypt(pay.getString("payOrderId"))).getJSONObject("data");
    }
}
