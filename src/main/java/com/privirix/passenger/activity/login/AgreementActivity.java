/*
 * Shows a legal agreement page in a web view and sends the user back to the login screen on
 * leaving. The caller passes a "title" extra for the header and a "type" extra that is added to
 * the agreement address as a query value; LoginActivity sends "user" or "privacy".
 */
package com.privirix.passenger.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import androidx.appcompat.widget.Toolbar;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.ApiConstants;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_agreement);
        // Toolbar wiring runs after setContentView because the toolbar is looked up in that
        // layout.
        back();
        initView();
    }

    private void back() {
        Toolbar toolbar = super.findViewById(R.id.safe_center_toolbar);
        toolbar.setNavigationOnClickListener(v -> backToLogin());
    }

    /**
     * Starts a fresh LoginActivity and finishes this one, so the toolbar arrow and the back key
     * both land on the same screen.
     */
    private void backToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns to the login page as the toolbar's back does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backToLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        QMUISpanTouchFixTextView pageTitle = findViewById(R.id.page_title);
        pageTitle.setText(title);
        QMUIWebView webView = findViewById(R.id.web_view_test);
        // Cache, history and form data are cleared before the cache-first mode is set, so the
        // cache starts empty when this page loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String type = intent.getStringExtra("type");
        // With type "privacy" the path ends in "/agreement?type=privacy"; a missing extra puts the
        // text "null" in the query.
        webView.loadUrl(ApiConstants.AGREEMENT_LOCATION + "/agreement?type=" + type);
    }

}
