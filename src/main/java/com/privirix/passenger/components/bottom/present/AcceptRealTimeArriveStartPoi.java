/*
 * Shows the bottom panel for an accepted order, with a tip that highlights the order's departure
 * name, the car plate and the driver label. The order comes as JSON in the "order" argument, and
 * the host must be an AcceptRealTimeActivity; both are set in onCreate and used by the view setup.
 * Buttons call or message the driver, open the police or customer-help screens, and start
 * cancellation. Cancellation takes two steps: a confirmation dialog, then a CancelOrder screen
 * whose callback tells the host to cancel. On each resume the panel reports its height to the
 * BottomViewEvent given at construction.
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

public class AcceptRealTimeArriveStartPoi extends BaseFragment {
    private AcceptRealTimeActivity acceptActivity;
    private View view;
    /**
     * Receives the panel height. It is null after the no-argument constructor, and then
     * setViewHeight does nothing.
     */
    private BottomViewEvent bottomViewEvent;
    private Order order;
    private TextView acceptTitle;
    private TextView acceptTips;

    /**
     * Used by the framework to recreate the fragment, so no height listener is set.
     */
    public AcceptRealTimeArriveStartPoi() {
    }

    public AcceptRealTimeArriveStartPoi(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The JSON is parsed with Gson. The order must be present because initView and boxGridMenu
        // dereference it.
        if (getArguments() != null) {
            String orderStr = getArguments().getString("order");
            order = GsonUtil.jsonToBean(orderStr, Order.class);
        }
        if (getActivity() != null) {
            // The cast requires this particular host activity. Its replaceFragment and
            // cancelOrderMethod are reached through this field.
            acceptActivity = (AcceptRealTimeActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is measured again on each resume, so the listener gets the current height
        // whenever the panel returns.
        setViewHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, and the same view is reused afterwards. Text and listeners
        // are bound again on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_arrive_start_poi_bottom, container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // The departure name is wrapped in a fixed-colour font tag, inserted into the arriveTips
        // resource and parsed as HTML, so only the name is coloured.
        String orderDepartName = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
        String formatTips = String.format(getResources().getString(R.string.arriveTips), orderDepartName);
        acceptTips.setText(Html.fromHtml(formatTips, Html.FROM_HTML_MODE_LEGACY));
        TextView tvLicencePlate = view.findViewById(R.id.licence_plate);
        tvLicencePlate.setText(order.getOrderCarCode());
        TextView tvDriverName = view.findViewById(R.id.driver_name);
        tvDriverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {
        TextView callDriverPhone = view.findViewById(R.id.arrive_call_driver_phone);
        // The dial string joins area code and phone without a separator, so "0044" and "1234" give
        // "00441234".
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
        // The confirmation dialog uses the driver_arrive_no_cancel text. Its OK button carries
        // cancel_journey_text and its other button carries wait.
        cancel_accept.setOnClickListener(v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.driver_arrive_no_cancel));
            msgDialogContent.setOkBtnContent(getString(R.string.cancel_journey_text));
            msgDialogContent.setCancelContent(getString(R.string.wait));
            // Pressing OK does not cancel anything yet; it only opens CancelOrder in accept_frame.
            // The other button's handler just returns false.
            DialogUtil.showMsgDialog(view.getContext(), msgDialogContent, false).setOkButton((dialog, v1) -> {
                CancelOrder cancelOrder = new CancelOrder();
                // This callback runs later, when CancelOrder passes back the chosen cancel type
                // code. It shows a wait dialog and then asks the host to cancel the order with
                // that code.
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
        // Swaps the given screen into the host's accept_frame container. The customer-help and
        // cancel screens go through here.
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    // Reports the laid-out height of the bottom panel once to the listener
    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout viewLayout = view.findViewById(R.id.view_layout);
            // A forced layout pass makes sure the global layout callback below fires.
            viewLayout.requestLayout();
            viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener unregisters first, so each call reports a single height in
                    // pixels.
                    viewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int viewLayoutHeight = viewLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(viewLayoutHeight);
                }
            });
        }
    }
}
