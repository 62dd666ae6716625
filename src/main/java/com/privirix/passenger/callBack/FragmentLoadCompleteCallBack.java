/*
 * One-method listener fired once a fragment has finished loading.
 */
package com.privirix.passenger.callBack;

/**
 *  fragment加载完成后的回调接口
 */
public interface FragmentLoadCompleteCallBack {
    /**
     * Takes no arguments and returns nothing, so implementers get only the signal.
     */
    void onLoadComplete();
}
