/*
 * Shows the bottom panel for a freshly accepted order. The tip combines the coloured departure
 * name with a fixed literal, alongside the car plate and the driver label. onCreate reads the
 * order from the "order" JSON argument and keeps the host AcceptRealTimeActivity, and onCreateView
 * depends on both. Buttons call or message the driver, open the police or customer-help screens in
 * the host's accept_frame, or start a two-step cancellation. That cancellation goes through a
 * confirmation dialog and then a CancelOrder screen, which calls back into the host. Each resume
 * reports the panel height to the BottomViewEvent given at construction.
 */
package com.privirix.passenger.components.bottom.present;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.order.CancelOrder;
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;

public class AcceptRealTimeBottom extends BaseFragment {
    private AcceptRealTimeActivity acceptActivity;
    private View view;
    /**
     * Receives the measured height. It is null when the fragment is built with the no-argument
     * constructor, which disables setViewHeight.
     */
    private BottomViewEvent bottomViewEvent;
    private Order order;
    private TextView acceptTitle;
    private TextView acceptTips;

    /**
     * Used by the framework when it recreates the fragment, so it leaves the listener unset.
     */
    public AcceptRealTimeBottom() {
    }

    public AcceptRealTimeBottom(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "order" argument holds JSON parsed with Gson. It must be present, because the view
        // setup reads fields from it.
        if (getArguments() != null) {
            String orderStr = getArguments().getString("order");
            order = GsonUtil.jsonToBean(orderStr, Order.class);
        }
        if (getActivity() != null) {
            // The host must be an AcceptRealTimeActivity for this cast to succeed. The menu
            // handlers call it through this field.
            acceptActivity = (AcceptRealTimeActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. initView and boxGridMenu run on every call and
        // bind text and listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_real_time_bottom, container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is measured again on each resume, keeping the listener's height current.
        setViewHeight();
    }

    // Reports the laid-out height of the bottom panel once to the listener
    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout viewLayout = view.findViewById(R.id.view_layout);
            // requestLayout guarantees a layout pass, so the callback registered next is invoked.
            viewLayout.requestLayout();
            viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Deregistering before reading limits each call to one report, given in
                    // pixels.
                    viewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int viewLayoutHeight = viewLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(viewLayoutHeight);
                }
            });
        }
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // Only the departure name is wrapped in the fixed-colour font tag before it is formatted
        // into the tip.
        String orderDepartName = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
        // The acceptTips resource takes two format arguments: the coloured name first, then a
        // fixed literal. The combined string is parsed as HTML.
        String formatTips = String.format(getResources().getString(R.string.acceptTips), orderDepartName, "前5分钟");
        acceptTips.setText(Html.fromHtml(formatTips, Html.FROM_HTML_MODE_LEGACY));
        TextView tvLicencePlate = view.findViewById(R.id.licence_plate);
        tvLicencePlate.setText(order.getOrderCarCode());
        TextView tvDriverName = view.findViewById(R.id.driver_name);
        // The label is the surname immediately followed by the master_worker string.
        tvDriverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {
        TextView callDriverPhone = view.findViewById(R.id.come_call_driver_phone);
        // The inherited helper gets the passenger user name, the driver's RTC user id and area
        // code joined directly to phone, so "0044" and "1234" give "00441234".
        callDriverPhone(callDriverPhone, order.getOrderPassengerUserName(), order.getOrderDriverRtcUserId(), order.getOrderDriverAreaCode() + order.getOrderDriverPhone());
        TextView callThePolice = view.findViewById(R.id.accept_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice callThePolice1 = new CallThePolice();
            acceptActivity.replaceFragment(callThePolice1, R.id.accept_frame);
        });
        TextView sendMessage = view.findViewById(R.id.accept_send_message);
        sendMessage.setOnClickListener(v -> {
            CommonUtils.goLaunchChatSession(acceptActivity, R.id.accept_frame, UserTypeEnum.PASSENGER.getValue(), order.getOrderDriverName(), UserTypeEnum.MOTORIST.getValue(), order.getOrderDriverId());
        });
        TextView cancel_accept = view.findViewById(R.id.cancel_accept_btn);
        // The confirmation dialog shows the cancel_an_order text, with cancel_journey_text on OK
        // and wait on the other button.
        cancel_accept.setOnClickListener(v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.cancel_an_order));
            msgDialogContent.setOkBtnContent(getString(R.string.cancel_journey_text));
            msgDialogContent.setCancelContent(getString(R.string.wait));
            // OK only opens CancelOrder in accept_frame. The other button's handler returns false
            // and does nothing else.
            DialogUtil.showMsgDialog(view.getContext(), msgDialogContent, false).setOkButton((dialog, v1) -> {
                CancelOrder cancelOrder = new CancelOrder();
                // Runs once CancelOrder supplies a cancel type code. It shows a wait dialog, then
                // has the host cancel the order with that code.
                cancelOrder.setCancelOrderCallBack((orderCancelTypeCode) -> {
                    DialogUtil.showWait(getString(R.string.be_cancel_order));
                    acceptActivity.cancelOrderMethod(orderCancelTypeCode);
                });
                openSearchPoiFragment(cancelOrder);
                return false;
            }).setCancelButton((baseDialog, v12) -> false);
        });
        TextView textView = view.findViewById(R.id.ask_customer);
        textView.setOnClickListener(v -> {
            openSearchPoiFragment(new CustomerCenter());
        });
    }

    private void openSearchPoiFragment(Fragment fragment) {
        // Replaces the content of the host's accept_frame with the given screen, as used for
        // customer help and cancellation.
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }
}
