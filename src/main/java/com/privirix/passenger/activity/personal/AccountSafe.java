/*
 * Shows an account security screen with a back toolbar and a list section holding a phone-number
 * row and a password row. onCreate hides the action bar and sets a translucent status bar with
 * dark text before super.onCreate and setContentView. initView then builds the toolbar handler and
 * the list.
 */
package com.privirix.passenger.activity.personal;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;

import java.util.Objects;

public class AccountSafe extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requireNonNull throws if the theme gives the activity no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();//隐藏上面默认自带的标题栏
        QMUIStatusBarHelper.translucent(this);//透明
        QMUIStatusBarHelper.setStatusBarLightMode(this);//黑色字体
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
    }

    private void initView() {
        // 返回
        Toolbar toolbar = findViewById(R.id.safe_center_toolbar);
        // Back opens UserCenter explicitly and then finishes this activity, rather than only
        // popping back.
        toolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(AccountSafe.this, UserCenter.class);
            startActivity(intent);
            AccountSafe.this.finish();//返回
        });
        QMUIGroupListView groupListView = findViewById(R.id.groupListView);
        // 手机号
        QMUICommonListItemView phoneNumber = groupListView.createItemView(this.getString(R.string.update_phone));
        // The phone row's detail is a fixed literal string.
        phoneNumber.setDetailText("13900112233");
        // 密码
        QMUICommonListItemView password = groupListView.createItemView(this.getString(R.string.update_password));
        phoneNumber.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        password.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // The section uses no title view for its spacing and is attached to groupListView by
        // addTo.
        QMUIGroupListView.newSection(AccountSafe.this)
                .setUseTitleViewForSectionSpace(false)
                .addItemView(phoneNumber, v -> {
                })
                .addItemView(password, v -> {
                })
                .addTo(groupListView);
    }
}
