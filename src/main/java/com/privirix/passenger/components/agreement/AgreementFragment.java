/*
 * Shows the agreement page chosen by type in a full-page web view, with title in the toolbar
 * header. title and type go into the fragment arguments and are read back in onCreate. This lets a
 * fragment that the system re-creates through the empty constructor still build the same URL.
 * onCreateView inflates the layout first, then wires the back button, then fills the title and
 * loads the page, since both steps need the inflated view.
 */
package com.privirix.passenger.components.agreement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.appcompat.widget.Toolbar;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.ApiConstants;

/**
 * 用户协议
 */
public class AgreementFragment extends BaseFragment {
    private View view;
    private String title;
    private String type;

    /**
     * Needed for re-creation by the fragment manager; title and type then come only from the
     * arguments.
     */
    public AgreementFragment() {
    }

    /**
     * title fills the page header; type becomes the type query parameter of the agreement URL.
     * Both are kept in the arguments too, so a fragment that the system re-creates gets them back.
     */
    public AgreementFragment(String title, String type) {
        this.title = title;
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("type", type);
        setArguments(arguments);
    }

    public static AgreementFragment newInstance(String title, String type) {
        return new AgreementFragment(title, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments overwrite the constructor fields, so both paths end with the same values.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agreement, container, false);
        back();
        initView();
        return view;
    }

    private void back() {
        Toolbar toolbar = view.findViewById(R.id.safe_center_toolbar);
        // Pops the parent manager's back stack, so it returns to the previous screen only if this
        // fragment was added through a back-stack transaction.
        toolbar.setNavigationOnClickListener(view -> getParentFragmentManager().popBackStack());
    }

    private void initView() {
        QMUISpanTouchFixTextView pageTitle = view.findViewById(R.id.page_title);
        pageTitle.setText(title);
        QMUIWebView webView = view.findViewById(R.id.web_view_test);
        // Clearing the cache first means the LOAD_CACHE_ELSE_NETWORK mode set below still goes to
        // the network on this first load.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        WebSettings webSetting = webView.getSettings();
        //启用JavaScript
        webSetting.setJavaScriptEnabled(true);
        //DOM存储API
        webSetting.setDomStorageEnabled(true);
        //设置可以访问文件
        webSetting.setAllowFileAccess(true);
        //启用数据库存储
        webSetting.setDatabaseEnabled(true);
        //设置WebView缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // For a type of 2 the URL is AGREEMENT_LOCATION followed by /agreement?type=2.
        String url = ApiConstants.AGREEMENT_LOCATION + "/agreement?type=" + type;
        webView.loadUrl(url);
    }
}
