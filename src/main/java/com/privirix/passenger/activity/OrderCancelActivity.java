/*
 * Shows a cancelled order: its time and depart and arrive names, plus a map with markers at both
 * points that zooms to fit them once the map loads or when the locate button is pressed. The order
 * arrives as JSON under the "order" extra. onCreate fills the text first, then builds the map,
 * where drawPosition must build the option list before the overlays are added. Buttons open the
 * safety center or police fragment, show a maintenance notice for FAQ and complaints, or rebook by
 * turning the order into PositionData for LaunchOrderActivity.
 */
package com.privirix.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单取消页面
 */
public class OrderCancelActivity extends BaseActivity {
    private MapView mMapView;
    /** 百度地图控制器 */
    private BaiduMap mBaiduMap;
    /** 覆盖物组数 */
    private List<OverlayOptions> mOverlayOptionList;
    /** 覆盖物组数 */
    List<Overlay> mOverlayList;
    /** 地图管理类 */
    private MapManager mapManager;

    /** 取消订单 */
    private Order order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);

        //解析原来的订单
        Bundle bundle = getIntent().getExtras();
        // Expects the order serialized as JSON under the key "order".
        String orderJson = bundle.getString("order");
        order = GsonUtil.jsonToBean(orderJson, Order.class);
        //初始化展示信息
        initPosition();
        //初始化页面地图
        initMapView();
        //页面点击事件
        pageClickEvent();
    }

    /**
     * 初始化页面地图
     */
    private void initMapView() {
        mMapView = findViewById(R.id.order_cancel_mapview);
        mBaiduMap = mMapView.getMap();
        /**地图操作类*/
        mapManager = new MapManager(this, mBaiduMap, mMapView);
        //设置顶部view以及底部两个view点击，监听view变化
        mapManager.bottomSheet(R.id.order_cancel_bottom_sheet, findViewById(R.id.order_cancel_return));
        mapManager.setIcon(R.id.security_relativeLayout);
        mapManager.setIcon(R.id.location_icon_btn);
        //地图操作类
        mMapView.showZoomControls(false);
        // Traffic is shown and the zoom buttons are hidden; the overlays are then drawn on top.
        mBaiduMap.setTrafficEnabled(true);
        //设置起点和终点
        drawPosition();
        //地图点标记
        mOverlayList = new ArrayList<Overlay>();
        // The overlays returned by addOverlay are kept, because zoomToSpan reads marker positions
        // from this list rather than from the options.
        for (OverlayOptions overlayOptions : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(overlayOptions));
        }
        //地图加载完毕调用
        mBaiduMap.setOnMapLoadedCallback(this::zoomToSpan);
        //回到中心点
        ImageButton order_cancel_location = findViewById(R.id.order_cancel_location);
        // Recomputes the fit from the same overlays, returning the view to both points.
        order_cancel_location.setOnClickListener(view -> {
            zoomToSpan();
        });
    }

    /**
     * 初始化展现
     */
    private void initPosition() {
        TextView order_start_time = findViewById(R.id.order_start_time);
        TextView order_start_position = findViewById(R.id.order_start_position);
        TextView order_destination_position = findViewById(R.id.order_destination_position);

        if (order.getOrderType().intValue() == 0) {
            order_start_time.setText(DateUtil.format(order.getCreateTime(), "MM月dd日 HH:mm"));
        } else {
            order_start_time.setText(DateUtil.format(order.getCreateTime(), "MM月dd日 HH:mm"));
        }
        order_start_position.setText(order.getOrderDepartName());
        order_destination_position.setText(order.getOrderArriveName());
    }

    /**
     * 添加出发、目的地
     */
    private void drawPosition() {
        mOverlayOptionList = new ArrayList<>();
        // With no order the option list stays empty, so nothing is drawn and zoomToSpan does
        // nothing.
        if (ObjectUtil.isNotEmpty(order)) {
            //创建InfoWindow展示的view
            LayoutInflater layoutInflater = getLayoutInflater();
            // Each point is drawn only when its name is non-blank, and only then are its
            // coordinates read.
            if (StrUtil.isNotBlank(order.getOrderDepartName())) {
                LatLng startLatLng = new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue());
                //創建InfoWindow展示的view
                View view = layoutInflater.inflate(R.layout.bubble_translucence, null);
                TextView tv = view.findViewById(R.id.bubble_text);
                tv.setText(order.getOrderDepartName());
                //创建InfoWindow,传入view，位置，显示Y
                InfoWindow infoWindow = new InfoWindow(view, startLatLng, -80);

                // A node icon centered on the exact point by the 0.5 anchor.
                mOverlayOptionList.add(
                        new MarkerOptions()
                                .position(startLatLng)
                                .anchor(0.5f, 0.5f)
                                .zIndex(10)
                                .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_start_node.png")));

                // A second pin at the same point carries the name bubble, which the InfoWindow
                // shows 80 pixels above it.
                mOverlayOptionList.add(
                        new MarkerOptions().position(startLatLng)
                                .infoWindow(infoWindow)
                                .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png"))
                                .zIndex(10));
            }
            if (StrUtil.isNotBlank(order.getOrderArriveName())) {
                LatLng endLatLng = new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue());
                //創建InfoWindow展示的view
                View view = layoutInflater.inflate(R.layout.bubble_translucence, null);
                TextView tv = view.findViewById(R.id.bubble_text);
                tv.setText(order.getOrderArriveName());
                //创建InfoWindow,传入view，位置，显示Y
                InfoWindow infoWindow = new InfoWindow(view, endLatLng, -80);

                mOverlayOptionList.add(
                        new MarkerOptions()
                                .position(endLatLng)
                                .anchor(0.5F, 0.5F)
                                .zIndex(10)
                                .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_end_node.png")));

                mOverlayOptionList.add(
                        new MarkerOptions().position(endLatLng)
                                .infoWindow(infoWindow)
                                .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png"))
                                .zIndex(10));
            }
        }
    }

    /**
     * 缩放地图，使所有Overlay都在合适的视野内
     * 注：该方法只对Marker类型的overlay有效
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        // An empty overlay list leaves the map status unchanged.
        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : mOverlayList) {
                // 只按marker 做缩放
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus != null) {
                // Shrinks the window by 500 pixels to leave margins; for a window of 0 to 1080
                // wide and 0 to 2200 tall, the bounds are fitted into 580 by 1700.
                int width = mapStatus.winRound.right - mBaiduMap.getMapStatus().winRound.left - 500;
                int height = mapStatus.winRound.bottom - mBaiduMap.getMapStatus().winRound.top - 500;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), width, height));
            }
        }
    }

    /**
     * 页面点击事件
     */
    private void pageClickEvent() {
        //返回按钮
        this.returnMainPage(findViewById(R.id.order_cancel_return));
        //安全中心
        ImageButton order_cancel_security_btn = findViewById(R.id.order_cancel_security_btn);
        // A new SafeCenter is created on every click and shown in the shared order_cancel_frame.
        order_cancel_security_btn.setOnClickListener(view -> {
            //跳转安全中心
            replaceFragment(new SafeCenter(), R.id.order_cancel_frame);
        });
        //报警
        TextView cancel_order_call_police = findViewById(R.id.cancel_order_call_police);
        cancel_order_call_police.setOnClickListener(view -> {
            replaceFragment(new CallThePolice(), R.id.order_cancel_frame);
        });
        //常见问题
        TextView cancel_order_question = findViewById(R.id.cancel_order_question);
        // FAQ and complaint share the same maintenance notice.
        cancel_order_question.setOnClickListener(view -> {
            DialogUtil.showWarn(getString(R.string.under_maintenance));
        });
        //投诉建议
        TextView cancel_order_complain = findViewById(R.id.cancel_order_complain);
        cancel_order_complain.setOnClickListener(view -> {
            DialogUtil.showWarn(getString(R.string.under_maintenance));
        });
        //重新叫车
        Button anew_call_car = findViewById(R.id.anew_call_car);
        anew_call_car.setOnClickListener(view -> {
            // The order's points become the new request, with the booking time set to an empty
            // string instead of copied from the order.
            PositionData positionData=PositionData.OrderToPositionData(order);
            positionData.setBookingTime("");
            Intent intent = new Intent();
            intent.putExtra("positionData", positionData);
            // removeOtherActivity with MainActivity runs before the jump, and skipPageWithParams
            // is then called with its flag set to true.
            this.removeOtherActivity(MainActivity.class);
            skipPageWithParams(LaunchOrderActivity.class, intent,true);
        });
    }

    /**
     * 重写生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Map manager teardown runs after super.onDestroy, the reverse of MainActivity's order.
        super.onDestroy();
        //地图管理类销毁
        this.mapManager.onDestroy();
    }
}
