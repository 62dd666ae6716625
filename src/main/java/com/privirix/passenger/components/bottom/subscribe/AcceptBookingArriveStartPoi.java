/*
 * Builds the bottom panel shown, inside an AcceptBookingActivity, when the driver has arrived at
 * the pickup point. onCreate decodes the Order from the "order" argument and takes the host
 * activity. onCreateView inflates the layout once, then initView fills the texts and boxGridMenu
 * wires the call, police, message, cancel and customer-center buttons. Cancelling goes through a
 * confirm dialog and then a CancelOrder fragment, whose callback hands the order id back to the
 * activity. setViewHeight, run on each resume, sends the panel height to an optional
 * BottomViewEvent.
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

public class AcceptBookingArriveStartPoi extends BaseFragment {
    /**
     * Null with the no-argument constructor, and then no height is reported.
     */
    private BottomViewEvent bottomViewEvent;

    /**
     * Kept across onCreateView calls, so the layout is inflated only once and is then bound again.
     */
    private View view;
    private TextView acceptTips;
    private AcceptBookingActivity acceptActivity;
    private Order order;
    private TextView acceptTitle;

    public AcceptBookingArriveStartPoi() {
    }

    public AcceptBookingArriveStartPoi(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments()!= null){
            // The whole Order comes in as JSON under "order"; the setup methods read it, so this
            // argument is required.
            order= GsonUtil.jsonToBean(getArguments().getString("order"), Order.class);
        }
        if (getActivity()!=null){
            // The cast ties this panel to AcceptBookingActivity, which handles fragment swaps and
            // order cancelling.
            acceptActivity = (AcceptBookingActivity)getActivity();
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_arrive_start_poi_bottom,
                    container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // The departure name is wrapped in a green font tag, put into the arriveTips format string
        // and rendered as HTML, so only the name is colored.
        String colorTxt =  "<font color=\"#15cf2c\">"+ order.getOrderDepartName() + "</font>";
        String tipsText = String.format(getResources().getString(R.string.arriveTips),
                colorTxt);
        acceptTips.setText(Html.fromHtml(tipsText, FROM_HTML_MODE_LEGACY));
        TextView licencePlate = view.findViewById(R.id.licence_plate);
        licencePlate.setText(order.getOrderCarCode());

        TextView driverName = view.findViewById(R.id.driver_name);
        driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));


    }

    private void boxGridMenu() {

        // Passes the passenger user name, the driver's RTC user id, and the area code followed by
        // the phone to the base class's call wiring.
        super.callDriverPhone(view.findViewById(R.id.arrive_call_driver_phone),
                order.getOrderPassengerUserName(),
                order.getOrderDriverRtcUserId(),
                order.getOrderDriverAreaCode() + order.getOrderDriverPhone());

        TextView callThePolice = view.findViewById(R.id.accept_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice fragment = new CallThePolice();
            acceptActivity.replaceFragment(fragment,R.id.accept_frame);
        });
        // 发消息
        TextView sendMessages = view.findViewById(R.id.accept_send_message);
        sendMessages.setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        TextView cancelAcceptBtn = view.findViewById(R.id.cancel_accept_btn);
        cancelAcceptBtn.setOnClickListener(v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.driver_arrive_no_cancel));
            msgDialogContent.setOkBtnContent(getString(R.string.cancel_journey_text));
            msgDialogContent.setCancelContent(getString(R.string.wait));
            // The dialog text warns that the driver has already arrived; the CancelOrder screen
            // opens only if the user confirms.
            DialogUtil.showMsgDialog(view.getContext(), msgDialogContent,false).setOkButton((dialog, v1) -> {
                CancelOrder cancelOrder = new CancelOrder();
                // The callback is set before the fragment is shown, so it is ready when
                // CancelOrder reports the chosen order id.
                cancelOrder.setCancelOrderCallBack(orderId -> {
                    // The wait dialog is shown before cancelOrderMethod runs; closing it is not
                    // done here.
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
        acceptActivity.replaceFragment(fragment,R.id.accept_frame);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public void setViewHeight() {
        // Only a panel constructed with a BottomViewEvent measures and reports its height.
        if (bottomViewEvent != null) {
            LinearLayout tripLayout =view.findViewById(R.id.view_layout);
            // Requesting layout makes the global layout listener below fire with fresh dimensions.
            tripLayout.requestLayout();
            ViewTreeObserver vto = tripLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener unregisters itself on its first callback, so each call delivers
                    // exactly one height.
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
        // Running on every resume resends the height after another fragment in accept_frame is
        // closed.
        setViewHeight();
    }
}
