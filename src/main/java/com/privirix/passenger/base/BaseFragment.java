/*
 * Base fragment for the app's pages. It answers the back press through FragmentBackHandler and
 * closes pages by popping the parent or child fragment manager's back stack. It nests pages with
 * the child fragment manager. callDriverPhone binds a view to a TUICallKit call, with a fallback
 * to the system dialer. changeLanguage shows a tip, then restarts the page stack at MainActivity
 * after 500 ms.
 */
package com.privirix.passenger.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.qcloud.tuikit.TUICommonDefine;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.components.bottom.enevt.MainBottomViewEvent;
import com.privirix.passenger.service.FragmentBack;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.TUICallKitUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ObjectUtils;

/** PassengerApp的基础类，提供app中activity、fragment公共的结构 */
public abstract class BaseFragment extends Fragment implements FragmentBack {
    protected BottomViewEvent bottomViewEvent;
    protected MainBottomViewEvent mainBottomViewEvent;

    /** 页面生命周期开始 */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether FragmentBackHandler consumed the back press, the same helper
        // BaseActivity.onKeyDown consults before closing the activity.
        return FragmentBackHandler.handlerBackPress(this);
    }

    /** 页面返回上一页 */
    protected void backFragment() {
        // Popping the parent manager closes this fragment only if it was added with a back-stack
        // entry, as BaseActivity.replaceFragment does.
        getParentFragmentManager().popBackStack();
    }

    /**
     * 点击toolbar回退按钮返回上一页
     * @param toolbar toolbar控件
     */
    protected void backToolbar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    /**
     * 点击toolbar回退按钮返回上一页
     * @param toolbar toolbar控件
     */
    protected void backChildToolbar(Toolbar toolbar) {
        // A nested fragment closes its enclosing fragment by popping the grandparent's manager. A
        // top-level fragment pops its own parent manager instead.
        toolbar.setNavigationOnClickListener(v -> {
            if (getParentFragment() != null) {
                getParentFragment().getParentFragmentManager().popBackStack();
            } else {
                getParentFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Fragment 内部替换fragment
     * @param fragment 替换fragment
     * @param container 范围id
     */
    protected void replaceFragment(Fragment fragment, int container) {
        // Uses the child manager, so the container id must exist inside this fragment's view. The
        // back-stack entry lets backFragment-style pops undo it.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fragment 内部替换fragment,不管理返回栈
     * @param fragment 替換fragment
     * @param container 范围id
     */
    protected void replaceFragmentNotBack(Fragment fragment, int container) {
        // No back-stack entry is added, so a pop will not restore the previous child.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 获取TuiKit并且绑定拨打电话方法
     * @param view 绑定视图
     * @param name 呼叫人
     * @param receiverId 被呼叫人id
     * @param mobile 电话
     */
    protected void callDriverPhone(View view, String name, Object receiverId, String mobile) {
        // 提供者对象
        TUICallKitUtils tuiCallKitUtils = TUICallKitUtils.getInstance(
                view.getContext(),
        String.valueOf(receiverId),
                name
        );

        // The call helper is built once, when the listener is bound. The receiver id check runs at
        // click time, so an empty id shows an error and starts no call.
        view.setOnClickListener(v -> {
            if(ObjectUtils.isEmpty(receiverId)) {
                DialogUtil.showError(getString(R.string.temporary_cannot_dial_phone));
                return;
            }

            //调用call
            DialogUtil.showWait(getString(R.string.initiateCall));

            tuiCallKitUtils.launchCall(view.getContext(), name, String.valueOf(receiverId), new TUICommonDefine.Callback() {
                @Override
                public void onSuccess() {
                    DialogUtil.showSuccess("发起成功!");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Error code -1204 only shows a message. Any other error falls back to the
                    // system dialer on the top activity with "00" prefixed, so mobile "8612345"
                    // dials "008612345".
                    if (errCode == -1204) {
                        DialogUtil.showError(getResources().getString(R.string.watiOtherSide));
                    } else {
                        CommonUtils.actionCallPhone(AppManager.getInstance().getTopActivity(), "00" + mobile);
                    }
                }
            });
        });
    }

    /**
     * 设置传递消息
     * @param type 消息类型
     * @param message 消息
     */
    protected Message setMessage(int type, Object message) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = message;

        return msg;
    }

    /**
     * 通过tag移除fragment
     * @param tag fragment标识
     * @return 是否移除
     */
    protected boolean findFragmentByTag(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 改变语言,重启app
     * @param locale 修改语言
     */
    protected void changeLanguage(Locale locale) {
        DialogUtil.showSuccess(getString(R.string.set_success));
        // The task runs on the Timer's own thread 500 ms after the tip. Cancelling inside run ends
        // that thread after this single execution.
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // All tracked pages are closed first, then MainActivity is started, so the app
                // comes back with one fresh page whose resources are loaded again.
                AppManager.getInstance().removeAllActivity();
                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * 错误弹窗，关闭本页
     * @param msg 消息内容
     */
    protected void showErrorDialogAndClose(String msg) {
        // The tip is shown first and the pop is queued. The fragment closes on the manager's next
        // pass, not on this line.
        DialogUtil.showError(msg);
        getParentFragmentManager().popBackStack();
    }

    /**
     * 成功弹窗，关闭本页
     * @param msg 消息内容
     */
    protected void showSuccessDialogAndClose(String msg) {
        DialogUtil.showSuccess(msg);
        getParentFragmentManager().popBackStack();
    }
}
