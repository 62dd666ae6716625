/*
 * Builds and submits a ride order from a map screen. It reads the trip's PositionData and any
 * in-progress orders from the intent and loads a real-time or reservation bottom fragment. It then
 * plans a driving route between start and destination, which yields the kilometres and a server
 * price estimate. A click on the call button checks for existing orders, posts the order, uploads
 * any photo and opens the order-status channel before moving to WaitActivity. mPositionData,
 * orderKilometre, orderPredictFund and fileList are shared state: the route callback, a pool
 * thread and EventBus messages write them, and the order handler reads them.
 */
package com.privirix.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.DrawMapMark;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.bottom.launch.LaunchRealTime;
import com.privirix.passenger.components.bottom.launch.LaunchSubscribe;
import com.privirix.passenger.constant.enums.AppTypeEnum;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.FileBo;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.eventbus.LaunchEventMsg;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.overlayutil.DrivingRouteOverlay;
import com.privirix.passenger.service.ILaunchOrderBottomCallBack;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.PictureCompressUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

/** 发起创建订单page
 *  包含实时订单,预约订单
 */

public class LaunchOrderActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    /**
     * Called with the route distance by onGetDrivingRouteResult for non-reservation orders, so it
     * must be set before a real-time route result arrives.
     */
    private ILaunchOrderBottomCallBack launchOrderBottomCallBack;
    public void setLaunchOrderBottomCallBack(ILaunchOrderBottomCallBack launchOrderBottomCallBack){
        this.launchOrderBottomCallBack = launchOrderBottomCallBack;
    }

    private Activity activity;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapManager mapManager;
    private QMUIRoundButton takeTaxiBtn;
    private LaunchRealTime launchRealTime;
    /**
     * Trip data for this screen; the changePositionData event replaces it without planning the
     * route again.
     */
    private PositionData mPositionData;
    /**
     * Rebuilt on every getFilePath call, so at most the latest photo is uploaded after the order
     * is created.
     */
    private List<FileBo> fileList;
    private Map<String, Object> params;
    private LaunchSubscribe launchSubscribe;
    /**
     * File name of the latest photo, passed to WaitActivity.
     */
    private String imageCacheKey;
    /**
     * Written on a pool thread by estimatePrice; it stays null until an estimate succeeds and
     * becomes "0" when the server's data is null.
     */
    private String orderPredictFund;
    /**
     * Kilometres of the first planned route line, read when the order is posted.
     */
    private double orderKilometre;
    /**
     * Zero when there are no in-progress orders; otherwise that layout's height plus 55.
     */
    private int existOrderLayoutHeight = 0;


    /** 初始化路线redner
     *  MapView、RoutePlanSearch、DrivingRoutePlanOption、MyDrivingRouteOverlay*/
    private RoutePlanSearch mSearch = null;
    private DrivingRoutePlanOption mDrivingRoutePlanOption = null;
    private RouteLine mRouteLine = null;//路线
    private List<Order> orderList;
    private DrawMapMark drawMapMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_order);

        this.activity = this;
        // Unregistered in onDestroy; while registered, LaunchOrderEventBus receives LaunchEventMsg
        // posts.
        EventBus.getDefault().register(activity);

        // Order matters: init finds takeTaxiBtn and loads the fragment, initMapView creates
        // mBaiduMap, mSearch and the plan option that searchButtonProcess uses, and takeTaxiClick
        // needs takeTaxiBtn.
        init();
        initMapView();
        searchButtonProcess();
        takeTaxiClick();
    }

    private void init(){
        Bundle bundle = getIntent().getExtras();
        // A positionData extra is required; its order type is read right away, so a missing extra
        // fails here.
        mPositionData = getIntent().getParcelableExtra("positionData");
        // 再来一单、返程、重新叫车不带进行中订单列表, 视为没有
        orderList = bundle.containsKey("orderList") ? GsonUtil.jsonStrToBeanList(bundle.getString("orderList"), Order.class) : new ArrayList<>();

        /** 根据订单类型加载不同底部弹窗*/
        this.loadBottomFragment(mPositionData.getOrderType());
        /** 返回键*/
        super.returnMainPage(this.findViewById(R.id.return_btn));
        /** 安全中心*/
        ImageButton safeBtn = findViewById(R.id.route_security_btn);
        safeBtn.setOnClickListener(it -> {
            // Opens the safety center inside the take_taxi_frame container.
            super.replaceFragment(new SafeCenter(), R.id.take_taxi_frame);
        });
    }

    /**
     * Derives the bottom sheet, map and icon heights from the height the fragment reports.
     * Example: value 400, cancel 50, image 40, existing-order layout 100 gives
     * existOrderLayoutHeight 155 and bottomHeight 400+50+40+155-10 = 635. On a 2000-high screen,
     * mapViewHeight is 2000-635+50+30 = 1445 and iconHeight is 635-20 = 615.
     */
    private void initHeight(int value){
        int imageHeight = CommonUtils.getViewHeight(this, R.id.imageView);
        this.existOrderLayoutHeight = orderList.size() > 0 ? CommonUtils.getViewHeight(this, R.id.route_exist_order)+55 : 0;
        int cancelHeight = CommonUtils.getViewHeight(this, R.id.cancel_layout);
        this.bottomHeight = value + cancelHeight + imageHeight + this.existOrderLayoutHeight - 10;
        this.mapViewHeight = CommonUtils.getScreenHeight(this) - this.bottomHeight + cancelHeight + 30;
        this.iconHeight = this.bottomHeight - imageHeight/2;
    }


    /** 根据mPositionData加载不同底部fragment*/
    private void loadBottomFragment(Integer orderType){
        // takeTaxiClick reuses this reference, so the button must be looked up before that call.
        this.takeTaxiBtn = findViewById(R.id.take_taxi_btn);

        // orderType must be non-null, since equals is called on it.
        if (orderType.equals(OrderTypeEnum.RESERVATION.getValue())){
            /** 加载预约订单*/
            takeTaxiBtn.setText(this.getResources().getString(R.string.bookingTaxi));

            // The height callback uses mapManager, which initMapView assigns after this method, so
            // it only works once the fragment reports its height after onCreate has finished.
            launchSubscribe = new LaunchSubscribe(value -> {
                this.initHeight(value);   //初始化bottom布局高度
                mapManager.overrideBottomSheet(R.id.launch_order_bottom_sheet, this.findViewById(R.id.return_btn), this.bottomHeight, this.mapViewHeight);
                mapManager.setIcon(R.id.security_relativeLayout, 30,0,0,iconHeight);
                mapManager.setIcon(R.id.location_icon_btn, 0,0,30,iconHeight);

            });

            Bundle args = new Bundle();
            // Both fragment types receive the trip and the in-progress orders as JSON strings.
            args.putString("positionData", GsonUtil.toJsonStr(mPositionData));
            args.putString("orderList", GsonUtil.toJsonStr(orderList));
            launchSubscribe.setArguments(args);

            super.replaceFragment(launchSubscribe, R.id.launch_order_bottom_fragment, false);

        }else{
            /** 加载实时订单(包含一口价订单、按里程订单)*/
            this.launchRealTime = new LaunchRealTime(value -> {
                this.initHeight(value);   //初始化bottom布局高度

                mapManager.overrideBottomSheet(R.id.launch_order_bottom_sheet, this.findViewById(R.id.return_btn), this.bottomHeight, this.mapViewHeight);
                mapManager.setIcon(R.id.security_relativeLayout, 30,0,0,iconHeight);
                mapManager.setIcon(R.id.location_icon_btn, 0,0,30,iconHeight);
            });

            /** 向子fragment传参*/
            Bundle args = new Bundle();
            args.putString("positionData", GsonUtil.toJsonStr(mPositionData));
            args.putString("orderList", GsonUtil.toJsonStr(orderList));
            launchRealTime.setArguments(args);

            super.replaceFragment(launchRealTime, R.id.launch_order_bottom_fragment, false);
        }
    }


    /** 初始化MapView*/
    private void initMapView(){

        mMapView = findViewById(R.id.route_mapview);
        mMapView.removeViewAt(2);
        mBaiduMap = mMapView.getMap();

        /** 初始化地图*/
        this.mapManager = new MapManager(this.activity, this.mBaiduMap, this.mMapView);
        mapManager.initMapView();

        //单击事件
        drawMapMark = new DrawMapMark(mBaiduMap);
        ImageButton estimate = findViewById(R.id.estimate_location);
        mapManager.onClickListener(estimate);

        /** 初始化路线*/
        mSearch = RoutePlanSearch.newInstance();
        // Driving route results come back asynchronously to onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        mDrivingRoutePlanOption = new DrivingRoutePlanOption();
        // Chooses a time-first driving policy for the planned route.
        mDrivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
    }


    /** 修改positionData*/
    public void changePositionData(PositionData positionData){
        this.mPositionData = positionData;
    }

    /** 获取拍照图片url*/
    public void getFilePath(String imgPath){
        // Replacing the list drops any earlier photo.
        this.fileList = new ArrayList<>();
        File file = new File(imgPath);
        this.imageCacheKey = file.getName();
        File compressFile = null;
        try {
            // If compression throws, compressFile stays null and the finally block still adds a
            // FileBo with the original file name and a null compressed file.
            compressFile = PictureCompressUtil.shouhengCompressImage(this,file);
        }catch (Exception e){Log.e("图片压缩错误","请检查图片压缩代码");
        }finally {
            fileList.add(new FileBo("launch_location_picture",file.getName(),compressFile));
        }
    }


    public void searchButtonProcess() {
        // Clears the old route, markers and bubble before searching again; mRouteLine stays null
        // until a result arrives.
        mRouteLine = null;
        mBaiduMap.clear();
        // 重置浏览节点的路线数据
        PlanNode stNode = PlanNode.withLocation(mPositionData.getStartLatLng()); // 起点
        PlanNode enNode = PlanNode.withLocation(mPositionData.getDestinationLatLng()); // 终点
        mDrivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        // Asynchronous; kilometres and the price estimate are refreshed only when the driving
        // result comes back.
        mSearch.drivingSearch((mDrivingRoutePlanOption.from(stNode).to(enNode)));
    }


    /** 立刻叫车点击事件*/
    private void takeTaxiClick(){

        takeTaxiBtn.setOnClickListener(view -> {

            // The wait dialog opens before validation; the path that shows the existing-order
            // dialog closes it first.
            DialogUtil.showWait(this.getString(R.string.call_car_dialog));

            if (! this.verifyOrder()) return;

            // Defers order building to launchOrderHandler, which ignores the message contents and
            // builds the request from the current fields.
            launchOrderHandler.sendMessage(this.setMessage(200,null));
        });
    }


    /** 根据订单类型,redirect page
     * 否则返回true*/
    private boolean verifyOrder(){

        // With no in-progress orders, any order type may be placed.
        if (orderList.size() <= 0) return true;

        /** 如果没有完成当前预约单,
         * 再点击创建预约单时,
         * 需要填写预约时间
         */
        if (mPositionData.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())){
            // With other orders pending, a new reservation is allowed only if a booking time was
            // chosen.
            if (StrUtil.isBlank(mPositionData.getBookingTime())){
                DialogUtil.showError(this.getString(R.string.choose_booking_time));
                return false;
            }
            return true;
        }

        DialogUtil.closeWait();
        /** List<Order> 仅装载非预约订单*/
        List<Order> orderList = this.orderList.stream().filter(order -> ! order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())).collect(Collectors.toList());

        // Any active non-reservation order blocks a new one; confirming the dialog opens the first
        // such order's status page.
        if (orderList.size() > 0){
            /** 警示弹窗*/
            DialogUtil.closeWait();
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(this.getString(R.string.tips));
            msgDialogContent.setContent(this.getString(R.string.be_being_underway));
            msgDialogContent.setOkBtnContent(this.getString(R.string.btn_check));
            msgDialogContent.setCancelContent(this.getString(R.string.consider_dialog_btn));

            DialogUtil.showMsgDialog(activity, msgDialogContent,true)
                    .setOkButton((baseDialog, v) -> {
                        baseDialog.dismiss();

                        /** 跳往进行订单的状态页面*/
                        this.jumpPage(orderList.get(0));

                        return false;
                    })
                    .setCancelButton((baseDialog, v) -> {
                        DialogUtil.showWarnPopTip(this.getString(R.string.consider_dialog_btn));
                        return false;
                    });

            return false;
        }


        return true;
    }


    /** 预估订单金额*/
    private void estimatePrice(long orderKilometre){

        ThreadPoolUnit.getCachedThreadPool().submit(()->{
            JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(this.activity, "/passengerClient/estimate/client/price/" + orderKilometre + "&" +mPositionData.getCityCode(), ApiUtils.setTokenHeader(this.activity), true));
            if (jsonResult.isSuccess()){
                Map<String, Object> dataMap = JSON.parseObject(jsonResult.getDataJson(), Map.class);
                if (dataMap.get("data") == null){
                    this.orderPredictFund = "0";
                }else {
                    this.orderPredictFund = dataMap.get("data").toString();
                }
            }
        });
    }

    /** 多线程订单处理*/
    Handler launchOrderHandler = new Handler(Looper.getMainLooper(),msg ->{

        // Rebuilt on every click so that values from an earlier attempt are not reused.
        this.params = new HashMap<>();
        this.params.put("orderSource", AppTypeEnum.PASSENGER.getValue());
        this.params.put("orderType", this.mPositionData.getOrderType());
        /** 用于计费*/
        this.params.put("orderDepartCityCode", this.mPositionData.getCityCode());
        /** 预约订单下订单需要填写预约时间*/
        this.params.put("orderReservationDate", this.mPositionData.getBookingTime());
        this.params.put("orderArriveName", this.mPositionData.getDestinationPoint());
        // Longitudes are kept to 5 decimals and latitudes to 6, both rounded HALF_DOWN. Example:
        // longitude 116.123456 becomes 116.12346, because the dropped digits 56 are above half.
        this.params.put("orderArriveLongitude",new BigDecimal(mPositionData.getDestinationLatLng().longitude).setScale(5, RoundingMode.HALF_DOWN));
        this.params.put("orderArriveLatitude",new BigDecimal(mPositionData.getDestinationLatLng().latitude).setScale(6, RoundingMode.HALF_DOWN));
        this.params.put("orderDepartName", this.mPositionData.getStartingPoint());
        this.params.put("orderDepartLongitude",new BigDecimal(mPositionData.getStartLatLng().longitude).setScale(5, RoundingMode.HALF_DOWN));
        this.params.put("orderDepartLatitude",new BigDecimal(mPositionData.getStartLatLng().latitude).setScale(6, RoundingMode.HALF_DOWN));
        // Null if no estimate has come back yet.
        this.params.put("orderPredictFund", this.orderPredictFund);
        // Kilometres with one decimal. Example: 12.345 gives "12.3", and 12.35 gives
        // "12.3" under HALF_DOWN.
        this.params.put("orderKilometer", new BigDecimal(this.orderKilometre).setScale(1,RoundingMode.HALF_DOWN).toString());

        // The single-thread pool runs order submissions one at a time, in click order.
        ThreadPoolUnit.getSingleThreadPool().submit(()->{

            // Reservation and real-time orders are posted to different endpoints with the same
            // parameters.
            String url = mPositionData.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue()) ? "/passengerClient/order/client/launchSubscribeCreate" : "/passengerClient/order/client/launchRealTimeCreate";

            JsonResult jsonResult = JsonResult.getInstance(ApiUtils.postSync(activity, url, this.params, ApiUtils.setTokenHeader(activity), true));
            if (jsonResult.isSuccess()){
                DialogUtil.closeWait();
                Order order = GsonUtil.jsonToBean(jsonResult.getDataJson(), Order.class);
                // Opens the status channel for the new order's code before this screen is left.
                NettyManage.openOrderStatusNetty(activity, order.getOrderCode());//打开订单进度长链

                /** 发起图片请求*/
                if (CollUtil.isNotEmpty(fileList)){
                    Map<String, Object> params = new HashMap<>();
                    params.put("refId", order.getOrderId());
                    params.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
                    ApiUtils.postUpload("/fileClient/file/upload", params, this.fileList, ApiUtils.setTokenHeader(activity)).enqueue(new okhttp3.Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                            DialogUtil.showError(LaunchOrderActivity.this.getString(R.string.upload_disembark_images_error));
                        }

                        @Override public void onResponse(Call call, Response response) throws IOException {
                            // The body is read once into a string, then parsed to show a success
                            // tip.
                            String result = response.body().string();
                            call.cancel();
                            JsonResult jsonResult = JsonResult.getInstance(result);
                            if (jsonResult.isSuccess()){
                                DialogUtil.showSuccess(LaunchOrderActivity.this.getString(R.string.upload_disembark_images_success));
                            }
                        }
                    });
                }

                /** 将orderCode存储于ShareUtils*/
                ShareUtils.putString(activity, order.getOrderCode(), DateUtil.now());


                // WaitActivity receives the photo key, the trip data and the created order as raw
                // JSON.
                Intent orderDetailIntent = new Intent(activity, WaitActivity.class);
                orderDetailIntent.putExtra("imageCacheKey",this.imageCacheKey);   //存储拍照的图片url
                orderDetailIntent.putExtra("positionData", this.mPositionData);    //存储预估订单信息
                orderDetailIntent.putExtra("order",jsonResult.getDataJson());

                this.startActivity(orderDetailIntent);
                super.finishThis(MainActivity.class);
            }else{
                // The server's message is shown and the user stays on this screen.
                DialogUtil.showError(jsonResult.getMsg());

            }
        });

        // Returning true marks the message as handled.
        return true;
    });


    /** eventBus*/
    @Subscribe(sticky = true, threadMode = ThreadMode.MainThread)
    public void LaunchOrderEventBus(LaunchEventMsg launchEventMsg) {
        // Dispatches on the method name in the message; names not listed here are ignored.
        switch (launchEventMsg.getMethodName()){
            case "searchButtonProcess":
                this.searchButtonProcess();
                break;

            case "changePositionData":
                this.changePositionData((PositionData) launchEventMsg.getObj());
                break;

            case "jumpPage":
                super.jumpPage((Order)launchEventMsg.getObj());
                break;

            case "getFilePath":
                // The payload is taken as the photo's file path.
                this.getFilePath(launchEventMsg.getObj().toString());
                break;
        }
    }


    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // An ambiguous start, end or waypoint only shows a toast; no route or distance is set.
        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
            Toast.makeText(activity, "起终点或途经点地址有岐义,通过 result.getSuggestAddrInfo()接口获取建议查询信息", Toast.LENGTH_SHORT).show();
            return;
        }
        if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
            DialogUtil.showWarn("抱歉,未找到结果");
            return;
        }
        // Any other search error is dropped without a message, which leaves the previous
        // kilometres and estimate in place.
        if (drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first route line is used for the overlay, the distance and the duration.
            if (drivingRouteResult.getRouteLines().size() >= 1) {
                mRouteLine = drivingRouteResult.getRouteLines().get(0);
                // This subclass returns null for the start and end markers; it also acts as the
                // map's marker click listener.
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap(mPositionData.getOrderType());
                overlay.zoomToSpan();
                /** 获取里程数*/
                this.orderKilometre = drivingRouteResult.getRouteLines().get(0).getDistance() * 0.001;
                this.estimatePrice(Math.round(this.orderKilometre));

                // Reservations get no arrival bubble and no kilometre callback.
                if ( ! mPositionData.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())){
                    /** 获取预计行驶时长及到达时间*/
                    int durationSec = drivingRouteResult.getRouteLines().get(0).getDuration();
                    // The arrival time is now plus the route duration. Example: 1500 s from 14:10
                    // shows "14:35".
                    DateTime arriveDate = DateUtil.offsetSecond(DateUtil.date(), durationSec);
                    String arriveDateStr = DateUtil.format(arriveDate,"HH:mm");
                    // The minutes are truncated by integer division, so 1559 s shows 25; the
                    // kilometres are shown to 2 decimals.
                    String bubbleText = String.format("%s公里 | %s分钟 | 约%s到",new BigDecimal(this.orderKilometre).setScale(2,RoundingMode.HALF_DOWN).toString(),durationSec/60, arriveDateStr);
                    drawMapMark.drawMarkInfoWindow(activity, mRouteLine.getTerminal().getLocation(), R.layout.bubble_translucence,bubbleText);
                    /** 回调给底部弹窗*/
                    this.launchOrderBottomCallBack.orderKilometre(this.orderKilometre);
                }

            }else {
                // Reached when the search succeeds but returns no route line.
                Log.d("route result", "结果数<0");
                return;
            }

        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMapView!=null){
            // The MapView is told of pause and resume along with the activity.
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMapView!=null){
            mMapView.onResume();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches this screen while it is being torn down.
        EventBus.getDefault().unregister(activity);
        super.onDestroy();
        mapManager.onDestroy();
        if (mSearch != null) {
            // Frees the route search created in initMapView; the null check covers a teardown
            // before that ran.
            mSearch.destroy();
        }
    }


    /**
     * 覆盖物渲染(路线图层)类
     * 继承MyDrivingRouteOverlay起点图标覆写{DrivingRouteOverlay}
     */
    private static class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        private MyDrivingRouteOverlay(BaiduMap baiduMap) { super(baiduMap); }

        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }


}
