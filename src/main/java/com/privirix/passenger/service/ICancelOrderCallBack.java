/*
 * Callback that passes a cancellation reason string to an activity.
 */
package com.privirix.passenger.service;

/**
 * 取消订单回调
 */
public interface ICancelOrderCallBack {

    void sendCancelCauseToActivity(String cancelCause );
}
