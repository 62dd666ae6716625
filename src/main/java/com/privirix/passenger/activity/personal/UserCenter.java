/*
 * Shows the passenger's personal page. It reads the stored passenger JSON to show the name and
 * loads the avatar bitmap on a pooled thread before posting it to the UI. Rows open the wallet,
 * transactions and orders as activities, or swap the customer, settings and safety fragments into
 * user_center_frame. A logout entry asks for confirmation, then deletes the stored token, logs out
 * of the call kit and calls removeAllActivity with the login screen.
 */
package com.privirix.passenger.activity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.activity.personal.setting.PersonalSetting;
import com.privirix.passenger.activity.wallet.WalletActivity;
import com.privirix.passenger.activity.wallet.record.TransactionRecordActivity;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.FileUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.TUICallKitUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

public class UserCenter extends BaseActivity {

    /**
     * Parsed once in initView and read again by the background avatar task.
     */
    private PassengerInfo passengerInfo;

    private ImageButton imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initView();
        initListener();
    }

    private void initListener() {
        // The base-class helpers bind the back area and the three rows to their target activities,
        // each with false as the third argument.
        super.returnMainPage(findViewById(R.id.topLayout));
        super.clickEventSkipPage(findViewById(R.id.handle_wallet_center), WalletActivity.class, false);
        super.clickEventSkipPage(findViewById(R.id.wallet_transaction_details), TransactionRecordActivity.class, false);
        super.clickEventSkipPage(findViewById(R.id.handle_order_list), OrderList.class, false);

        LinearLayout customerCenter = findViewById(R.id.handle_customer_center);
        customerCenter.setOnClickListener(v -> replaceFragment(new CustomerCenter(), R.id.user_center_frame));

        LinearLayout settingCenter = findViewById(R.id.handle_setting_center);
        // Both this row and the customer row reuse user_center_frame, so only one of these
        // fragments is shown in it at a time.
        settingCenter.setOnClickListener(v -> super.replaceFragment(new PersonalSetting(), R.id.user_center_frame));
    }

    private void initView() {
        // The passenger record must already be saved under PASSENGER_DATA, because the next lines
        // use the parsed object directly.
        passengerInfo = GsonUtil.jsonToBean(ShareUtils.getString(this, SysConstants.PASSENGER_DATA), PassengerInfo.class);
        TextView userName = findViewById(R.id.user_name);
        imageView = findViewById(R.id.user_head);
        userName.setText(passengerInfo.getPassengerName());
        // The avatar bitmap is produced off the main thread, and only the view update is posted
        // back with runOnUiThread.
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            Bitmap bitmap = FileUtil.userProfilePhoto(UserCenter.this, passengerInfo.getAvatar());
            runOnUiThread(() -> imageView.setImageBitmap(bitmap));
        });

        final QMUIGroupListView groupListView = findViewById(R.id.groupListView);
        QMUICommonListItemView safeItem = groupListView.createItemView(getResources().getString(R.string.safe_page_title));
        // The app name is inserted into the aboutTotInfo format string to build the row title.
        QMUICommonListItemView aboutInfo = groupListView.createItemView(String.format(this.getResources().getString(R.string.aboutTotInfo), this.getResources().getString(R.string.app_name)));
        QMUICommonListItemView logout = groupListView.createItemView(getString(R.string.exit_login));
        Drawable safeCenter = getDrawable(R.drawable.icon_shield_star_line);
        Drawable aboutTot = getDrawable(R.drawable.icon_error_warning_fill);
        Drawable logoutIcon = getDrawable(R.drawable.icon_logout_line);
        safeItem.setImageDrawable(safeCenter);
        aboutInfo.setImageDrawable(aboutTot);
        logout.setImageDrawable(logoutIcon);
        safeItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        aboutInfo.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        logout.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Each item gets its own click handler; safety swaps in a fragment, about starts an
        // activity, and logout opens a dialog.
        QMUIGroupListView.newSection(this).setUseTitleViewForSectionSpace(false).setLeftIconSize(64, 64).addItemView(safeItem, v -> replaceFragment(new SafeCenter(), R.id.user_center_frame)).addItemView(aboutInfo, v -> startActivity(new Intent(this, AboutPlatform.class))).addItemView(logout, v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.confirm_exit_login));
            msgDialogContent.setOkBtnContent(getString(R.string.confirm));
            msgDialogContent.setCancelContent("不了");
            DialogUtil.showMsgDialog(this, msgDialogContent, false).setOkButton((baseDialog, v1) -> {
                // Removing the token happens before the call-kit logout and the activity cleanup.
                ShareUtils.del(UserCenter.this, "token");
                TUICallKitUtils.logout();
                removeAllActivity(LoginActivity.class);
                return false;
            }).setCancelButton((baseDialog, v2) -> false);
        }).addTo(groupListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Prints the request code, then passes the result on to the base class unchanged.
        System.out.println("数据:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
