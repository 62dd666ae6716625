/*
 * Wraps DialogX tip boxes, wait boxes, top pop tips and message dialogs behind static calls.
 * showWait keeps the returned wait box in a static field, which getWaitDialog reads. closeWait
 * dismisses through the library's static call instead of that field, and nothing resets the field.
 * getWaitDialog can therefore still return a box that has already closed. showMsgDialog returns
 * the dialog already showing, so callers attach button handlers afterwards.
 */
package com.privirix.passenger.utils;

import android.content.Context;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.privirix.passenger.domain.MsgDialogContent;

/**
 * 全局提示框工具类(DialogX)，可在任意线程调用
 */
public class DialogUtil {

    /** 最近一次显示的等待框 */
    private static WaitDialog waitDialog;

    /** 错误提示 */
    public static void showError(String msg) {
        TipDialog.show(msg, WaitDialog.TYPE.ERROR);
    }

    /** 成功提示 */
    public static void showSuccess(String msg) {
        TipDialog.show(msg, WaitDialog.TYPE.SUCCESS);
    }

    /** 警告提示 */
    public static void showWarn(String msg) {
        TipDialog.show(msg, WaitDialog.TYPE.WARNING);
    }

    /** 显示等待框，错误、成功、警告提示会替换它 */
    public static void showWait(String msg) {
        // Each call overwrites the previous reference, so only the most recent wait box is
        // reachable.
        waitDialog = WaitDialog.show(msg);
    }

    /** 关闭等待框 */
    public static void closeWait() {
        WaitDialog.dismiss();
    }

    /** 获取最近一次显示的等待框 */
    public static WaitDialog getWaitDialog() {
        return waitDialog;
    }

    /** 顶部错误气泡提示 */
    public static void showErrorPopTip(String msg) {
        PopTip.build().setMessage(msg).iconError().show();
    }

    /** 顶部成功气泡提示 */
    public static void showSuccessPopTip(String msg) {
        PopTip.build().setMessage(msg).iconSuccess().show();
    }

    /** 顶部警告气泡提示 */
    public static void showWarnPopTip(String msg) {
        PopTip.build().setMessage(msg).iconWarning().show();
    }

    /**
     * 消息对话框，没有取消文字时只显示确定按钮
     * @param context 上下文
     * @param content 标题、内容及按钮文字
     * @param cancelable 点击外部或返回键是否可以关闭
     * @return 对话框，调用方再设置按钮事件
     */
    public static MessageDialog showMsgDialog(Context context, MsgDialogContent content, boolean cancelable) {
        // Title, message and both button texts come straight from the content object with no
        // defaults filled in here. The OK-only layout for a missing cancel text is therefore
        // decided by what getCancelContent returns.
        return MessageDialog.build()
                .setTitle(content.getTitle())
                .setMessage(content.getContent())
                .setOkButton(content.getOkBtnContent())
                .setCancelButton(content.getCancelContent())
                .setCancelable(cancelable)
                .show();
    }
}
