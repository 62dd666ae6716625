package com.privirix.passenger.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：BaseActivity 在 onCreate 中登记每个页面，用于关闭单个、其他或全部页面，以及获取栈顶页面。
 * Pages closed with finish() instead of through this class drop out of the stack the next time it
 * is read.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    /**
     * Every method locks this manager, so pool threads may read the top page while the UI thread
     * changes the stack.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /** 获取单例 */
    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** 添加页面到栈 */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 获取栈顶页面，栈为空时返回null */
    public synchronized Activity getTopActivity() {
        prune();
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** 关闭并移除指定页面 */
    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
        finish(activity);
    }

    /** 关闭并移除该类的所有页面 */
    public synchronized void removeActivity(Class<?> target) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(target)) {
                removeActivity(activity);
            }
        }
    }

    /** 关闭指定页面之外的其他页面 */
    public synchronized void removeOtherActivity(Activity keep) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != keep) {
                removeActivity(activity);
            }
        }
    }

    /** 关闭该类页面之外的其他页面 */
    public synchronized void removeOtherActivity(Class<?> keep) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(keep)) {
                removeActivity(activity);
            }
        }
    }

    /** 关闭并移除全部页面 */
    public synchronized void removeAllActivity() {
        List<Activity> activities = new ArrayList<>(activityStack);
        activityStack.clear();
        activities.forEach(this::finish);
    }

    /** 判断栈中是否存在该类的页面 */
    public synchronized boolean existActivity(Class<?> target) {
        prune();
        return activityStack.stream().anyMatch(activity -> activity.getClass().equals(target));
    }

    /** 移除已结束的页面 */
    private void prune() {
        activityStack.removeIf(activity -> activity.isFinishing() || activity.isDestroyed());
    }

    private void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
