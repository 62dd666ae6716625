/*
 * Builds the account-security menu as one list section with rows for the bound phone, the login
 * password and account deletion. Each row opens its screen inside the account_security_fragment
 * container. The phone is read from shared preferences once, when the view is first inflated, and
 * is shown masked. Later String events on the default EventBus replace the displayed text while
 * the fragment is registered, from onCreate to onDestroy. Tapping the phone row opens a bottom
 * sheet: binding is refused with an error when a phone is already stored, and any other path leads
 * to UnbindPhone.
 */
package com.privirix.passenger.activity.personal.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.personal.ReplacePhone.UnbindPhone;
import com.privirix.passenger.activity.personal.destroy.DestroyAccount;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AccountSecurity extends BaseFragment {

    private View view;

    /**
     * Assigned in accountSecurityGroup. updatePhone writes its detail text, both during setup and
     * on each bus event.
     */
    private QMUICommonListItemView bindingPhone;

    private String userPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As a subscriber to String, the new phone that BindingSmsCode posts on the default bus
        // reaches updatePhone and is shown as the phone number.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, so the list is built only with it, not on each
        // onCreateView call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_account_security, container, false);
            initView();
        }
        return view;
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Read once, with the view. The bind check below uses this value, not what updatePhone later
        // displays.
        userPhone = ShareUtils.getString(view.getContext(), SysConstants.USER_PHONE);
        //复盖标题
        super.backToolbar(view.findViewById(R.id.account_security_toolbar));
        accountSecurityGroup();
    }

    /**
     * 账户安全列表
     */
    private void accountSecurityGroup() {
        QMUIGroupListView securityGroup = view.findViewById(R.id.account_security_group);
        bindingPhone = securityGroup.createItemView(getString(R.string.binding_phone));
        // Reuses the event handler to show the stored phone, masked, as the row detail.
        updatePhone(userPhone);
        QMUICommonListItemView loginPassword = securityGroup.createItemView(getString(R.string.login_password));
        // The password row always shows the fixed have_set text; no stored value is read for it.
        loginPassword.setDetailText(getString(R.string.have_set));
        QMUICommonListItemView destroyAccount = securityGroup.createItemView(getString(R.string.account_destroy));
        bindingPhone.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        loginPassword.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        destroyAccount.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        // 将之前创建的 QMUICommonListItemView 组合成一个分组，并为每个 item 设置点击事件。
        QMUIGroupListView.newSection(view.getContext())
                .setShowSeparator(false)
                .addItemView(bindingPhone, b -> {
                    new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                            .setGravityCenter(true)
                            .addItem(getString(R.string.binding)) //前提没有绑定手机，可点击
                            .addItem(getString(R.string.replace_phone))
                            .setAddCancelBtn(true)
                            .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                                // The sheet is dismissed before the choice is handled.
                                dialog.dismiss();
                                // Position 0 is bind and 1 is replace. A blank or null stored
                                // phone counts as unbound. With a phone stored, tapping bind shows
                                // has_binding_phone. With "" stored, bind opens UnbindPhone.
                                // Replace opens UnbindPhone either way.
                                if (position == 0 && StrUtil.isNotBlank(userPhone)) {
                                    DialogUtil.showError(getString(R.string.has_binding_phone));
                                } else {
                                    // Bind and replace both lead to the same UnbindPhone screen.
                                    replaceFragment(new UnbindPhone(), R.id.account_security_fragment);
                                }
                            })
                            .build()
                            .show();
                })
                .addItemView(loginPassword, b -> {
                    // Opens UpdatePassword in the same container as the other rows.
                    replaceFragment(new UpdatePassword(), R.id.account_security_fragment);
                })
                .addItemView(destroyAccount, b -> {
                    replaceFragment(new DestroyAccount(), R.id.account_security_fragment);
                })
                .addTo(securityGroup);
    }

    /**
     * 更新手机 eventBus
     *
     * @param phone
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updatePhone(String phone) {
        // The bus delivers by type, so any String posted on the default bus lands here, not only
        // phone numbers. It runs on the main thread because it updates a view.
        bindingPhone.setDetailText(CommonUtils.mobileEncrypt(phone));
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
