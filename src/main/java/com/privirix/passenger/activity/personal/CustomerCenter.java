/*
 * Shows a help screen with a fixed list of common questions and a button that dials customer
 * service. onCreateView inflates the layout and builds the list and the button handler only on the
 * first call, reusing the view afterwards. The button fetches a phone number from the server
 * config on a pool thread and opens the dialer with it, or shows an error if the request fails.
 */
package com.privirix.passenger.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的说明：帮助中心
 */
public class CustomerCenter extends BaseFragment {
    private View view;
    private QMUIRoundButton contactCustomerBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view already holds the question list, so it is built only with it.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_customer_center, container, false);
            initView();
            contactCustomer();
        }
        return view;
    }

    private void initView() {
        contactCustomerBtn = view.findViewById(R.id.contact_customer_btn);
        Toolbar toolbar = view.findViewById(R.id.customer_center_toolbar);
        super.backToolbar(toolbar);

        // The five question texts come from string resources, in this order.
        List<String> problems = new ArrayList<>();
        problems.add(getString(R.string.customer_service_problem_one));
        problems.add(getString(R.string.customer_service_problem_two));
        problems.add(getString(R.string.customer_service_problem_three));
        problems.add(getString(R.string.customer_service_problem_four));
        problems.add(getString(R.string.customer_service_problem_five));
        QMUIGroupListView problemList = view.findViewById(R.id.customer_group_list);
        List<QMUICommonListItemView> items = new ArrayList<QMUICommonListItemView>();
        for (int i = 0; i < problems.size(); i++) {
            QMUICommonListItemView suggestItem = problemList.createItemView(problems.get(i));
            //高度
            suggestItem.setMaxHeight(130);
            suggestItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            suggestItem.setImageDrawable(getResources().getDrawable(R.drawable.problem, null));
            suggestItem.getTextView().setTextSize(14);
            items.add(suggestItem);
        }
        // All rows go into one section with a fixed title and no separators, which addTo attaches
        // to problemList.
        QMUIGroupListView.Section section = new QMUIGroupListView.Section(view.getContext())
                .setTitle("猜你想问").setShowSeparator(false);
        items.forEach(item -> {
            section.addItemView(item, v -> {
            });
        });
        section.addTo(problemList);
    }

    /**
     * 联系客服
     */
    private void contactCustomer() {
        // Uses the same config key as the alarm screen; getSync blocks, so the request runs on the
        // cached thread pool.
        contactCustomerBtn.setOnClickListener(v -> {
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                JsonResult jsonResult = JsonResult.getInstance(
                        ApiUtils.getSync((Activity) view.getContext(),
                                "/motoristClient/basics/getConfig/one_button_alarm",
                                ApiUtils.setTokenHeader(view.getContext()),
                                true)
                );
                if (jsonResult.isSuccess()) {
                    // ACTION_DIAL only opens the dialer with the number filled in, as tel:
                    // followed by the response data; the user still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);//意图
                    intent.setData(Uri.parse("tel:" + jsonResult.getData()));
                    startActivity(intent);
                } else {
                    // A failed request shows the no-customer-phone error instead.
                    DialogUtil.showError(getString(R.string.not_customer_phone));
                }
            });
        });
    }
}
