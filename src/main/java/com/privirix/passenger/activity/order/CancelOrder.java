/*
 * Shows a fixed list of cancellation reasons in a fragment and lets the user pick exactly one. On
 * submit it passes the chosen reason to the registered ICancelOrderCallBack and pops itself off
 * the parent back stack. onCreateView inflates the layout once, then builds the list and wires the
 * submit button. cancelCause is shared between the row click handlers and the submit handler, and
 * it starts as the first reason.
 */
package com.privirix.passenger.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.service.ICancelOrderCallBack;

import java.util.ArrayList;
import java.util.List;

public class CancelOrder extends BaseFragment {
    private View root;
    /**
     * Must be set through setCancelOrderCallBack before the submit button is pressed, because the
     * click handler calls it without a null check.
     */
    private ICancelOrderCallBack cancelOrderCallBack;
    public ICancelOrderCallBack getCancelOrderCallBack() {
        return cancelOrderCallBack;
    }

    public void setCancelOrderCallBack(ICancelOrderCallBack cancelOrderCallBack) {
        this.cancelOrderCallBack = cancelOrderCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The inflated view is kept in root and reused if the view is created again, but initView
        // and subCancelBtn still run on every call.
        if (root == null) {
            root = layoutInflater.inflate(
                    R.layout.activity_cancel_cause, viewGroup, false);
        }
        initView();
        subCancelBtn();
        return root;
    }

    private void initView() {
        super.backChildToolbar(root.findViewById(R.id.cancel_order_back));
        initCancelOrderGroupListView();
    }


    /**
     * Holds the text of the selected reason; initCancelOrderGroupListView sets it to the first
     * reason and each row click replaces it.
     */
    private String cancelCause;
    private void initCancelOrderGroupListView() {
        List<RadioButton> radioButtons = new ArrayList<>();
        List<String> cancels = new ArrayList<>();
        cancels.add(getString(R.string.dont_want_take));
        cancels.add(getString(R.string.dont_want_wait));
        cancels.add(getString(R.string.input_error_point));
        cancels.add(getString(R.string.driver_dont_get_aboard));
        cancels.add(getString(R.string.dont_need_car));

        QMUIGroupListView groupListView = root.findViewById(R.id.cancel_order_group_list_view);
        List<QMUICommonListItemView> itemViews = new ArrayList<>();
        for (int i = 0; i < cancels.size(); i++) {
            QMUICommonListItemView itemView = groupListView.createItemView(cancels.get(i));
            itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
            RadioButton radioButton = new RadioButton(root.getContext());
            // Only the selected row's radio button is enabled, so the first row starts enabled and
            // checked and the others start disabled and unchecked.
            radioButton.setEnabled(false);
            if (i == 0){
                radioButton.setEnabled(true);
                radioButton.setChecked(true);
                cancelCause = cancels.get(0);
            }
            itemView.addAccessoryCustomView(radioButton);
            radioButtons.add(radioButton);
            itemViews.add(itemView);
        }

        QMUIGroupListView.Section section = new QMUIGroupListView.Section(root.getContext())
                .setTitle(getString(R.string.cancelOrderReason))
                .setShowSeparator(false);

        // 选中一项时只启用并勾选对应的单选按钮
        for (int i = 0; i < itemViews.size(); i++) {
            final int pos = i;
            // Tapping a row, not the radio button, drives selection: tapping row 2 sets
            // cancelCause to the third reason and leaves only button 2 enabled and checked.
            section.addItemView(itemViews.get(i), view -> {
                System.out.println(pos);
                cancelCause = cancels.get(pos);
                for (int j = 0; j < radioButtons.size(); j++) {
                    radioButtons.get(j).setEnabled(j == pos);
                    radioButtons.get(j).setChecked(j == pos);
                }
            });
        }
        section.addTo(groupListView);
    }

    private void subCancelBtn(){
        Button subCancelBtn = root.findViewById(R.id.sub_cancel_btn);
        subCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reason is sent before the back stack is popped; if no row was tapped, the
                // first reason is sent.
                cancelOrderCallBack.sendCancelCauseToActivity(cancelCause);
                getParentFragmentManager().popBackStack();
            }
        });
    }

}
