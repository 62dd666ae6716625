/*
 * Lets an activity observe network changes through a NetworkEvent. requestNetworkStatus wraps the
 * event in a ConnectivityManager.NetworkCallback that forwards each system callback to the event
 * before calling the superclass, keeps the pair in a static map keyed by the event, and asks the
 * system for a network. removeNetworkStatus takes the wrapper out of the map by the same event and
 * unregisters it. Each add needs a matching remove with the same event object, or the wrapper
 * stays registered with the system.
 */
package com.privirix.passenger.listener;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkListener {
    /**
     * Log tag for the capability messages below.
     */
    private static final String TAG = "NetworkListener";

    /** 已添加的监听，按调用方的回调保存，供 removeNetworkStatus 注销 */
    private static final Map<NetworkEvent, ConnectivityManager.NetworkCallback> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * 添加网络监听事件
     * @param activity 当前activity
     * @param networkEvent 回调
     */
    public static void requestNetworkStatus(Activity activity, NetworkEvent networkEvent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty builder gives a request with the builder's default capabilities.
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
            /**
             * 用来监听其网络请求与给定的{@link NetworkRequest}匹配的网络何时可用，
             * 或者是第一次满足请求网络回调的。
             * 对网络能力的任何改变都不会导致重复调用{@link #onAvailable}-{@link #onAvailable}，
             * 因为任何支持NetworkRequest的网络都不会从根本上影响系统哪个是首选网络。
             * @param network
             */
            @Override
            public void onAvailable(Network network) {
                // Each override first passes the call to networkEvent, then runs the superclass
                // version.
                networkEvent.onAvailable(network);
                super.onAvailable(network);
            }

            /**
             * 网络即将断开的回调。
             * @param network
             * @param maxMsToLive
             */
            @Override
            public void onLosing(Network network, int maxMsToLive) {
                networkEvent.onLosing(network, maxMsToLive);
                super.onLosing(network, maxMsToLive);
            }

            /**
             * 网络丢失的回调。
             * @param network
             */
            @Override
            public void onLost(Network network) {
                networkEvent.onLost(network);
                super.onLost(network);
            }

            /**
             * 当一(系统)能够找到任何网络与约定{@link NetworkRequest}时，这被称为仅一次。
             * 服务程度取决于请求是否为前台或背景请求。
             * 例如，对于前台请求，如果蜂窝访问的移动数据，
             * 设备在网络性能甚至不存在（网络处于飞行模式），
             * 则将接受这样的请求，并在可能形成的第一次网络被调用。
             */
            @Override
            public void onUnavailable() {
                networkEvent.onUnavailable();
                super.onUnavailable();
            }

            /**
             * 网络发生变化的回调
             *
             * @param network
             * @param networkCapabilities
             */
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                networkEvent.onCapabilitiesChanged(network, networkCapabilities);
                super.onCapabilitiesChanged(network, networkCapabilities);

                // True when the network claims internet access.
                final boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // True only once the system has confirmed the network actually reaches the
                // internet; both flags are only logged.
                final boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                Log.d(TAG, "onCapabilitiesChanged: cab: " + hasInternet);
                Log.d(TAG, "onCapabilitiesChanged: valid: " + validated);
            }

            /**
             * 链路属性改变的回调
             *
             * @param network
             * @param linkProperties
             */
            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                networkEvent.onLinkPropertiesChanged(network, linkProperties);
                super.onLinkPropertiesChanged(network, linkProperties);
            }

            /**
             * 网络是否被阻止的回调
             *
             * @param network
             * @param blocked
             */
            @Override
            public void onBlockedStatusChanged(Network network, boolean blocked) {
                networkEvent.onBlockedStatusChanged(network, blocked);
                super.onBlockedStatusChanged(network, blocked);
            }
        };

        // requestNetwork asks the system to satisfy the request as well as report it. Every
        // callback above is delivered to networkEvent until removeNetworkStatus is called with it.
        CALLBACKS.put(networkEvent, networkCallback);
        // Registering the same event twice replaces its map entry, so removeNetworkStatus then
        // unregisters only the newer wrapper.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * 移除网络监听事件
     * @param activity 添加时的activity
     * @param networkEvent 添加时传入的回调
     */
    public static void removeNetworkStatus(Activity activity, NetworkEvent networkEvent) {
        // Returns null for an event never added or already removed, which makes the call below a
        // no-op.
        ConnectivityManager.NetworkCallback networkCallback = CALLBACKS.remove(networkEvent);
        if (networkCallback != null) {
            ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Implementations must handle all seven callbacks; since no Handler is passed to
     * requestNetwork, they arrive on ConnectivityManager's own thread rather than the main thread.
     */
    public interface NetworkEvent {

        /**
         * 网络可用的回调方法
         *
         * @param network
         */
        void onAvailable(Network network);

        /**
         * 网络即将断开的回调
         *
         * @param network
         * @param maxMsToLive
         */
        void onLosing(Network network, int maxMsToLive);

        /**
         * 网络丢失的回调
         *
         * @param network
         */
        void onLost(Network network);

        /**
         * 当一(系统)能够找到任何网络与约定NetworkRequest时，这被称为仅一次。
         */
        void onUnavailable();

        /**
         * 网络信息改变的方法
         *
         * @param network
         * @param networkCapabilities
         */
        void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);

        /**
         * 链路属性改变的回调
         *
         * @param network
         * @param linkProperties
         */
        void onLinkPropertiesChanged(Network network, LinkProperties linkProperties);

        /**
         * 网络是否被阻止的回调
         *
         * @param network
         * @param blocked
         */
        void onBlockedStatusChanged(Network network, boolean blocked);
    }
}
