/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDAbstractLocationListener; not the SDK.
 * Own code written from the app's calls (anonymous subclasses override onReceiveLocation).
 */
package com.baidu.location;

/**
 * 定位结果监听。
 */
public abstract class BDAbstractLocationListener {
    /** 收到一次定位结果（主线程） */
    public abstract void onReceiveLocation(BDLocation location);
}
