/*
 * Declares a single callback that receives a layout height as an int.
 */
package com.privirix.passenger.components.bottom.enevt;

/**
 * 主页底部布局高度的回调
 */
public interface MainBottomViewEvent {
    void getViewLayoutHeight(int height);
}
