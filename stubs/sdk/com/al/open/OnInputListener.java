/*
 * Stand-in for the SplitEditTextView library's com.al.open.OnInputListener (not served by any
 * registry); not the library. Own code written from the app's calls.
 */
package com.al.open;

/**
 * 分格输入框的输入监听。
 */
public abstract class OnInputListener {
    /**
     * 输满设定的位数时回调。
     *
     * @param content 输入的全部内容
     */
    public abstract void onInputFinished(String content);

    /**
     * 每次输入变化时回调。
     *
     * @param text 当前的全部内容
     */
    public void onInputChanged(String text) {
    }
}
