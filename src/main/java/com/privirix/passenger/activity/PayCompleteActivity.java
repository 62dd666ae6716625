/*
 * Shows a finished ride: it loads the order named by the intent's "orderId", fills in the trip and
 * fare views, draws the driving route on a Baidu map and loads the fare scheme for the departure
 * city. onCreate sets placeholder text, then initOrderInfo fetches the order on a ThreadPoolUnit
 * pool and posts the JSON to orderHandler on the main looper. That handler sets the shared order
 * field and then calls searchRouteLine, initPriceDetailInfo and setViewLayoutHeight, in that
 * order. The route result arrives in onGetDrivingRouteResult, which builds overlays with drawRoute
 * and zooms to them. A completion handler registered with NettyHandleHolder either opens
 * PaymentSucceeded at once or, when the app is in the background, stores the status for onResume.
 */
package com.privirix.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.blankj.utilcode.util.AppUtils;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.activity.wallet.PaymentSucceeded;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.dialog.evaluate.ServiceEvaluateDialog;
import com.privirix.passenger.constant.enums.order.OrderFundTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.enums.payment.PayChannelEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.PriceScheme;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.overlayutil.DrivingRouteOverlay;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付完成页面
 */
@SuppressLint("SetTextI18n")
public class PayCompleteActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    /**
     * Log tag, used only when a driving search returns no route lines.
     */
    private static final String TAG = "PayCompleteActivity";

    /**
     * 地图控件
     */
    private MapView mMapView;

    /**
     * 百度地图
     */
    private BaiduMap mBaiduMap;

    /**
     * 地图管理
     */
    private MapManager mapManager;

    /**
     * 路线覆盖物配置及已添加的覆盖物
     */
    private List<OverlayOptions> mOverlayOptionList;
    /**
     * Overlays that are actually on the map, rebuilt on each successful driving result; it is
     * package-private and null until the first route is drawn, and zoomToSpan reads marker
     * positions from it.
     */
    List<Overlay> mOverlayList;

    /**
     * 路径规划
     */
    private RoutePlanSearch mSearch = null;

    /**
     * 规划路径
     */
    private DrivingRouteLine mDrivingRouteLine = null;

    /**
     * 订单
     */
    private Order order;

    /**
     * 服务评价文本
     */
    private TextView payCompleteEvaluate;

    /**
     * 驾车里程信息
     */
    private TextView drivingInfoText;

    /**
     * Second trip summary view, filled from the same driving_info format and the same kilometre
     * and minute values as drivingInfoText.
     */
    private TextView strokeDesc;

    /**
     * 车费信息
     */
    private TextView priceInfoText;

    /**
     * 起步费
     */
    private TextView startingFarePriceText;

    /**
     * 起步费描述
     */
    private TextView startingFareDescText;

    /**
     * 超公里数描述
     */
    private TextView mileageDescText;

    /**
     * 里程费
     */
    private TextView mileagePriceText;

    /**
     * 夜间费描述
     */
    private TextView nighttimeDescText;

    /**
     * 夜间费
     */
    private TextView nighttimePriceText;

    /**
     * 等待费描述
     */
    private TextView stopWaitPriceDesc;

    /**
     * 停车等待费
     */
    private TextView stopWaitPrice;

    /**
     * 驾车规划
     */
    private DrivingRoutePlanOption mDrivingRoutePlanOption;

    /**
     * 详情是否展示
     */
    private boolean detailsShow = false;

    /**
     * 页面等待执行的订单情况
     */
    private Integer waitExecutedStatus = 0;

    /**
     * 当前页面的活动
     */
    private Activity activity;

    /**
     * Views are looked up before the order is requested because orderHandler writes to them.
     * orderHandler runs on the main looper, so its message is handled only after onCreate returns.
     * By then initMapView has already created mBaiduMap, mSearch and mapManager, which the handler
     * relies on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pay_complete);
        activity = this;

        drivingInfoText = findViewById(R.id.driving_info);
        // The "0", "0" placeholders stay until orderHandler replaces them with the real kilometres
        // and minutes; if the fetch fails, they stay.
        drivingInfoText.setText(String.format(getResources().getString(R.string.driving_info), "0", "0"));
        strokeDesc = findViewById(R.id.stroke_desc);
        strokeDesc.setText(String.format(getResources().getString(R.string.driving_info), "0", "0"));
        priceInfoText = findViewById(R.id.price_info);
        priceInfoText.setText(String.format(getResources().getString(R.string.price_info), "0", "0"));
        payCompleteEvaluate = findViewById(R.id.service_evaluate);

        //设置订单信息
        initOrderInfo();
        //初始化地图
        initMapView();
        //绑定点击事件
        clickEvent();
    }

    /**
     * 初始化订单信息
     */
    private void initOrderInfo() {
        Intent intent = getIntent();
        // With no extra, the id defaults to 0 and the request is still sent with that id.
        long orderId = intent.getLongExtra("orderId", 0);
        ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            String result = ApiUtils.getSync(this, "/passengerClient/order/client/getOrderById/" + orderId,
                    ApiUtils.setTokenHeader(this), true);
            JsonResult jsonResult = JsonResult.getInstance(result);

            // Only a successful result with non-blank data reaches orderHandler. On any other
            // result nothing is posted, so the page keeps its placeholders and no route or fare
            // scheme is requested.
            if (jsonResult.isSuccess() && StrUtil.isNotBlank(jsonResult.getDataJson())) {
                orderHandler.sendMessage(setMessage(200, jsonResult.getDataJson()));
            }
        });
    }

    /**
     * 初始化价格详情信息
     */
    private void initPriceDetailInfo() {

        // The same formatted zero price fills all four price fields until detailsHandler writes
        // the scheme values.
        String zeroPrice = String.format(getResources().getString(R.string.price), "0.00");

        startingFareDescText = findViewById(R.id.starting_fare_desc_text);
        startingFareDescText.setText(String.format(getResources().getString(R.string.starting_fare_desc), "0"));
        startingFarePriceText = findViewById(R.id.starting_fare_price_text);
        startingFarePriceText.setText(zeroPrice);

        mileageDescText = findViewById(R.id.mileage_desc_text);
        mileageDescText.setText(String.format(getResources().getString(R.string.mileage_desc), "0"));
        mileagePriceText = findViewById(R.id.mileage_price_text);
        mileagePriceText.setText(zeroPrice);

        nighttimeDescText = findViewById(R.id.nighttime_desc_text);
        nighttimeDescText.setText(getResources().getString(R.string.nighttime_desc));
        nighttimePriceText = findViewById(R.id.nighttime_price_text);
        nighttimePriceText.setText(zeroPrice);

        stopWaitPriceDesc = findViewById(R.id.stop_wait_price_desc);
        stopWaitPriceDesc.setText(getString(R.string.wait_price_desc));
        stopWaitPrice = findViewById(R.id.stop_wait_price);
        stopWaitPrice.setText(zeroPrice);

        // The task reads the order field from a pool thread. This works because
        // initPriceDetailInfo is called only from orderHandler, after order has been assigned.
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {

            String url = "/passengerClient/estimate/client/priceSchemeDetails/" + order.getOrderDepartCityCode();
            String result = ApiUtils.getSync(this, url, ApiUtils.setTokenHeader(PayCompleteActivity.this), true);

            JsonResult jsonResult = JsonResult.getInstance(result);
            if (jsonResult.isSuccess() && StrUtil.isNotBlank(jsonResult.getDataJson())) {
                // Message code 200 is the only code detailsHandler acts on.
                detailsHandler.sendMessage(setMessage(200, jsonResult.getDataJson()));
            }
        });
    }

    /**
     * 地图显示
     */
    private void initMapView() {
        //设置地图控件
        mMapView = findViewById(R.id.pay_complete_mapview);
        // Zoom controls are hidden; the pay_complete_location button re-fits the route through
        // zoomToSpan instead.
        mMapView.showZoomControls(false);
        //初始化地图
        mBaiduMap = mMapView.getMap();
        //地图管理
        mapManager = new MapManager(this, mBaiduMap, mMapView);

        //开启交通图
        mBaiduMap.setTrafficEnabled(true);

        //路线规划
        mSearch = RoutePlanSearch.newInstance();
        // Registers this activity, so drivingSearch results come back through
        // onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        mDrivingRoutePlanOption = new DrivingRoutePlanOption();
        // The time-first policy is set once here; searchRouteLine adds the traffic policy on each
        // search.
        mDrivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);

        //点击回到定位按钮
        ImageButton button = findViewById(R.id.pay_complete_location);
        // zoomToSpan returns at once while mBaiduMap is null and does nothing until a route has
        // been drawn.
        button.setOnClickListener(v -> zoomToSpan());
    }

    /**
     * 路况线路的纹理列表
     */
    public List<BitmapDescriptor> getCustomTextureList() {
        // Holds a single asset texture; drawRoute attaches this list to the polyline only when the
        // route steps carried traffic values.
        ArrayList<BitmapDescriptor> customTextureList = new ArrayList<>();
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_nofocus.png"));
        return customTextureList;
    }

    /**
     * 绑定点击事件
     */
    private void clickEvent() {
        //主页面
        returnMainPage(findViewById(R.id.pay_complete_return));

        //返程：以终点为起点、起点为终点重新下单
        findViewById(R.id.pay_complete_call_return_btn).setOnClickListener(v -> {
            // Builds the return trip by copying the order into PositionData and then swapping its
            // endpoints. For example, a ride from A to B yields start B and destination A. The
            // booking time is cleared.
            PositionData data = PositionData.OrderToPositionData(order);
            data.setStartLatLng(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()));
            data.setStartingPoint(order.getOrderArriveName());
            data.setDestinationLatLng(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));
            data.setDestinationPoint(order.getOrderDepartName());
            data.setBookingTime("");
            // LaunchOrderActivity is started from whichever activity AppManager reports on top,
            // and only after that is AppManager.removeAllActivity called.
            Intent intent = new Intent(AppManager.getInstance().getTopActivity(), LaunchOrderActivity.class);
            intent.putExtra("positionData", data);
            AppManager.getInstance().getTopActivity().startActivity(intent);
            AppManager.getInstance().removeAllActivity();
        });

        //返回首页
        findViewById(R.id.back_to_home_page).setOnClickListener(v -> removeAllActivity(MainActivity.class));

        //报警
        findViewById(R.id.pay_complete_call_police).setOnClickListener(v -> replaceFragment(new CallThePolice(), R.id.pay_complete_frame));

        //咨询客服
        findViewById(R.id.pay_complete_ask_customer).setOnClickListener(v -> replaceFragment(new CustomerCenter(), R.id.pay_complete_frame));

        //投诉建议
        findViewById(R.id.pay_complete_complain).setOnClickListener(v -> DialogUtil.showWarn(getString(R.string.under_maintenance)));

        //服务评价
        payCompleteEvaluate.setOnClickListener(v -> showEvaluateDialog());

        //立即支付此订单按钮跳转支付方式页面
        findViewById(R.id.payment_order).setOnClickListener(v -> {
            //跳转到支付方式页面
            Intent intent = new Intent();
            // The order travels to PaymentWays as a JSON string. It reflects whatever order the
            // handlers last assigned.
            intent.putExtra("order", GsonUtil.toJsonStr(order));
            skipPageWithParams(PaymentWays.class, intent, false);
            removeActivity(MainActivity.class);
        });

        //查看订单详情
        TextView checkDetails = findViewById(R.id.check_details);
        // detailsShow records whether details_layout is open, and each tap flips it. The label,
        // the end drawable and the visibility are switched together so they stay in step.
        checkDetails.setOnClickListener(v -> {
            LinearLayout detailsLayout = findViewById(R.id.details_layout);
            if (!detailsShow) {
                //当前没展示，执行展示操作
                detailsShow = true;
                checkDetails.setText("收起");
                checkDetails.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.put_away, null), null);
                detailsLayout.setVisibility(View.VISIBLE);
            } else {
                //当前展示了，隐藏
                detailsShow = false;
                checkDetails.setText("查看详情");
                checkDetails.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.expansion, null), null);
                detailsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 评价对话框
     */
    private void showEvaluateDialog() {
        // Passes the current order as JSON under "orderData". The "ServiceEvaluateDialog" tag is
        // the same one orderHandler checks with findFragmentByTag.
        ServiceEvaluateDialog evaluateDialog = new ServiceEvaluateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("orderData", GsonUtil.toJsonStr(order));
        evaluateDialog.setArguments(bundle);
        evaluateDialog.show(getSupportFragmentManager(), "ServiceEvaluateDialog");
    }

    /**
     * 规划起终点之间的驾车路线
     */
    public void searchRouteLine() {
        // Clears every overlay before the new search; onGetDrivingRouteResult then rebuilds
        // mOverlayList from the result.
        mBaiduMap.clear();
        PlanNode stNode = PlanNode.withLocation(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()));
        // Asks the search for traffic data along the path; drawRoute turns each step's traffic
        // list into texture indices and a dotted line.
        mDrivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        // The search runs asynchronously, and its result arrives in onGetDrivingRouteResult.
        mSearch.drivingSearch(mDrivingRoutePlanOption.from(stNode).to(enNode));

    }

    /**
     * 点击回到定位按钮放大倍率
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        // Only Marker overlays add points to the bounds; the polyline does not, so the view fits
        // the start and end markers.
        if (CollUtil.isNotEmpty(mOverlayList)) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : mOverlayList) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            MapStatus ms = mBaiduMap.getMapStatus();
            if (ms != null) {
                // 400 pixels are taken off the map window's width and height so the markers are
                // not at the edge. For example, a window 1080 pixels wide gives a bounds width of
                // 680.
                int width = ms.winRound.right - mBaiduMap.getMapStatus().winRound.left - 400;

                int height = ms.winRound.bottom - mBaiduMap.getMapStatus().winRound.top - 400;

                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                        builder.build(), width, height));
            }
        }
    }

    /**
     * Fills a fresh mOverlayOptionList from mDrivingRouteLine but adds nothing to the map;
     * onGetDrivingRouteResult does that. When the route has no steps, the list stays empty.
     */
    private void drawRoute() {
        mOverlayOptionList = new ArrayList<>();
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
        if (mDrivingRouteLine.getAllStep() != null && mDrivingRouteLine.getAllStep().size() > 0) {
            // Start-node marker placed at the entrance of the first step, drawn above the route
            // line by zIndex 10.
            OverlayOptions overlayOptions = new MarkerOptions().position(
                            mDrivingRouteLine.getAllStep().get(0).getEntrance().getLocation())
                    .anchor(0.5f, 0.5f)
                    .zIndex(10)
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_start_node.png"));
            mOverlayOptionList.add(overlayOptions);
            LayoutInflater mLayoutInflater = getLayoutInflater();
            @SuppressLint("InflateParams")
            View position = mLayoutInflater.inflate(R.layout.bubble_translucence, null);
            TextView bubbleText = position.findViewById(R.id.bubble_text);
            bubbleText.setText(order.getOrderDepartName());
            // The bubble shows the departure name and is raised 80 pixels above the point; it is
            // attached only through the starting marker below.
            InfoWindow pop = new InfoWindow(position, mDrivingRouteLine.getAllStep().get(0).getEntrance().getLocation(), -80);
            // The starting marker with its bubble is added only when the route line reports a
            // starting node.
            if (mDrivingRouteLine.getStarting() != null) {
                OverlayOptions startingOptions = new MarkerOptions()
                        .position(mDrivingRouteLine.getAllStep().get(0).getEntrance().getLocation())
                        .infoWindow(pop)
                        .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png"))
                        .zIndex(10);
                mOverlayOptionList.add(startingOptions);
            }

            // End-node marker placed at the exit of the last step, mirroring the start marker.
            overlayOptions = new MarkerOptions().position(
                            mDrivingRouteLine.getAllStep().get(mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation())
                    .anchor(0.5f, 0.5f)
                    .zIndex(10)
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_end_node.png"));
            mOverlayOptionList.add(overlayOptions);

            @SuppressLint("InflateParams")
            View position2 = mLayoutInflater.inflate(R.layout.bubble_translucence, null);
            TextView bubbleText2 = position2.findViewById(R.id.bubble_text);
            bubbleText2.setText(order.getOrderArriveName());
            InfoWindow pop2 = new InfoWindow(position2, mDrivingRouteLine.getAllStep().get(mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation(), -80);
            // The destination marker with the arrival-name bubble is added only when the route
            // line reports a terminal node.
            if (mDrivingRouteLine.getTerminal() != null) {
                OverlayOptions terminalOptions = new MarkerOptions()
                        .position(mDrivingRouteLine.getAllStep().get(mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation())
                        .infoWindow(pop2)
                        .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png"))
                        .zIndex(10);
                mOverlayOptionList.add(terminalOptions);
            }

            List<DrivingRouteLine.DrivingStep> steps = mDrivingRouteLine.getAllStep();
            int size = steps.size();
            List<LatLng> allLatLng = new ArrayList<>();
            List<Integer> allTraffics = new ArrayList<>();
            // Every step but the last adds its waypoints without its final one; the last step adds
            // all of its waypoints. For example, steps with 4, 3 and 5 waypoints give 3 + 2 + 5 =
            // 10 points.
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    allLatLng.addAll(steps.get(i).getWayPoints());
                } else {
                    allLatLng.addAll(
                            steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                }
                // Traffic values from all steps are joined in step order into one index list for
                // the polyline.
                if (steps.get(i).getTrafficList() != null && steps.get(i).getTrafficList().length > 0) {
                    for (int j = 0; j < steps.get(i).getTrafficList().length; j++) {
                        allTraffics.add(steps.get(i).getTrafficList()[j]);
                    }
                }
            }
            // The line is dotted, and the custom texture is attached, only when at least one step
            // returned traffic values.
            boolean isDotted = allTraffics.size() > 0;
            PolylineOptions polylineOptions = new PolylineOptions()
                    .points(allLatLng)
                    .width(20)
                    .textureIndex(allTraffics)
                    .dottedLine(isDotted)
                    .focus(true)
                    .color(overlay.getLineColor() != 0 ? overlay.getLineColor() : Color.argb(178, 0, 78, 255))
                    .zIndex(0);
            if (isDotted) {
                polylineOptions.customTextureList(getCustomTextureList());
            }
            mOverlayOptionList.add(polylineOptions);

        }
    }

    /**
     * 设置布局控件高度等
     */
    private void setViewLayoutHeight() {
        // Measures after the next layout pass. The listener removes itself on its first call, so
        // each call of this method adds exactly one run. It is called from orderHandler and from
        // every onResume.
        LinearLayout tripLayout = findViewById(R.id.layout_view);
        tripLayout.requestLayout();
        // An anonymous listener is used here, so the activity field stands in for this activity
        // inside it.
        tripLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int waitPayHeight = CommonUtils.getViewHeight(activity, R.id.wait_pay);
                int payCompleteHeight = CommonUtils.getViewHeight(activity, R.id.order_pay_complete);
                tripLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = tripLayout.getHeight();
                // An order in LAUNCH_FUND status adds the wait_pay height; any other status adds
                // the order_pay_complete height. With no order, only the trip layout's height is
                // used. For example, a trip layout of 600 and wait_pay of 200 gives 800.
                if (order != null) {
                    if (order.getStatus().equals(OrderStatusEnum.LAUNCH_FUND.getValue())) {
                        height += waitPayHeight;
                    } else {
                        height += payCompleteHeight;
                    }
                }
                // The padding is the screen height minus the trip layout height plus 80. For
                // example, a 2000-pixel screen with a 600-pixel layout gives 1480.
                int paddingHeight = CommonUtils.getScreenHeight(activity) - tripLayout.getHeight() + 80;
                mapManager.overrideBottomSheet(R.id.pay_complete_bottom,
                        findViewById(R.id.pay_complete_return), height, paddingHeight);
                // The location button's last argument sits 80 pixels above the trip layout's
                // height.
                mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, tripLayout.getHeight() + 80);
            }
        });
    }

    /**
     * These empty callbacks are required by OnGetRoutePlanResultListener; only driving searches
     * are issued here, so they have nothing to do.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * 获取驾车路线结果
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // The ambiguous-address case is checked first; its own non-null test lets it come before
        // the null check below.
        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            Toast.makeText(this, "起终点或途经点地址有岐义,通过 result.getSuggestAddrInfo()接口获取建议查询信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result and a not-found result both end with the same toast and draw nothing.
        if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(PayCompleteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        // Error codes other than the three checked here fall through, so the map stays cleared.
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (drivingRouteResult.getRouteLines().size() >= 1) {
                // Only the first route line is drawn, even when the search returns several.
                mDrivingRouteLine = drivingRouteResult.getRouteLines().get(0);
                //规划路线绘制
                drawRoute();
                // Overlays are added in the order drawRoute listed them. The returned Overlay
                // objects are kept so zoomToSpan can read the marker positions.
                mOverlayList = new ArrayList<>();
                for (int i = 0; i < mOverlayOptionList.size(); i++) {
                    mOverlayList.add(mBaiduMap.addOverlay(mOverlayOptionList.get(i)));
                }
                zoomToSpan();
            } else {
                Log.d(TAG, "结果数<0");
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * 订单信息
     */
    private final Handler orderHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Code 200 is posted by initOrderInfo with the order JSON as msg.obj.
            if (msg.what == 200) {
                //订单信息
                order = GsonUtil.jsonToBean(msg.obj.toString(), Order.class);
                // Registers orderCompleteHandler under a key built from the order code, so
                // completion messages for this order reach that handler.
                NettyHandleHolder.set("ORDER_STATUS_COMPLETED:PASSENGER:" + order.getOrderCode(), orderCompleteHandler);
                // When a fragment with the evaluation tag already exists, the dialog is shown
                // again with the freshly loaded order.
                if (findFragmentByTag("ServiceEvaluateDialog")) {
                    showEvaluateDialog();
                }
                String fund;
                // ARITHMETIC orders show the predicted fund, and all others show the taximeter
                // fund. setScale(2) pads to two places, so 12.5 becomes "12.50".
                if (order.getOrderFundType().equals(OrderFundTypeEnum.ARITHMETIC.getValue())) {
                    fund = order.getOrderPredictFund().setScale(2).toString();
                } else {
                    fund = order.getOrderTaximeterFund().setScale(2).toString();
                }
                // A null distance or duration shows as "0.00". The same km and min values feed all
                // three summary views.
                String km = String.valueOf(ObjectUtil.defaultIfNull(order.getOrderKilometer(), BigDecimal.ZERO).setScale(2));
                String min = String.valueOf(ObjectUtil.defaultIfNull(order.getOrderTimeConsuming(), BigDecimal.ZERO).setScale(2));
                drivingInfoText.setText(String.format(getResources().getString(R.string.driving_info), km, min));
                strokeDesc.setText(String.format(getResources().getString(R.string.driving_info), km, min));
                priceInfoText.setText(String.format(getResources().getString(R.string.price_info), km, min));

                // An unpaid order shows the wait_pay block. Otherwise the paid block, the
                // evaluation text and the payment-channel tag are shown, and Netty connections are
                // closed.
                if (order.getStatus().equals(OrderStatusDescEnum.LAUNCH_FUND.getValue())) {
                    //未支付
                    LinearLayout waitPay = findViewById(R.id.wait_pay);
                    waitPay.setVisibility(View.VISIBLE);
                } else {
                    //已支付
                    LinearLayout orderPayComplete = findViewById(R.id.order_pay_complete);
                    orderPayComplete.setVisibility(View.VISIBLE);
                    payCompleteEvaluate.setVisibility(View.VISIBLE);
                    TextView payWaysTips = findViewById(R.id.pay_ways_tips);
                    payWaysTips.setVisibility(View.VISIBLE);
                    // Both WeChat channels show the WECHAT_MINI_PAY name. QR and Alipay each show
                    // their own name on the blue shape. Cash, any other value and a null channel
                    // all show CASH_PAY on the green shape.
                    if (order.getOrderIcbcPayChannel() != null) {
                        switch (PayChannelEnum.fromValue(order.getOrderIcbcPayChannel())) {
                            case WECHAT_PAY:
                            case WECHAT_MINI_PAY:
                                payWaysTips.setBackground(getDrawable(R.drawable.shape_green_small));
                                payWaysTips.setText(PayChannelEnum.WECHAT_MINI_PAY.getName());
                                break;
                            case QR_PAY:
                                payWaysTips.setBackground(getDrawable(R.drawable.shape_blue_small));
                                payWaysTips.setText(PayChannelEnum.QR_PAY.getName());
                                break;
                            case ALI_PAY:
                                payWaysTips.setBackground(getDrawable(R.drawable.shape_blue_small));
                                payWaysTips.setText(PayChannelEnum.ALI_PAY.getName());
                                break;
                            case CASH_PAY:
                            default:
                                payWaysTips.setBackground(getDrawable(R.drawable.shape_green_small));
                                payWaysTips.setText(PayChannelEnum.CASH_PAY.getName());
                                break;
                        }
                    } else {
                        payWaysTips.setBackground(getDrawable(R.drawable.shape_green_small));
                        payWaysTips.setText(PayChannelEnum.CASH_PAY.getName());
                    }
                    //关闭所有netty连接
                    NettyManage.closeAllNetty();
                }

                //司机名
                TextView driverName = findViewById(R.id.driver_name);
                // The driver's surname is followed by the master_worker string.
                driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));

                //车牌号
                TextView carCode = findViewById(R.id.car_code);
                carCode.setText(order.getOrderCarCode());

                //车费
                TextView priceText = findViewById(R.id.pay_price);
                // The amount is wrapped in big markup and the unit 元 in small markup.
                priceText.setText(Html.fromHtml("<big>" + fund + "</big><small>元</small>", Html.FROM_HTML_MODE_LEGACY));

                //路径规划
                searchRouteLine();

                //获取价格详情
                initPriceDetailInfo();

                //布局高度
                setViewLayoutHeight();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 价格详情
     */
    private final Handler detailsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                //展示价格详情
                LinearLayout info = findViewById(R.id.price_scheme_layout);
                LinearLayout notInfo = findViewById(R.id.not_price_scheme_layout);
                // An empty payload or the literal string "null" means the departure city has no
                // fare scheme; the departure name is then shown in the not-maintained panel
                // instead.
                if (ObjectUtil.isEmpty(msg.obj) || msg.obj.equals("null")) {
                    //没维护价格

                    //未维护的展示文字
                    TextView notInfoText = findViewById(R.id.not_price_scheme_text);
                    notInfoText.setText("起点城市位置:" + order.getOrderDepartName() + "还未维护价格");
                    notInfo.setVisibility(View.VISIBLE);
                } else {
                    info.setVisibility(View.VISIBLE);
                    PriceScheme priceScheme = GsonUtil.jsonToBean(msg.obj.toString(), PriceScheme.class);
                    //起步费
                    startingFareDescText.setText(String.format(getResources().getString(R.string.starting_fare_desc), priceScheme.getSchemeStartMileage().multiply(new BigDecimal("0.001")).setScale(2)));
                    startingFarePriceText.setText(String.format(getResources().getString(R.string.price), priceScheme.getSchemeStartFare()));
                    //超公里数
                    mileageDescText.setText(String.format(getResources().getString(R.string.mileage_desc), priceScheme.getSchemeStartMileage().multiply(new BigDecimal("0.001")).setScale(2)));
                    mileagePriceText.setText(String.format(getResources().getString(R.string.price), priceScheme.getSchemeBeyondStartFare()));
                    //夜间费
                    nighttimeDescText.setText(getResources().getString(R.string.nighttime_desc));
                    nighttimePriceText.setText(String.format(getResources().getString(R.string.price), priceScheme.getSchemeNightOtFare()));
                    //等待费
                    stopWaitPriceDesc.setText(getResources().getString(R.string.wait_price_desc));
                    // The wait-fee text is filled from getSchemeWaitExceedFare.
                    stopWaitPrice.setText(String.format(getResources().getString(R.string.price), priceScheme.getSchemeWaitExceedFare()));
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 订单完成handler
     */
    private final Handler orderCompleteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages arrive through the NettyHandleHolder registration made in orderHandler, and
            // each one replaces the shared order field with its payload.
            if (msg.what == 200) {
                order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);
                // In the background, only the order status is stored, and onResume acts on it
                // later. In the foreground, Netty is closed and PaymentSucceeded opens at once.
                if (!AppUtils.isAppForeground()) {
                    //APP在后台，记录状态，回到前台时处理
                    System.out.println("订单完成");
                    waitExecutedStatus = order.getStatus();
                } else {
                    NettyManage.closeAllNetty();
                    Intent mIntent = new Intent();
                    mIntent.putExtra("orderId", order.getOrderId());
                    // faceValue always uses the taximeter fund, while the pay_price view follows
                    // the order's fund type.
                    mIntent.putExtra("faceValue", order.getOrderTaximeterFund().setScale(2).toString());
                    mIntent.putExtra("type", 1);
                    skipPageWithParams(PaymentSucceeded.class, mIntent, true);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Map view pause is forwarded only when the map view exists.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // A stored status acts only when it equals FINISHED; it then opens PaymentSucceeded with
        // the same extras as orderCompleteHandler. This check runs before super.onResume.
        if (waitExecutedStatus != 0) {
            if (waitExecutedStatus.equals(OrderStatusEnum.FINISHED.getValue())) {
                NettyManage.closeAllNetty();
                Intent mIntent = new Intent();
                mIntent.putExtra("orderId", order.getOrderId());
                mIntent.putExtra("faceValue", order.getOrderTaximeterFund().setScale(2).toString());
                mIntent.putExtra("type", 1);
                skipPageWithParams(PaymentSucceeded.class, mIntent, true);
            }
        }
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Every resume measures the layout again through another one-shot layout listener.
        setViewLayoutHeight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapManager is released unconditionally, while mSearch is destroyed only when it exists.
        mapManager.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
    }
}
