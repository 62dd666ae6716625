/*
 * Shows the bottom panel for an accepted order, with the car plate and the driver label. The order
 * comes from the "order" JSON argument and the host AcceptRealTimeActivity is kept in onCreate;
 * the view setup in onCreateView uses both. Buttons call or message the driver, open the police or
 * customer-help screens in the host's accept_frame, and share the route through the host. Every
 * resume measures the panel and hands its height to the BottomViewEvent given at construction.
 */
package com.privirix.passenger.components.bottom.present;

import android.os.Bundle;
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

public class AcceptRealTimeDepart extends BaseFragment {
    private AcceptRealTimeActivity acceptActivity;
    private View view;
    /**
     * Receives the panel height. It is null after the no-argument constructor, in which case
     * setViewHeight does nothing.
     */
    private BottomViewEvent bottomViewEvent;
    private Order order;

    /**
     * Used when the framework recreates the fragment, so no listener is set.
     */
    public AcceptRealTimeDepart() {
    }

    public AcceptRealTimeDepart(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is parsed from JSON with Gson and must be present, because initView and
        // boxGridMenu read it.
        if (getArguments() != null) {
            String orderStr = getArguments().getString("order");
            order = GsonUtil.jsonToBean(orderStr, Order.class);
        }
        if (getActivity() != null) {
            // The cast requires this host type. All menu actions go through this field.
            acceptActivity = (AcceptRealTimeActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused on later calls. Text and listeners are still
        // bound on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_accept_depart_bottom, container, false);
        }
        initView();
        boxGridMenu();
        return view;
    }

    /**
     * Unlike the other panels, no tip text is formatted here; only the plate and the driver label
     * are set.
     */
    private void initView() {
        TextView acceptTitle = view.findViewById(R.id.acceptTitle);

        TextView acceptTips = view.findViewById(R.id.accept_tips);
        TextView tvLicencePlate = view.findViewById(R.id.licence_plate);
        tvLicencePlate.setText(order.getOrderCarCode());
        TextView tvDriverName = view.findViewById(R.id.driver_name);
        tvDriverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    private void boxGridMenu() {
        TextView callDriverPhone = view.findViewById(R.id.depart_call_driver_phone);
        // The dial string is area code plus phone with no separator, so "0044" and "1234" give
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

        TextView routeShare = view.findViewById(R.id.depart_route_share);
        routeShare.setOnClickListener(v -> {
            // The wait dialog appears before the host starts the share, and it is not closed here.
            DialogUtil.showWait(getString(R.string.loading_dialog));
            acceptActivity.shareMapRoute();
        });
        TextView textView = view.findViewById(R.id.ask_customer);
        textView.setOnClickListener(v -> {
            openSearchPoiFragment(new CustomerCenter());
        });
    }

    private void openSearchPoiFragment(Fragment fragment) {
        // Puts the given screen into the host's accept_frame container.
        acceptActivity.replaceFragment(fragment, R.id.accept_frame);
    }

    // Reports the laid-out height of the bottom panel once to the listener
    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout viewLayout = view.findViewById(R.id.view_layout);
            // Forcing a layout pass makes the global layout callback below fire.
            viewLayout.requestLayout();
            viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so each call yields one height, in
                    // pixels.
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
        // The panel is measured again each time the fragment resumes.
        setViewHeight();
    }
}
