package com.privirix.passenger.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privirix.passenger.service.FragmentBack;

import java.util.List;

/**
 * 返回键分发：先交给可见的、实现 FragmentBack 的子 fragment 处理，再弹出回退栈。
 */
public class FragmentBackHandler {

    private FragmentBackHandler() {
    }

    /**
     * 页面的返回键处理
     * @return true 表示某个 fragment 已处理
     */
    public static boolean handlerBackPress(FragmentActivity activity) {
        return handlerBackPress(activity.getSupportFragmentManager());
    }

    /**
     * fragment 的返回键处理，交给它的子 fragment
     * @return true 表示某个子 fragment 已处理
     */
    public static boolean handlerBackPress(Fragment fragment) {
        return handlerBackPress(fragment.getChildFragmentManager());
    }

    /**
     * The topmost visible FragmentBack fragment is asked first; if none takes the key, the
     * manager's back stack is popped when it has entries.
     */
    private static boolean handlerBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child != null && child.isVisible() && child instanceof FragmentBack
                    && ((FragmentBack) child).onBackPressed()) {
                return true;
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
