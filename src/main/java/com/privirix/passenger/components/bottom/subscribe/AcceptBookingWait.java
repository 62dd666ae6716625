/*
 * Shows the bottom panel for an accepted booked ride while the driver comes to the pickup point.
 * It parses the order from the "order" argument, fills in the pickup name, booked time, plate and
 * driver, and wires buttons for calling the driver, police, messaging, cancelling and customer
 * service. onCreate must run before onCreateView, since initView reads the order and the menu uses
 * the host AcceptBookingActivity kept there. Several buttons swap another fragment into the
 * activity's accept_frame container. On each resume the panel's view_layout is measured after
 * layout and its height is passed to BottomViewEvent, if one was given.
 */
package com.privirix.passenger.components.bottom.subscribe;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.hutool.core.date.DateUtil;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptBookingActivity;
import com.privirix.passenger.activity.order.CancelOrder;
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;

/**
 * 【接来预约订单】顺风车司机是否正在前往订单客人的起点
 */
public class AcceptBookingWait extends BaseFragment {
    /**
     * Inflated once and then reused: onCreateView only inflates while this is null, so later calls
     * return the same view and run the text binding and button wiring on it again.
     */
    private View view;
    private AcceptBookingActivity acceptActivity;
    private Order order;

    private TextView acceptTitle;
    private TextView acceptTips;
    private TextView acceptBookingTime;

    /**
     * Receives the measured panel height; it stays null when the no-argument constructor is used,
     * which is the one Android calls when it recreates a fragment, and then no height is reported.
     */
    private BottomViewEvent bottomViewEvent;
    public AcceptBookingWait() {}

    public AcceptBookingWait(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both reads happen before super.onCreate; with no arguments order stays null and initView
        // fails on its first getter, so the fragment needs an "order" JSON string.
        if (this.getArguments() != null) {
            this.order = GsonUtil.jsonToBean(getArguments().getString("order"), Order.class);
        }
        if (this.getActivity() != null) {
            // The cast assumes the host is an AcceptBookingActivity; any other host throws
            // ClassCastException here.
            this.acceptActivity = (AcceptBookingActivity) this.getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_booking_come_bottom, container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        this.acceptTitle = this.view.findViewById(R.id.acceptTitle);
        this.acceptTips = this.view.findViewById(R.id.accept_tips);
        // The departure name is wrapped in a font tag, so Html.fromHtml shows it coloured inside
        // the accept_booking_tips text, which needs one %s for it.
        String departName = "<font color=\"#15cf2c\">" + this.order.getOrderDepartName() + "</font>";
        this.acceptTips.setText(Html.fromHtml(String.format(getResources().getString(R.string.accept_booking_tips), departName), Html.FROM_HTML_MODE_LEGACY));
        this.acceptBookingTime = this.view.findViewById(R.id.accept_booking_time);
        // Shows the reservation date as two-digit month and day plus 24-hour time, the same
        // pattern the cancel dialog uses.
        this.acceptBookingTime.setText(String.format(getResources().getString(R.string.booking_time_text), DateUtil.format(this.order.getOrderReservationDate(), "MM月dd日 HH:mm")));
        TextView licencePlate = this.view.findViewById(R.id.licence_plate);
        licencePlate.setText(order.getOrderCarCode());
        TextView driverName = this.view.findViewById(R.id.driver_name);
        // The surname is joined to the master_worker string with nothing between them.
        driverName.setText(order.getOrderDriverSurname()+ getString(R.string.master_worker));
    }

    /**
     * 底部菜单：联系司机、报警、发消息、取消订单、联系客服
     */
    private void boxGridMenu() {
        // The base class wires the call button with the passenger user name, the driver's RTC user
        // id and a number built by plain concatenation: area code "86" and phone "123" give
        // "86123".
        super.callDriverPhone (
                this.view.findViewById(R.id.booking_wait_call_driver_phone), this.order.getOrderPassengerUserName(),
                this.order.getOrderDriverRtcUserId(), this.order.getOrderDriverAreaCode() + this.order.getOrderDriverPhone()
        );

        TextView callThePolice = this.view.findViewById(R.id.accept_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice callPolice = new CallThePolice();
            acceptActivity.replaceFragment(callPolice, R.id.accept_frame);
        });

        TextView sendMessage = this.view.findViewById(R.id.accept_send_message);
        // Messaging is not wired: the button only shows the under_maintenance warning.
        sendMessage.setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        TextView cancelAcceptBtn = this.view.findViewById(R.id.cancel_accept_btn);
        cancelAcceptBtn.setOnClickListener(view -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            // The confirmation text is book_cancel_tip1, then the reservation time in the same
            // pattern as the booked-time label, then book_cancel_tip2.
            msgDialogContent.setContent(getString(R.string.book_cancel_tip1)+ DateUtil.format(this.order.getOrderReservationDate(), "MM月dd日 HH:mm") + getString(R.string.book_cancel_tip2));
            msgDialogContent.setOkBtnContent(getString(R.string.cancel_journey_text));
            msgDialogContent.setCancelContent(getString(R.string.wait));

            MessageDialog msgDialog = DialogUtil.showMsgDialog(this.view.getContext(), msgDialogContent, false);
            // Confirming does not cancel yet: it opens CancelOrder, and only when that fragment
            // calls back with its result does a wait dialog show and the activity's
            // cancelOrderMethod run.
            msgDialog.setOkButton((dialog, v) -> {
                CancelOrder cancel = new CancelOrder();
                cancel.setCancelOrderCallBack(cancelCon -> {
                    DialogUtil.showWait(getString(R.string.be_cancel_order));
                    acceptActivity.cancelOrderMethod(cancelCon);
                });
                this.openSearchPoiFragment(cancel);
                return false;
            }).setCancelButton((dialog, v) -> false);
        });

        TextView askCustomer = this.view.findViewById(R.id.ask_customer);
        askCustomer.setOnClickListener(v -> openSearchPoiFragment(new CustomerCenter()));
    }

    /**
     * getHeight is zero until the layout pass, so the height is read in a one-shot global layout
     * listener after requestLayout. Because onResume calls this, each resume reports the height
     * again.
     */
    public void setViewHeight(){
        if(bottomViewEvent!=null){

            LinearLayout tripLayout =  this.view.findViewById(R.id.view_layout);
            tripLayout.requestLayout();
            tripLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //只需执行一次，执行后马上移除这个view的监听，避免重复执行
                    tripLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height=tripLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }

    /**
     * Swaps the given fragment into the activity's accept_frame; both the cancel flow and customer
     * service use it.
     */
    private void openSearchPoiFragment(Fragment content) {
        this.acceptActivity.replaceFragment(content, R.id.accept_frame);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        setViewHeight();
    }
}
