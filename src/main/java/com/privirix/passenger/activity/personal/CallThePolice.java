/*
 * Shows the passenger's current address and lets them dial an alarm number fetched from the
 * server. onCreateView inflates the layout once and calls initView, which starts a Baidu
 * LocationClient, sets the back toolbar and wires the call button. The client reports fixes to
 * locationListener, which writes a readable address into the current_position text. The call
 * button fetches the number on a pool thread. onDestroy stops the client if one was created.
 */
package com.privirix.passenger.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import cn.hutool.core.util.StrUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

public class CallThePolice extends BaseFragment {
    private View view;
    private LocationClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, but initView, and with it startLocation, runs on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_call_the_police, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        // 检索定位
        startLocation();
        // 工具条
        Toolbar toolbar = view.findViewById(R.id.safe_center_toolbar);
        super.backToolbar(toolbar);
        // 呼叫报警电话
        Button callBtn = view.findViewById(R.id.call_the_police);
        callBtn.setOnClickListener(v -> {
            callAlarmsPhone();
        });
    }

    /**
     * getSync blocks, so the request runs on the cached thread pool; on success the response data
     * is turned into a string and passed to CommonUtils.actionCallPhone, otherwise the
     * unable-to-report error is shown.
     */
    protected void callAlarmsPhone() {
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            JsonResult jsonResult = JsonResult.getInstance(
                    ApiUtils.getSync((Activity) view.getContext(),
                            "/motoristClient/basics/getConfig/one_button_alarm",
                            ApiUtils.setTokenHeader(view.getContext()),
                            true)
            );
            if (jsonResult.isSuccess()) {
                CommonUtils.actionCallPhone(requireActivity(), String.valueOf(jsonResult.getData()));
            } else {
                DialogUtil.showError(getString(R.string.unable_report_policy));
            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // If the client cannot be built, the stack trace is printed and no location starts;
        // locationClient stays null, which onDestroy checks for.
        try {
            locationClient = new LocationClient(view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 注册监听
        locationClient.registerLocationListener(locationListener);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置返回经纬度坐标类型，默认gcj02
        option.setCoorType("gcj02");
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(2000);
        //可选，设置是否使用gps，默认false
        option.setOpenGnss(true);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，可以用作地址信息的补充，默认不需要
        option.setIsNeedLocationDescribe(true);
        //可选，默认高精度定位时是否需要新版本的地址，默认不需要
        option.setNeedNewVersionRgc(true);
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果
        // The options must be set before start; with a 2000 ms scan span the client keeps
        // reporting, so the address text refreshes about every two seconds until stop.
        locationClient.setLocOption(option);
        //开始定位
        locationClient.start();
    }

    /**
     * 定位监听
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        // Only GPS, network and offline fixes update the text; null results and every other
        // location type are ignored.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            int locType = location.getLocType();
            //定位结果
            if (locType == BDLocation.TypeGpsLocation    // GPS定位结果
                    || locType == BDLocation.TypeNetWorkLocation    // 网络定位结果
                    || locType == BDLocation.TypeOffLineLocation//离线定位结果
            ) {
                // 格式化显示地址信息
                String address = "";
                location.getAddrStr();
                // Province, city and district are joined and then extended by the first POI name,
                // or else by the location description; with province A, city B, district C and
                // first POI D, the text is ABCD.
                address = location.getProvince() + location.getCity() + location.getDistrict();
                if (location.getPoiList() != null && location.getPoiList().size() > 0) {
                    address += location.getPoiList().get(0).getName();
                } else if (StrUtil.isNotBlank(location.getLocationDescribe())) {
                    address += location.getLocationDescribe();
                } else {
                    // With neither a POI nor a description, the weak-signal text replaces the
                    // whole address rather than being appended to it.
                    address = getString(R.string.weak_signal);
                }
                TextView currentPosition = view.findViewById(R.id.current_position);
                currentPosition.setText(address);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭定位
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
