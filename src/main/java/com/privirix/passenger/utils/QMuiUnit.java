/*
 * Shows a QMUI fail tip on the given activity and dismisses it 1.5 s later through a handler bound
 * to the main looper. The looper variant posts the same call to that handler, so it can be called
 * from any thread.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * QMUI提示框
 */
public class QMuiUnit {

    /** 提示显示时长(毫秒) */
    private static final long SHOW_TIME = 1500;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QMuiUnit(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示错误提示，1.5秒后自动关闭，需在主线程调用
     * @param msg 提示内容
     */
    public void showErrorDialog(String msg) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        dialog.show();
        // The dismiss is queued on the main looper, so it runs 1500 ms after show regardless of
        // what the caller does next.
        mainHandler.postDelayed(dialog::dismiss, SHOW_TIME);
    }

    /**
     * 子线程中显示错误提示，切回主线程显示
     * @param msg 提示内容
     */
    public void showErrorLooperDialog(String msg) {
        mainHandler.post(() -> showErrorDialog(msg));
    }
}
