/*
 * Handles the back key for an activity. onKeyUpByActivity stores the current activity, target
 * activity and mode in static fields, then onKeyUp dispatches on them. These are overwritten on
 * every call, so each press acts only on the arguments just passed. EXIT mode needs two presses
 * within 2000 ms to kill the process, and BACK mode opens the target's class and finishes the
 * current activity.
 */
package com.privirix.passenger.utils.im;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.privirix.passenger.base.BaseActivity;

public class SwipeExitGesture {

    private static BaseActivity currentActivity;
    /**
     * This is the time of the last press that showed the toast, and 0 means there is none pending.
     */
    private static long mExitTime = 0L;
    private static BaseActivity targetActivity;
    private static GestureEnum gesture;

    public static boolean onKeyUpByActivity(int keyCode, KeyEvent event, GestureEnum gesture, BaseActivity currentActivity, BaseActivity targetActivity){
        SwipeExitGesture.currentActivity = currentActivity;
        SwipeExitGesture.targetActivity = targetActivity;
        SwipeExitGesture.gesture = gesture;
        return onKeyUp(keyCode,event);
    }

    private static boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(gesture.equals(GestureEnum.EXIT)){
                exit();
            }else if(gesture.equals(GestureEnum.BACK)){
                back();
            }
            return true;
        }
        // Keys other than back return false, so the caller can still handle them.
        return false;
    }

    private static void exit() {
        // For example, a first press at 10000 ms shows the toast and records the time, and a
        // second press at 11500 ms is 1500 ms later, which is within 2000 ms, so the process is
        // killed.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(currentActivity, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            mExitTime = 0L;
            System.exit(0);
        }
    }

    private static void back(){
        QMUITipDialog qmuiDialog = new QMUITipDialog.Builder(currentActivity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
        qmuiDialog.show();
        // Only the target's class is used, so a new instance is launched rather than the passed
        // object.
        currentActivity.startActivity(new Intent(currentActivity, targetActivity.getClass()));
        // startActivity returns without waiting for the new screen, so the loading dialog closes
        // almost at once.
        qmuiDialog.dismiss();
        currentActivity.finish();
    }

}
