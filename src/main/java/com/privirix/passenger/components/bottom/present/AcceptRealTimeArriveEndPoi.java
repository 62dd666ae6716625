/*
 * Shows the bottom panel for an accepted order, with a tip that highlights the order's arrival
 * name, the car plate and the driver label. onCreate parses the order from the fragment's "order"
 * argument and keeps the host AcceptRealTimeActivity. onCreateView then fills the text and wires
 * the buttons from both. The police, chat and customer-help buttons hand a new screen to the host,
 * which swaps it into its accept_frame container. Route sharing goes to the host directly. On each
 * resume the panel measures its own height and passes it to the BottomViewEvent given at
 * construction.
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
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;

public class AcceptRealTimeArriveEndPoi extends BaseFragment {
    private AcceptRealTimeActivity acceptActivity;
    private View view;
    /**
     * Receives the panel height. It stays null when the no-argument constructor is used, as when
     * the framework recreates the fragment, and then setViewHeight reports nothing.
     */
    private BottomViewEvent bottomViewEvent;
    private Order order;
    private TextView acceptTitle;
    private TextView acceptTips;


    /**
     * Used by the framework to re-instantiate the fragment, so no height listener is set.
     */
    public AcceptRealTimeArriveEndPoi() {
    }

    public AcceptRealTimeArriveEndPoi(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order arrives as a JSON string under the "order" key and is parsed with Gson. The
        // view setup dereferences it, so the argument must be supplied before the view is created.
        if (getArguments() != null) {
            String orderStr = getArguments().getString("order");
            order = GsonUtil.jsonToBean(orderStr, Order.class);
        }
        if (getActivity() != null) {
            // The cast requires the host to be an AcceptRealTimeActivity. Every button handler
            // calls into the host through this field.
            acceptActivity = (AcceptRealTimeActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so only the first call inflates. The
        // text and listener setup below still runs every time and binds the same views again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_arrive_end_poi_bottom, container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // The arrival name alone is wrapped in a font tag with a fixed colour. That string is
        // substituted into the tip resource and the result is parsed as HTML, so only the name is
        // coloured.
        String orderArriveName = "<font color=\"#E74C3C\">" + order.getOrderArriveName() + "</font>";
        String formatTips = String.format(getResources().getString(R.string.arriveEndPoiTips), orderArriveName);
        acceptTips.setText(Html.fromHtml(formatTips, Html.FROM_HTML_MODE_LEGACY));
        TextView tvLicencePlate = view.findViewById(R.id.licence_plate);
        tvLicencePlate.setText(order.getOrderCarCode());
        TextView tvDriverName = view.findViewById(R.id.driver_name);
        // The label is the surname followed directly by the master_worker string, with no
        // separator.
        tvDriverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {
        TextView callDriverPhone = view.findViewById(R.id.arrive_end_call_driver_phone);
        // The inherited callDriverPhone helper gets the passenger user name, the driver's RTC user
        // id and one dial string. That string joins area code and phone with nothing between them,
        // so "0044" and "1234" give "00441234".
        callDriverPhone(callDriverPhone, order.getOrderPassengerUserName(), order.getOrderDriverRtcUserId(), order.getOrderDriverAreaCode() + order.getOrderDriverPhone());

        TextView arriveEndCallThePolice = view.findViewById(R.id.arrive_end_call_the_police);
        arriveEndCallThePolice.setOnClickListener(v -> {
            CallThePolice callThePolice = new CallThePolice();
            acceptActivity.replaceFragment(callThePolice, R.id.accept_frame);
        });
        TextView arriveEndSendMessage = view.findViewById(R.id.arrive_end_send_message);
        arriveEndSendMessage.setOnClickListener(v -> {
            CommonUtils.goLaunchChatSession(acceptActivity, R.id.accept_frame, UserTypeEnum.PASSENGER.getValue(), order.getOrderDriverName(), UserTypeEnum.MOTORIST.getValue(), order.getOrderDriverId());
        });
        TextView arriveRouteShare = view.findViewById(R.id.arrive_route_share);
        arriveRouteShare.setOnClickListener(view1 -> {
            // The wait dialog is shown before the share starts, and it is not dismissed here.
            DialogUtil.showWait(getString(R.string.loading_dialog));
            acceptActivity.shareMapRoute();
        });
        TextView textView = view.findViewById(R.id.ask_customer);
        textView.setOnClickListener(v -> {
            openSearchPoiFragment(new CustomerCenter());
        });
    }

    private void openSearchPoiFragment(Fragment fragment) {
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    // Reports the laid-out height of the bottom panel once to the listener
    public void setViewHeight() {
        // requestLayout forces a new layout pass, so a global layout callback fires even when
        // nothing else in the tree changed.
        if (bottomViewEvent != null) {
            LinearLayout viewLayout = view.findViewById(R.id.view_layout);
            viewLayout.requestLayout();
            viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before reading, so each call to setViewHeight
                    // reports exactly one height, in pixels, instead of one on every later layout.
                    viewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int viewLayoutHeight = viewLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(viewLayoutHeight);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is measured again on every resume, so the listener gets a current height
        // whenever the panel returns to the screen.
        setViewHeight();
    }
}
