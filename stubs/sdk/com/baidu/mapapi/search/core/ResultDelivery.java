/*
 * Part of the stand-in for Baidu's search services; not an SDK class.
 * The one threading rule of every search stand-in (geocoder, suggestion, route plan, share URL):
 * - a request made on the main thread gets its result posted to the main looper, so the listener
 *   runs later on the main thread, as with the SDK (the screens touch views in their listeners);
 * - a request made on any other thread gets its result on that same thread before the request
 *   method returns (SynchronizationDisplayManager.getRouteLatLng reads the route right after
 *   drivingSearch returns on a pool thread, and a thread without a Looper has nowhere to post to).
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 检索结果回调的线程规则。
 */
public final class ResultDelivery {
    private ResultDelivery() {
    }

    /**
     * 主线程发起：投递到主线程消息队列；其它线程发起：在当前线程立即执行。
     */
    public static void deliver(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }
}
