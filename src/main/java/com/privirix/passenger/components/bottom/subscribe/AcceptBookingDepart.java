/*
 * Builds the bottom panel shown, inside an AcceptBookingActivity, once the trip has departed.
 * onCreate decodes the Order from the "order" argument and takes the host activity. onCreateView
 * inflates the layout once, then initView fills the plate and driver texts and boxGridMenu wires
 * the call, police, message, route-share and customer-center buttons. On each resume,
 * setViewHeight sends the measured panel height to the BottomViewEvent given to the constructor,
 * if any.
 */
package com.privirix.passenger.components.bottom.subscribe;

import android.os.Bundle;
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

public class AcceptBookingDepart extends BaseFragment {
    /**
     * Null with the no-argument constructor, in which case no height is reported.
     */
    private BottomViewEvent bottomViewEvent;

    /**
     * Inflated once; later onCreateView calls reuse it and bind the texts and listeners again.
     */
    private View view;
    private TextView acceptTips;
    private AcceptBookingActivity acceptActivity;
    private Order order;
    private TextView acceptTitle;

    public AcceptBookingDepart() {
    }

    public AcceptBookingDepart(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The setup methods read order, so the "order" JSON argument must be present when the
            // fragment is created.
            order = GsonUtil.jsonToBean(getArguments().getString("order"), Order.class);
        }
        if (getActivity() != null) {
            // The cast requires AcceptBookingActivity as host; route sharing and fragment swaps
            // call into it.
            acceptActivity = (AcceptBookingActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_depart_bottom,
                    container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    private void initView() {
        acceptTitle = view.findViewById(R.id.acceptTitle);
        acceptTips = view.findViewById(R.id.accept_tips);

        TextView licencePlate = view.findViewById(R.id.licence_plate);
        licencePlate.setText(order.getOrderCarCode());

        TextView driverName = view.findViewById(R.id.driver_name);
        // Shows the driver's surname followed by the master_worker suffix string.
        driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {

        // The base class wires this view to call the driver, using the passenger name, the RTC id,
        // and the area code followed by the phone.
        super.callDriverPhone(view.findViewById(R.id.depart_call_driver_phone),
                order.getOrderPassengerUserName(),
                order.getOrderDriverRtcUserId(),
                order.getOrderDriverAreaCode() + order.getOrderDriverPhone());

        TextView callThePolice = view.findViewById(R.id.accept_call_the_police);
        callThePolice.setOnClickListener(v -> {
            CallThePolice fragment = new CallThePolice();
            acceptActivity.replaceFragment(fragment, R.id.accept_frame);
        });

        TextView sendMessage = view.findViewById(R.id.accept_send_message);
        sendMessage.setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        TextView routeShare = view.findViewById(R.id.depart_route_share);
        routeShare.setOnClickListener(v -> {
            // The loading dialog is shown before shareMapRoute starts, and this fragment never
            // closes it.
            DialogUtil.showWait(getString(R.string.loading_dialog));
            acceptActivity.shareMapRoute();
        });
        //询问客服
        TextView askCustomer = view.findViewById(R.id.ask_customer);
        askCustomer.setOnClickListener(v -> openSearchPoiFragment(new CustomerCenter()));

    }

    private void openSearchPoiFragment(Fragment fragment) {
        // Replaces the content of the host's accept_frame container with the given fragment.
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout tripLayout =view.findViewById(R.id.view_layout);
            // Requesting layout makes the global layout listener fire with the current size.
            tripLayout.requestLayout();
            ViewTreeObserver vto = tripLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener unregisters on its first callback, so each call reports one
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
        // Resends the height on every resume, for example after a fragment shown in accept_frame
        // is closed.
        setViewHeight();
    }
}
