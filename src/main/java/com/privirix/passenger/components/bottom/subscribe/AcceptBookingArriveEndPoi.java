/*
 * Builds the bottom panel shown, inside an AcceptBookingActivity, when the driver has reached the
 * order's arrival point. onCreate decodes the Order from the "order" argument and takes the host
 * activity. onCreateView inflates the layout once, then initView fills the text and boxGridMenu
 * wires the action buttons, both reading that order. On each resume, setViewHeight sends the
 * measured panel height to the BottomViewEvent given to the constructor, if there is one.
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
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;

public class AcceptBookingArriveEndPoi extends BaseFragment {
    /**
     * Receives the measured panel height; it stays null with the no-argument constructor, and then
     * setViewHeight does nothing.
     */
    private BottomViewEvent bottomViewEvent;
    /**
     * Inflated once and kept, so a later onCreateView reuses it and binds the texts and listeners
     * again.
     */
    private View view;
    private TextView acceptTips;
    private AcceptBookingActivity acceptActivity;
    private Order order;
    private TextView acceptTitle;

    public AcceptBookingArriveEndPoi() {
    }

    public AcceptBookingArriveEndPoi(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // initView and boxGridMenu both read order, so the "order" JSON argument must be set
            // before the fragment is created.
            order = GsonUtil.jsonToBean(getArguments().getString("order"), Order.class);
        }
        if (getActivity() != null) {
            // Because of this cast, the panel only works when hosted by AcceptBookingActivity;
            // fragment swaps and route sharing go through it.
            acceptActivity = (AcceptBookingActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_arrive_end_poi_bottom,
                    container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);
        // The arrival name is wrapped in a font tag, put into the arriveEndPoiTips format string
        // and rendered by Html.fromHtml, so only the name shows in the highlight color.
        String colorTxt = "<font color=\"#E74C3C\">" + order.getOrderArriveName() + "</font>";
        String tipsText = String.format(getResources().getString(R.string.arriveEndPoiTips),
                colorTxt);
        acceptTips.setText(Html.fromHtml(tipsText, FROM_HTML_MODE_LEGACY));
        TextView licencePlate = view.findViewById(R.id.licence_plate);
        licencePlate.setText(order.getOrderCarCode());

        TextView driverName = view.findViewById(R.id.driver_name);
        // Shows the driver's surname followed by the master_worker suffix string.
        driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {

        // The base class wires this view to call the driver; the last argument is the area code
        // followed by the phone.
        super.callDriverPhone(view.findViewById(R.id.arrive_end_call_driver_phone),
                order.getOrderPassengerUserName(),
                order.getOrderDriverRtcUserId(),
                order.getOrderDriverAreaCode() + order.getOrderDriverPhone());

        TextView callThePolice = view.findViewById(R.id.arrive_end_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice fragment = new CallThePolice();
            // Replaces the content of the host's accept_frame container with the police screen.
            acceptActivity.replaceFragment(fragment, R.id.accept_frame);
        });
        // 发消息
        TextView sendMessages = view.findViewById(R.id.arrive_end_send_message);
        sendMessages.setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        TextView routeShare = view.findViewById(R.id.arrive_route_share);
        routeShare.setOnClickListener(v -> {
            // The wait dialog opens before shareMapRoute starts; nothing in this fragment closes
            // it.
            DialogUtil.showWait("加载中···");
            acceptActivity.shareMapRoute();
        });
        //询问客服
        TextView askCustomer = view.findViewById(R.id.ask_customer);
        askCustomer.setOnClickListener(v -> openSearchPoiFragment(new CustomerCenter()));
    }

    /**
     * Puts the given fragment into the host's accept_frame container; here it is used for the
     * customer center.
     */
    private void openSearchPoiFragment(Fragment fragment) {
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout tripLayout =view.findViewById(R.id.view_layout);
            // Forcing a layout pass makes the global layout listener below fire and read the
            // current size.
            tripLayout.requestLayout();
            ViewTreeObserver vto = tripLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so each setViewHeight call reports the
                    // height once, not on every later layout.
                    tripLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Read inside the layout callback, so the height is the laid-out size in
                    // pixels.
                    int height = tripLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the height again on every resume, for example after a replaced fragment returns.
        setViewHeight();
    }
}
