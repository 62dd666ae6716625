/*
 * Builds the bottom panel for a reserved trip whose driver has accepted and is coming to the
 * pickup, inside an AcceptBookingActivity. onCreate decodes the Order from the "order" argument
 * and takes the host activity. onCreateView inflates the layout once, then initView shows the
 * pickup tip, the reservation time, the plate and the driver, and boxGridMenu wires the actions.
 * Cancelling goes through a confirm dialog and then a CancelOrder fragment, whose callback hands
 * the order id to the activity. On each resume, setViewHeight sends the panel height to an
 * optional BottomViewEvent.
 */
package com.privirix.passenger.components.bottom.subscribe;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.hutool.core.date.DateUtil;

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

public class AcceptBookingCome extends BaseFragment {

    /**
     * Stays null when the default constructor is used, and then setViewHeight skips reporting.
     */
    private BottomViewEvent bottomViewEvent;
    /**
     * Inflated on the first onCreateView and then reused; later calls only bind the texts and
     * listeners again.
     */
    private View view;
    private TextView acceptTips;
    private AcceptBookingActivity acceptActivity;
    private Order order;
    private TextView acceptBookingTime;
    private TextView acceptTitle;

    public AcceptBookingCome() {
        //默认构造函数
    }

    public AcceptBookingCome(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // initView and boxGridMenu dereference order, so the fragment must be given the
            // "order" JSON argument before creation.
            order = GsonUtil.jsonToBean(getArguments().getString("order"), Order.class);
        }
        if (getActivity() != null) {
            // The host must be AcceptBookingActivity, or this cast throws ClassCastException.
            acceptActivity = (AcceptBookingActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_booking_arrive_bottom,
                    container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // The pickup name is wrapped in a green font tag, placed into the accept_come_booking_tips
        // format string, and rendered by Html.fromHtml.
        String colorTxt = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
        String tipsText = String.format(getResources().getString(R.string.accept_come_booking_tips),
                colorTxt);
        acceptTips.setText(Html.fromHtml(tipsText, FROM_HTML_MODE_LEGACY));
        acceptBookingTime = view.findViewById(R.id.accept_booking_time);
        // Formats the reservation date as a zero-padded month and day with the 月 and 日 markers,
        // then a 24-hour hour and minute.
        String time = DateUtil.format(order.getOrderReservationDate(), "MM月dd日 HH:mm");
        // The formatted time is placed into the booking_time_text template as plain text, with no
        // HTML.
        String bookingTime = String.format(getResources().getString(R.string.booking_time_text),
                time);
        acceptBookingTime.setText(bookingTime);
        TextView licencePlate = view.findViewById(R.id.licence_plate);
        licencePlate.setText(order.getOrderCarCode());
        TextView driverName = view.findViewById(R.id.driver_name);
        // The surname is followed by the master_worker suffix string.
        driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {

        // The last argument is the driver's area code followed by the phone number, passed to the
        // base class's call wiring with the passenger name and the RTC id.
        super.callDriverPhone(view.findViewById(R.id.booking_come_call_driver_phone),
                order.getOrderPassengerUserName(),
                order.getOrderDriverRtcUserId(),
                order.getOrderDriverAreaCode() + order.getOrderDriverPhone());

        TextView callThePolice = view.findViewById(R.id.accept_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice fragment = new CallThePolice();
            // Opens the police screen in place of the host's accept_frame content.
            acceptActivity.replaceFragment(fragment, R.id.accept_frame);
        });
        // 发消息
        TextView sendMessages = view.findViewById(R.id.accept_send_message);
        sendMessages.setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        TextView cancelAcceptBtn = view.findViewById(R.id.cancel_accept_btn);
        cancelAcceptBtn.setOnClickListener(v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.cancel_an_order));
            msgDialogContent.setOkBtnContent(getString(R.string.cancel_journey_text));
            msgDialogContent.setCancelContent(getString(R.string.wait));
            // The confirm dialog shows the cancel_an_order text; only its OK button leads to the
            // cancel screen.
            DialogUtil.showMsgDialog(view.getContext(), msgDialogContent,false).setOkButton((dialog, v1) -> {
                CancelOrder cancelOrder = new CancelOrder();
                // The callback is attached before the fragment is shown, so the order id it
                // reports goes straight to cancelOrderMethod.
                cancelOrder.setCancelOrderCallBack(orderId -> {
                    // The wait dialog is shown before the cancel request; nothing in this fragment
                    // closes it.
                    DialogUtil.showWait(getString(R.string.be_cancel_order));
                    acceptActivity.cancelOrderMethod(orderId);
                });
                openSearchPoiFragment(cancelOrder);
                return false;
            }).setCancelButton((dialog, v1) -> false);
        });

        //询问客服
        TextView askCustomer = view.findViewById(R.id.ask_customer);
        askCustomer.setOnClickListener(v -> openSearchPoiFragment(new CustomerCenter()));
    }

    private void openSearchPoiFragment(Fragment fragment) {
        // Replaces the content of the host's accept_frame container with the given fragment.
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    public void setViewHeight() {
        // Height reporting happens only when a BottomViewEvent was given to the constructor.
        if (bottomViewEvent != null) {
            LinearLayout tripLayout =view.findViewById(R.id.view_layout);
            // Forcing a layout pass makes sure the global layout callback below runs and sees the
            // current size.
            tripLayout.requestLayout();
            ViewTreeObserver vto = tripLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The callback removes itself first, so each setViewHeight call reports one
                    // height.
                    tripLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = tripLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The height is resent on every resume, so it is current after a fragment shown in
        // accept_frame is closed.
        setViewHeight();
    }
}
