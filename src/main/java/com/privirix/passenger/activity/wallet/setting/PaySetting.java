/*
 * Hosts the payment-password settings list and acts as the container for its sub-steps. Clicking
 * the set-password item opens SettingPayPassword with this fragment's arguments. Fragment objects
 * posted on the default EventBus are received by replaceFragmentEvenBus and swapped into the
 * pay_setting_fragment container. Registration happens in onCreate and is undone in onDestroy, so
 * events reach this fragment only between those two calls.
 */
package com.privirix.passenger.activity.wallet.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * @Description 支付密码设置
 */
public class PaySetting extends BaseFragment {
    private Bundle extras;
    /**
     * 封装活动布局
     */
    private View view;
    public PaySetting(){

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(getArguments() != null){
            extras = getArguments();
        }
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 初始化视图布局
        if (view == null) {
            // 判断当前fragment 是否处于新建状态
            view = inflater.inflate(R.layout.fragment_pay_setting,container,false);
            // 设置视图属性和内容，复用的视图已有这些内容
            initView();
        }
        // 返回视图对象
        return view;
    }
    private void initView(){
        backToolbar(view.findViewById(R.id.pay_setting_toolbar));
        paySettingGroup();
    }

    /**
     * @Description 绘制群列表
     */
    private void paySettingGroup(){
        QMUIGroupListView groupListView  = view.findViewById(R.id.pay_setting_group);
        QMUICommonListItemView passwordSetting = groupListView.createItemView(getString(R.string.setting_password));
        QMUICommonListItemView updateSetting = groupListView.createItemView(getString(R.string.update_password));
        passwordSetting.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        updateSetting.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // 绘制群列表组
        QMUIGroupListView.newSection(view.getContext()).setShowSeparator(false).setTitle(getString(R.string.pay_setting)).addItemView(passwordSetting, view -> {
            // 点击跳转到设置支付密码页面
            SettingPayPassword settingPayPasswordFragment =  new SettingPayPassword();
            // The same arguments Bundle is handed to the child, so values held here reach the
            // later steps.
            settingPayPasswordFragment.setArguments(extras);
            replaceFragmentEvenBus(settingPayPasswordFragment);

        }).addItemView(updateSetting,view -> {
        }).addTo(groupListView);
    }
    /**
     * This is called directly from the list click and is also delivered by EventBus on the main
     * thread for posted Fragment events. replaceFragmentNotBack then places the fragment in the
     * pay_setting_fragment container.
     */
    @Subscribe(threadMode = ThreadMode.MainThread,sticky = true)
    public void replaceFragmentEvenBus(Fragment fragment){
        replaceFragmentNotBack(fragment,R.id.pay_setting_fragment);
    }
    @Override
    public void onDestroy() {
        // This matches the register call in onCreate; without it the default bus would keep
        // delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
