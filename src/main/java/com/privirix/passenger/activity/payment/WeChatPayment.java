/*
 * Shows a payment page in a WebView and hands the payment step to the WeChat app. onCreate reads
 * the payment URL and order id from the arguments. initWebView wires the done button and posts a
 * message to webHandler, which enables JavaScript, installs a WebViewClient and loads the URL. The
 * client sends WeChat pay-scheme links to an outside app and reveals the done toolbar on the
 * payment-result page. Pressing done closes this fragment, clears the activities and opens
 * PayCompleteActivity with the order id.
 */
package com.privirix.passenger.activity.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.utils.DialogUtil;

public class WeChatPayment extends BaseFragment {
    private View view;
    private Toolbar paymentStateToolbar;
    private String weChatPaymentUrl = "";
    private Long orderId;
    private String orderCode;

    /**
     * Bound to the main looper, so the WebView is set up and loaded on the UI thread; the
     * message's contents are not read.
     */
    Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            WebView wvPayView = view.findViewById(R.id.weChatPaymentWeb);
            WebSettings webSettings = wvPayView.getSettings();
            webSettings.setJavaScriptEnabled(true);//JS设置为true

            wvPayView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    System.out.println("路径:====" + url);
                    // 这一块是调起微信支付的关键处
                    if (url.startsWith("weixin://wap/pay?")) {
                        // The pay link goes out as a VIEW intent to whatever app handles that
                        // scheme; if starting it throws, the install-WeChat error is shown, and
                        // true is returned either way so the WebView does not load it.
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            return true;
                        } catch (Exception e) {
                            DialogUtil.showError(getString(R.string.please_install_wechat));
                            return true;
                        }
                    }
                    // 微信支付后完成按钮提示
                    if (url.startsWith("https://oigpay-02.dccnet.com.cn/#/payresult?")) {
                        paymentStateToolbar.setVisibility(View.VISIBLE);
                    }
                    // Returning false lets the WebView load every other URL itself.
                    return false;
                }
            });
            wvPayView.loadUrl(weChatPaymentUrl);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give null for the strings and 0 for orderId.
            weChatPaymentUrl = bundle.getString("paymentUrl");
            orderId = bundle.getLong("orderId");
            orderCode = bundle.getString("orderCode");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, but initWebView still runs each time, rebinding the
        // button and reloading the URL.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wechat_payment, container, false);
        }
        initWebView();
        return view;
    }

    /**
     * 初始化微信支付WebView
     */
    private void initWebView() {
        // 获取工具条
        paymentStateToolbar = this.view.findViewById(R.id.payment_state_toolbar);
        // 完成
        QMUIRoundButton paymentStateBtn = this.view.findViewById(R.id.payment_state__btn);
        // Runs backFragment and removeAllActivity before starting PayCompleteActivity with the
        // stored order id.
        paymentStateBtn.setOnClickListener(v -> {
            backFragment();
            AppManager.getInstance().removeAllActivity();
            Intent intent = new Intent(view.getContext(), PayCompleteActivity.class);
            // 存储orderId
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        });
        // 调用微信支付
        webHandler.sendMessage(setMessage(200, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
