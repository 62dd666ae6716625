/*
 * Draws one order's trip on the map and animates the car marker along it. updateOrderState loads
 * the route, either from the backend or from a driving search as a fallback, and adds points along
 * it. It then clears the map and draws the route, the marks and the car bubble for the order's
 * status, and opens or closes the Netty channels. motormanMoveRoute takes each driver position,
 * snaps it to the nearest point of that route and lets moveLooper slide the marker there, trimming
 * the route it has passed. Both depend on the points, mMoveMarker, mPolyline and bubble views left
 * by updateOrderState, so that call has to come first; routeLatch lets the worker thread that
 * waits for a search result resume once onGetDrivingRouteResult or release counts it down.
 */
package com.privirix.passenger.activity.map;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.privirix.passenger.R;
import com.privirix.passenger.constant.enums.ErrorStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.OrderNaviBo;
import com.privirix.passenger.domain.OrderUploadBo;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.netty.holder.NettyChannelHolder;
import com.privirix.passenger.netty.holder.NettyHolder;
import com.privirix.passenger.netty.module.NettyData;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.netty.utils.NettyUtils;
import com.privirix.passenger.service.IPoiInfoCallBack;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Registers itself as the route-search listener in the constructor; of the result callbacks, only
 * onGetDrivingRouteResult does any work.
 */
public class SynchronizationDisplayManager implements OnGetRoutePlanResultListener {


    private Activity activity;
    private BaiduMap mBaiduMap;
    private RoutePlanSearch mSearch = null;    // 驾车路线搜索模块
    private MapManager mMapManager;
    /**
     * Cleared by searchRoutePlan and set by onGetDrivingRouteResult on success; the route worker
     * thread reads it through getDrivingRouteLatLngList only after routeLatch opens, so a failed
     * search leaves it null.
     */
    private DrivingRouteLine mDrivingRouteLine = null;
    // 驾车路线检索结果到达(或检索被释放)时放行
    private volatile CountDownLatch routeLatch = new CountDownLatch(0);
    // 小车移动参数
    private static final int TIME_INTERVAL = 30;
    /**
     * Length of one animation step in the same degree units as the coordinates; each step is
     * posted and then followed by a TIME_INTERVAL sleep of 30 ms.
     */
    private static final double DISTANCE = 0.000005;
    /**
     * Null after updateOrderState, so the next motormanMoveRoute starts from points.get(0), or
     * from the last route point in ARRIVE_DEPARTURE; afterwards it holds where the last animation
     * ended.
     */
    private LatLng moveStartLatLng = null; // 小车移动起点
    /**
     * Guard for bestView: false while a delayed re-fit is pending, so at most one is queued at a
     * time.
     */
    private boolean keepCentre = true; // 默认聚焦
    // 线
    private Polyline mPolyline;
    /**
     * Shared across searches; searchRoutePlan sets the traffic policy and the from and to nodes on
     * it again for each search.
     */
    private DrivingRoutePlanOption mDrivingRoutePlanOption;

    // 当前订单箭头标志（起点、经过、终点）
    private LatLng orderStartPoi;
    private LatLng orderEndPoi;
    /**
     * Route the car moves along, with points added between the fetched ones. moveLooper overwrites
     * index 0 with the car's drawn position and drops the head as segments are passed, so the
     * polyline starts at the car.
     */
    private List<LatLng> points;
    private LatLng orderMotormanLatLng;
    /**
     * Created by drawCarPositionInfoWindowView; motormanMoveRoute and
     * updateCarPositionInfoWindowView use it, so a status case that draws the car must have run
     * first.
     */
    private Marker mMoveMarker;
    /**
     * One bitmap shared by every car marker; release recycles it.
     */
    private final BitmapDescriptor mBitmapCar = BitmapDescriptorFactory
            .fromResource(com.privirix.passenger.R.drawable.car_icon);

    //气泡layout
    private TextView carCodeText;
    private TextView distanceTimeText;

    /**
     * Built on the same map in the constructor and used for the route line and start or
     * destination marks.
     */
    private DrawMapMark drawMapMark;
    /**
     * Replaced by initBubble on every order update and every accepted driver move; the info window
     * only shows a bitmap rendered from it.
     */
    private View bubbleView;
    /**
     * Bound to the main looper, so overlay and text changes posted from the route worker or the
     * animating thread run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Seconds bestView waits before fitting the map to the route again.
     */
    private Integer delaySec =5;


    /**
     * Returns early if any argument is null, leaving the search, handler and map fields unset.
     */
    public SynchronizationDisplayManager(Activity activity, BaiduMap mBaiduMap,
                                         MapManager mMapManager) {
        if (mBaiduMap == null || activity == null || mMapManager == null) {
            return;
        }
        this.activity = activity;
        this.mBaiduMap = mBaiduMap;
        this.mMapManager = mMapManager;
        this.drawMapMark = new DrawMapMark(mBaiduMap);
        this.mHandler = new Handler(this.activity.getMainLooper());
        this.mSearch = RoutePlanSearch.newInstance();
        // Registered before any search, so every driving result reaches onGetDrivingRouteResult.
        this.mSearch.setOnGetRoutePlanResultListener(this);
        // Distance-first driving policy; the traffic policy is added later in searchRoutePlan.
        this.mDrivingRoutePlanOption = new DrivingRoutePlanOption().policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
    }


    /**
     * 更新订单状态
     */
    public synchronized Integer updateOrderState( Order order) throws ExecutionException, InterruptedException {
        // A null order changes no state and returns ORDER_ERROR.
        if (order == null) return ErrorStatusEnum.ORDER_ERROR.getValue();
        System.out.println("当前订单状态:"+ OrderStatusEnum.fromValue(order.getStatus()).getName());
        // All three points are set before getRouteLatLng, because its fallback search starts at
        // orderMotormanLatLng and ends at orderEndPoi.
        this.orderStartPoi=new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue());
        this.orderEndPoi=new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue());
        this.orderMotormanLatLng=new LatLng(order.getLatitude().doubleValue(), order.getLongitude().doubleValue());

        // 异步获取路线
        Future<List<LatLng>> routeFuture =getRouteLatLng(order.getOrderId());
        // routeFuture.get() blocks this thread until the route request finishes, so the body runs
        // once even when the request is already done. A null or empty route returns ROUTE_ERROR.
        do {
            System.out.println("我在获取路线!");
            if((routeFuture.get()==null) || !(routeFuture.get().size()>0)) return ErrorStatusEnum.ROUTE_ERROR.getValue();

            // A one-point route adds no points and yields an empty list, so the size check below
            // keeps the fetched list instead.
            this.points =insertLatLng(routeFuture.get());
            if(!(points.size()>1)) {
                this.points=routeFuture.get();
            }
        } while (!routeFuture.isDone());
        System.out.println("获取路线完成!");
        // This local shadows the field: it is the route's last point and marks the pickup and trip
        // cases, while LAUNCH_FUND uses the order's own arrival point.
        LatLng orderEndPoi = this.points.get(this.points.size() - 1);

        // Clearing removes every overlay, including the old marker and polyline, and resetting
        // moveStartLatLng makes the next animation start from the new route.
        mBaiduMap.clear();
        moveStartLatLng = null;

        // 气泡动态点
        initBubble(order.getOrderCarCode());

        // Statuses without a case leave the map cleared with no car drawn, yet still return
        // SUCCESS.
        switch (OrderStatusEnum.fromValue(order.getStatus())){
            case SUBMITTED:
            case DEPART_SUBSCRIBE_PLACE:
                // The polyline is kept because moveLooper rewrites its points as the car moves.
                this.mPolyline = this.drawMapMark.drawRouteLine(this.points);
                this.drawMapMark.drawStartingMark(orderEndPoi);
                // The car starts at the first route point, with its heading taken from the first
                // two points.
                drawCarPositionInfoWindowView(bubbleView, this.points.get(0));

                // 开启全局同频
                NettyManage.openSimultaneousNetty(this.activity, order.getOrderCode());
                break;
            case ARRIVE_DEPARTURE:
                if (this.mPolyline != null) {
                    this.mPolyline.remove();
                }
                this.drawMapMark.drawStartingMark(orderEndPoi);
                // The text is set before the bubble is drawn, because the info window renders the
                // view into a bitmap when it is created.
                distanceTimeText.setText(this.activity.getString(R.string.arrived_at_boarding_point));
                distanceTimeText.setVisibility(View.VISIBLE);
                // At the boarding point the car is shown at the order's departure coordinates, not
                // on the route.
                drawCarPositionInfoWindowView(bubbleView, this.orderStartPoi);
                break;
            // During the trip the passenger's fixes are sent over the passenger-location channel
            // opened here.
            case ON_THE_GO:
                // 开启乘客位置上传Netty
                NettyManage.openPassengerLocationNetty(this.activity, order.getOrderCode());
                // 上传乘客位置信息(经纬度)
                uploadOrderPassengerLocation(order);

                // 隐式定位
                mBaiduMap.setMyLocationEnabled(false);
                // The route is drawn again on the cleared map and its polyline replaces the one
                // kept earlier.
                this.mPolyline = this.drawMapMark.drawRouteLine(this.points);
                this.drawMapMark.drawDestinationMark(orderEndPoi);
                drawCarPositionInfoWindowView(bubbleView, this.points.get(0));
                break;
            // On arrival both Netty channels opened by the earlier cases are closed for this order
            // code.
            case ON_ARRIVAL:
                mBaiduMap.setMyLocationEnabled(false);
                // 终点图标
                this.drawMapMark.drawDestinationMark(orderEndPoi);
                // 到达目的地
                distanceTimeText.setText(this.activity.getString(R.string.arrived_at_destination));
                distanceTimeText.setVisibility(View.VISIBLE);
                this.drawCarPositionInfoWindowView(bubbleView, orderEndPoi);
                NettyManage.closePassengerLocationNetty(order.getOrderCode());
                NettyManage.closeSimultaneousNetty(order.getOrderCode());
                break;
            // Uses the order's arrival coordinates for both the mark and the car.
            case LAUNCH_FUND:{
                // 终点图标
                this.drawMapMark.drawDestinationMark(this.orderEndPoi);
                // 到达等待付款
                distanceTimeText.setText(this.activity.getString(R.string.wait_pay));
                distanceTimeText.setVisibility(View.VISIBLE);
                this.drawCarPositionInfoWindowView(bubbleView, this.orderEndPoi);
            }
        }
        return ErrorStatusEnum.SUCCESS.getValue();
    }

    /**
     * 气泡Layout布局初始化
     * @MethodName: initBubble
     * @Params: [carCodeTextStr]
     **/
    private void initBubble(String carCodeTextStr) {
        // Inflates a new, unattached view each call, so the text is reset and distanceTimeText
        // stays hidden until a status case or updateCarPositionInfoWindowView shows it.
        this.bubbleView = this.activity.getLayoutInflater().inflate(R.layout.bubble_travel, null);
        this.carCodeText = this.bubbleView.findViewById(R.id.car_code_text);
        this.carCodeText.setText(carCodeTextStr);
        this.distanceTimeText = this.bubbleView.findViewById(R.id.distance_time_text);
        this.distanceTimeText.setVisibility(View.GONE);
    }


    /**
     * 上传乘客实时位置信息(经纬度)
     * @param order 当前订单
     */
    private void uploadOrderPassengerLocation(Order order) {
        // The same key finds the channel holder, goes into each payload and removes the holder
        // when its channel closes.
        final String nettyKey = OrderNettyTypeEnum.ORDER_PASSENGER_LOCATION.getValue(order.getOrderCode());
        // Replaces the map manager's callback; only sendLatLngCallBack acts, the other two are
        // empty.
        this.mMapManager.setPoiInfoCallBack(new IPoiInfoCallBack() {
            @Override
            public void startLatLngCallBack(LatLng latLng) {
            }
            @Override
            public void sendLatLngCallBack(LatLng latLng) {
                // The holder is looked up when the fix arrives, before the send is posted to the
                // main looper.
                NettyChannelHolder nettyChannelHolder = NettyHolder.get(nettyKey);
                mHandler.post(() -> {
                    // Without a holder this fix is not sent; the passenger channel is reopened so
                    // later fixes can go out.
                    if (nettyChannelHolder != null) {
                        // 发送数据
                        OrderUploadBo orderUploadBo = new OrderUploadBo(order.getOrderId(),
                                new BigDecimal(latLng.longitude), new BigDecimal(latLng.latitude));
                        orderUploadBo.setNettyKey(nettyKey);
                        NettyData nettyData = new NettyData();
                        nettyData.setMessageType(NettyMessageTypeEnum.ORDER_PASSENGER_TRAVEL_LOCATION.getValue());
                        nettyData.setContent(GsonUtil.toJsonStr(orderUploadBo));
                        // A position becomes an OrderUploadBo with longitude before latitude,
                        // serialized as JSON and sent as a passenger-travel-location message.
                        boolean isSend = NettyUtils.send(nettyChannelHolder.getChannel(), nettyData);
                        if (!isSend) {
                            // A failed send does not close the channel; once it closes, the holder
                            // is removed, so the next fix finds none and reopens the channel.
                            nettyChannelHolder.getChannel().closeFuture().addListener(future -> {
                                // 如果出现通道被关闭，要移除Holder保持
                                Log.e("Passenger Location Netty", "乘客定位上传失败!");
                                NettyHolder.remove(nettyKey);
                            });
                        }
                    }else {
                        // 重新开启Netty
                        NettyManage.openPassengerLocationNetty(SynchronizationDisplayManager.this.activity, order.getOrderCode());
                    }
                });
            }

            @Override
            public void poiListCallBack(List<PoiInfo> pois, int total) {
            }
        });
        // turned on once the callback is in place: fixes arrive on the main looper meanwhile
        this.mMapManager.isContinueLoc = true;
    }

    /**
     * 异步从后台获取路线
     * @param orderId 订单ID
     * @return 路线经纬度列表的Future
     */
    private Future<List<LatLng>> getRouteLatLng(Long orderId){
        // Runs on the cached pool; updateOrderState blocks on the Future, so this thread carries
        // the network call and any wait for the search.
        return ThreadPoolUnit.getCachedThreadPool().submit(()->{
            List<LatLng> latLngList = new ArrayList<>();
            // Synchronous request with the token header for this order's navigation route.
            JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(
                    this.activity,"/passengerClient/order/client/getOrderNaviRoute/"+ orderId, ApiUtils.setTokenHeader(this.activity),true));
            // An unsuccessful response returns the empty list, which updateOrderState reports as
            // ROUTE_ERROR.
            if (jsonResult.isSuccess()){
                // 从后台获取的路线为空，调用百度接口搜索驾驶路线
                if (ObjectUtil.isEmpty(jsonResult.getDataJson()) || jsonResult.getDataJson()==null || jsonResult.getDataJson().equals("null")){
                    System.out.println("未获取到司机路线!");
                    DialogUtil.showError(activity.getString(R.string.no_get_driver_line));
                    // searchRoutePlan clears mDrivingRouteLine and starts an asynchronous search.
                    // The line is read once onGetDrivingRouteResult has run, or release dropped it.
                    searchRoutePlan();
                    // Reads the field after searchRoutePlan replaced it, so this waits on the new
                    // latch with count one, not on the initial latch with count zero, which would
                    // return at once.
                    this.routeLatch.await();
                    // Null when the search failed, was ambiguous or found no steps.
                    return getDrivingRouteLatLngList();
                }else {
                    // Turns the latLogs of the parsed OrderNaviBo, through their string form, into
                    // a LatLng list.
                    latLngList = GsonUtil.jsonStrToBeanList(GsonUtil.<OrderNaviBo>jsonToBean(jsonResult.getDataJson(), OrderNaviBo.class).getLatLogs().toString(), LatLng.class);
                }
            }
            return latLngList;
        });
    }

    /**
     * @Description 描述:搜索驾车路线
     * @MethodName: searchRoutePlan
     * @Params: []
     * @Return
     **/
    public void searchRoutePlan(){
        // Clearing first keeps a failed search from returning the route of an earlier one.
        this.mDrivingRouteLine=null;
        // A new latch for each search; the result callback or release counts it down once.
        this.routeLatch = new CountDownLatch(1);
        // Searches from the driver's position to the order's arrival point.
        PlanNode stNode = PlanNode.withLocation(this.orderMotormanLatLng);
        PlanNode enNode = PlanNode.withLocation(this.orderEndPoi);
        this.mDrivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        // Asynchronous; the result arrives in onGetDrivingRouteResult.
        this.mSearch.drivingSearch(this.mDrivingRoutePlanOption.from(stNode).to(enNode));
    }

    /**
     * 绘制车辆气泡
     * @MethodName: drawCarPositionInfoWindowView
     * @Params: [bubbleView, latLng]
     * @Return void
     **/
    public void drawCarPositionInfoWindowView(View bubbleView, LatLng latLng){
        // The bubble is rendered to a bitmap and placed 80 pixels above the position (y offset
        // -80), with no click listener.
        InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(bubbleView), latLng, -80, null);
        //创建Marker
        MarkerOptions options = new MarkerOptions()
                .flat(false)
                .anchor(0.5f, 0.5f)
                .icon(this.mBitmapCar)
                .perspective(false)
                .infoWindow(infoWindow)
                .position(latLng)
                .rotate((float) getAngle(0));
        // Each call adds a new overlay and keeps only the latest marker for later moves.
        this.mMoveMarker = (Marker) this.mBaiduMap.addOverlay(options);
    }

    /**
     * @Description 描述: 更新行程气泡动态点数据
     * @MethodName: updateCarPositionInfoWindowView
     * @Params: [remainDistance, remainTime, status]
     * @Return void
     **/
    public void updateCarPositionInfoWindowView(Integer remainDistance,Integer remainTime,Integer status){
        // Both values must be non-null to show the text; otherwise the line is hidden but the
        // bubble is still rendered again.
        if(ObjectUtil.isNotEmpty(remainDistance) && ObjectUtil.isNotEmpty(remainTime)){
            // SUBMITTED uses the pickup wording; every other status uses the destination wording.
            String orderRemainMessage = status.equals(OrderStatusEnum.SUBMITTED.getValue())?
                    this.activity.getResources().getString(R.string.distance_time_str):
                    this.activity.getResources().getString(R.string.distance_time_end_str);
            // Over 1000 m becomes kilometres to two decimals, e.g. 2500 gives 2.5 公里; 1000 or less
            // stays in metres, e.g. 800 gives 800 米.
            String stringDistance = remainDistance>1000?NumberUtil.div((double) remainDistance,1000,2)+"</font>公里"
                    :remainDistance+"</font>米";
            // Seconds become minutes with a floor of one: 20 s is 0.33 and shows 1, 150 s is 2.5
            // and rounds to 3. The opening font tags are added here and the closing tags come with
            // the values.
            String distanceTimeContent= String.format(orderRemainMessage,"<font color=\"#59ADF8\">"+stringDistance,
                    "<font color=\"#59ADF8\">"+(NumberUtil.div((double)remainTime,60)<1?1L:Math.round(NumberUtil.div((double)remainTime,60)))+"</font>");

            this.distanceTimeText.setText(Html.fromHtml(distanceTimeContent,Html.FROM_HTML_MODE_LEGACY));
            this.distanceTimeText.setVisibility(View.VISIBLE);
        }else {
            this.distanceTimeText.setVisibility(View.GONE);
        }
        // Renders the changed bubble into the existing marker's info window again; without this
        // the text edits would not show.
        this.mMoveMarker.getInfoWindow().setBitmapDescriptor(BitmapDescriptorFactory.fromView(this.bubbleView));
    }

    /**
     * 更新司机位置
     * @param order 当前订单
     */
    public synchronized void motormanMoveRoute(Order order){
        // Also drives bestView, which may schedule a re-fit when the driver is off screen.
        LatLng latLng = new LatLng(order.getLatitude().doubleValue(), order.getLongitude().doubleValue());
        bestView(latLng);
        // 到达指定发车轨迹修正单独处理
        if(order.getStatus().equals(OrderStatusEnum.ARRIVE_DEPARTURE.getValue())){
            // While at the boarding point the route line is gone, so the marker jumps to the
            // driver without animation and faces away from the last route point. moveStartLatLng
            // is not updated here, so that first point stays the reference for the heading.
            if(null== moveStartLatLng) moveStartLatLng=this.points.get(this.points.size()-1);
            mMoveMarker.setPosition(latLng);
            mMoveMarker.setRotate((float) getAngle(this.moveStartLatLng,latLng));
            mMoveMarker.setPositionWithInfoWindow(latLng);
            return;
        }

        // 计算出司机当前位置离现有路线图上的最近点
        LatLng moveEndLatLng = SpatialRelationUtil.getNearestPointFromLine(this.points, latLng);
        System.out.println("司机当前位置:"+latLng);
        System.out.println("最近经纬度"+moveEndLatLng);
        // Stops when the driver's position cannot be snapped to the route.
        if(moveEndLatLng==null) return;


        // Filters jitter: a snapped point equal to, or less than one metre from, the last
        // animation end causes no redraw.
        if (moveStartLatLng != null) {
            if (CommonUtils.isLatlngEqual(moveStartLatLng,moveEndLatLng) || DistanceUtil.getDistance(this.moveStartLatLng,moveEndLatLng)<1 ){
                return;
            }
        }else{
            // The first update after updateOrderState animates from the route's start.
            moveStartLatLng =this.points.get(0);
        }

        // 更新行程气泡动态点数据
        initBubble(order.getOrderCarCode());
        // The new bubble is rendered into the existing marker rather than creating another marker.
        updateCarPositionInfoWindowView(order.getRemainDistance(),order.getRemainTime(),order.getStatus());
        moveLooper(moveEndLatLng); // 移动
    }


    /**
     * @Description 描述:沿路线向前移动小车的动画
     * @MethodName: moveLooper
     * @Params: [moveEndLatLng]
     * @Return void
     **/
    public synchronized void moveLooper(LatLng moveEndLatLng) {
        // Sleeps on the calling thread between steps and holds this object's lock throughout, so
        // other driver updates and updateOrderState wait for the animation. Called on the main
        // looper, the posted updates would only run after it ended.
        System.out.println("开始移动");
        System.out.println("距离："+DistanceUtil.getDistance(this.moveStartLatLng,moveEndLatLng));
        // 获取当前经纬度在轨迹的位置
        int endPosition = getNearPoiIndex(this.points, moveEndLatLng);
        // The nearest point itself is excluded: for endPosition 4 the segments are 0-1, 1-2 and
        // 2-3; for endPosition 0 or 1 nothing moves and moveStartLatLng keeps its value.
        List<LatLng> animateList = this.points.subList(0, endPosition);
        if (animateList.size() > 1) {
            // After each pair the route view drops its first element, so the index 0 written by
            // the posted updates follows the pair being animated.
            for (int i = 0; i < animateList.size() - 1; i++) {
                final LatLng startPoint = animateList.get(i);
                final LatLng endPoint = animateList.get(i + 1);
                mMoveMarker.setPosition(startPoint);
                // 移动
                mHandler.post(()->{
                    // Equal points have no direction, so the previous heading is kept.
                    if(!CommonUtils.isLatlngEqual(startPoint,endPoint)){
                        mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                    }
                });
                // Latitude per longitude, or Double.MAX_VALUE for a vertical segment; it decides
                // which of the three stepping branches runs.
                double slope = getSlope(startPoint, endPoint);
                //是上坡或者下坡
                boolean isYAdd = startPoint.latitude > endPoint.latitude ? true : false;
                //是往东还是往西
                boolean isXAdd = startPoint.longitude > endPoint.longitude ? true : false;
                //直线在y轴上的截距
                double intercept = getInterception(slope, startPoint);
                //计算每次在X轴上的方向偏移量
                double xMoveDistance = isXAdd ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
                //计算每次在Y轴上的方向偏移量
                double yMoveDistance = isYAdd ? getYMoveDistance(slope) : -1 * getYMoveDistance(slope);
                double tempY = startPoint.latitude;
                double xTemp = startPoint.longitude;
                // Steps while the current coordinate is still on the start side of the end on both
                // axes. For example, from (30.0, 120.0) to (30.00001, 120.00001) the slope is 1
                // and latitude grows by about 3.54e-6 per step: points at 0, 3.5e-6 and 7.1e-6,
                // then 1.06e-5 passes the end.
                while ((tempY > endPoint.latitude) == isYAdd && (xTemp > endPoint.longitude) == isXAdd) {
                    LatLng latLng;
                    // Vertical segment: longitude stays fixed and only latitude steps.
                    if (slope == Double.MAX_VALUE) {
                        //斜率不存在时，是一条x轴不变的直线时的处理
                        latLng = new LatLng(tempY, xTemp);
                        //每次y值按偏移量变化
                        tempY = tempY - yMoveDistance;
                    } else if (slope == 0) {
                        //平行于x轴时的处理，x轴先按偏移量变化再取点
                        latLng = new LatLng(tempY, xTemp -= xMoveDistance);
                    } else {
                        //y值等于直线斜率乘以xy和该直线在y轴的截距
                        latLng = new LatLng(tempY, (tempY - intercept) / slope);
                        //每次y值按偏移量变化
                        tempY = tempY - yMoveDistance;
                    }
                    // A computed (0,0) point is not drawn; the coordinate has already stepped, so
                    // the loop still advances.
                    if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                        continue;
                    }
                    // 移动
                    LatLng finalLatLng = latLng;
                    mHandler.post(()->{
                        mMoveMarker.setPosition(finalLatLng);
                        // Writing index 0 makes the polyline start at the car, hiding the part
                        // already driven.
                        this.points.set(0, finalLatLng);
                        mPolyline.setPoints(this.points);
                        mMoveMarker.setPositionWithInfoWindow(finalLatLng);
                    });
                    try {
                        // With 30 ms per step, the example above takes about 90 ms.
                        Thread.sleep(TIME_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 走过的路线删除
                this.points = this.points.subList(1, this.points.size());
            }
            // Later updates are filtered and animated from this snapped end point.
            moveStartLatLng = moveEndLatLng;
        }
    }


    /**
     * 司机位置不在可视范围内时, 延迟一段时间后重新聚焦一次路线
     *
     * @param latLng 司机位置的经纬度
     */
    public void bestView(LatLng latLng) {
        // The part of the map now on screen; a driver inside it triggers nothing.
        LatLngBounds bounds = this.mBaiduMap.getMapStatus().bound;
        if(!bounds.contains(latLng)){
            if(keepCentre){
                keepCentre = false;
                // Fits to the points list as it is when the delay ends, i.e. the remaining route,
                // with bottom padding 50, then allows the next re-fit.
                mHandler.postDelayed(()->{
                    setBounds(this.points, 50);
                    keepCentre = true;
                }, delaySec * 1000);
            }
        }
    }

    /**
     * @Description 描述:获取最近的点
     * @MethodName: getNearPoiIndex
     * @Params: [points, moveEndLatLng]
     * @Return int
     **/
    private int getNearPoiIndex(List<LatLng> points, LatLng moveEndLatLng) {
        // Straight-line distance in metres from the snapped point to every route point.
        List<Double> distanceList = new ArrayList<>();
        points.forEach(latLng -> {
            Double distance = DistanceUtil.getDistance(moveEndLatLng, latLng);
            distanceList.add(distance);
        });
        // Ties resolve to the earliest index; an empty list makes Collections.min throw
        // NoSuchElementException.
        int minLatlngEndIndex = distanceList.indexOf(Collections.min(distanceList));
        System.out.println("最近经纬度下标:"+minLatlngEndIndex);
        return minLatlngEndIndex;
    }

    private double getInterception(double slope, LatLng point1) {
        // Intercept b of lat = slope * lng + b; for a slope of 2 through (lat 10, lng 3) it is 4.
        return point1.latitude - slope * point1.longitude;
    }

    /**
     * 计算每次小车在X轴上偏移的长度
     *
     * @param slope
     * @return
     */
    private double getXMoveDistance(double slope) {
        // Vertical or horizontal segments take the full step on their one moving axis.
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        // Equals DISTANCE / sqrt(1 + slope²), the longitude part of a step of length DISTANCE; for
        // slope 1 that is about 3.54e-6.
        return Math.abs((DISTANCE / slope) / Math.sqrt(1 + 1 / (slope * slope)));
    }

    /**
     * 计算每次小车在Y轴上偏移的长度
     *
     * @param slope
     * @return
     */
    private double getYMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        // Latitude part of the same step, DISTANCE * |slope| / sqrt(1 + slope²); with the
        // longitude part it forms a step of length DISTANCE.
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }


    /**
     * 根据两点算取图标转的角度
     *
     * @param position the position
     * @return the angle
     */
    private double getAngle(int position) {
        // Needs a point after position; otherwise -1 is returned and used as the rotation.
        if ((position + 1) >= this.points.size()) {
            return -1;
        }
        LatLng startPoint = this.points.get(position);
        LatLng endPoint = this.points.get(position + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Heading in degrees for the marker: north 0, south 180, east -90, west 90.
     */
    private double getAngle(LatLng startPoint, LatLng endPoint) {
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        if (slope == 0) {
            if (endPoint.longitude > startPoint.longitude) {
                return -90;
            } else {
                return 90;
            }
        }
        float deltAngle = 0;
        // atan only covers -90 to 90 degrees, so 180 is added when the latitude change and the
        // slope have opposite signs. For example, moving to lat -1, lng -1 gives 45 + 180 - 90 =
        // 135, while moving to lat 1, lng 1 gives -45.
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * 计算两点之间直线的斜率
     *
     * @param startPoint 直线起点
     * @param endPoint   直线终点
     * @return 该直线的斜率
     */
    private double getSlope(LatLng startPoint, LatLng endPoint) {
        // Equal longitudes, including two identical points, return the Double.MAX_VALUE sentinel
        // instead of dividing by zero.
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude);
    }



    /**
     * 释放资源
     */
    public void release() {
        // Once destroyed, the search makes no further callbacks, which is why the latch is counted
        // down next.
        if (this.mSearch != null) {
            this.mSearch.destroy();
        }
        // 释放后检索不再回调, 不让等待路线的线程一直挂起
        this.routeLatch.countDown();
        // Car markers drawn after this would use the recycled bitmap.
        if (this.mBitmapCar != null) {
            this.mBitmapCar.recycle();
        }
    }

    public void updateDisplayOptions(){

    }


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Every exit counts the latch down so the waiting route worker resumes; on ambiguity or no
        // result mDrivingRouteLine stays null.
        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
            //result.getSuggestAddrInfo()
            Toast.makeText(this.activity, "起终点或途经点地址有岐义,通过 result.getSuggestAddrInfo()接口获取建议查询信息", Toast.LENGTH_SHORT).show();
            this.routeLatch.countDown();
            return;
        }
        if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this.activity, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            this.routeLatch.countDown();
            return;
        }
        // Other error codes skip this block and only open the latch, again leaving the line null.
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (drivingRouteResult.getRouteLines().size() >= 1) {        // 取第一条路线
                // Only the first route line is used.
                this.mDrivingRouteLine=drivingRouteResult.getRouteLines().get(0);
                if(this.mDrivingRouteLine ==null){
                    System.out.println("获取路线失败!");
                }
            } else {
                Log.d("route result", "结果数<0");
            }
        }
        this.routeLatch.countDown();
    }

    public List<LatLng> getDrivingRouteLatLngList(){
        // 获取节点数据
        List<DrivingRouteLine.DrivingStep> steps;
        // Returns null when no route was found or it has no steps, which updateOrderState reports
        // as ROUTE_ERROR.
        if(null!=this.mDrivingRouteLine && null!=this.mDrivingRouteLine.getAllStep() &&this.mDrivingRouteLine.getAllStep().size()>0){
            // Each step's waypoints, in order.
            steps=this.mDrivingRouteLine.getAllStep();
        }else{
            return null;
        }

        // 开始添加路线
        List<LatLng> latLngList=new ArrayList<>();
        final int stepsNum=steps.size();
        for (int i = 0; i < stepsNum; i++) {
            // Each step's last waypoint is dropped except in the final step: steps [A,B], [B,C],
            // [C,D] give A, B, C, D.
            if (i==stepsNum-1){
                latLngList.addAll(steps.get(i).getWayPoints());
            }else {
                //去掉最后节点
                latLngList.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
            }
        }
        return latLngList;
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }


    /**经纬度插点优化**/
    /**
     * 在相邻两点之间按距离插点, 使轨迹平滑过渡
     **/
    public List<LatLng> insertLatLng(List<LatLng> latLngs) {
        // An empty or one-point input gives an empty list. Each pair adds its start, its samples
        // and its end, so an inner vertex appears twice: as one segment's end and the next
        // segment's start.
        List<LatLng> insertLatLng = new ArrayList<>();
        for (int i = 0; i < latLngs.size() - 1; i++) {
            LatLng latLng = latLngs.get(i);
            insertLatLng.addAll(splitLatLng(latLng, latLngs.get(i + 1)));
        }
        return insertLatLng;
    }


    /**
     * 将两个坐标点之间，进行插点
     * A--------------------------------------------B ---->
     * 点与点之间, 两点加中间的点, 存入List中
     *
     * @param startLatlng
     * @param endLatlng
     * @return
     */
    private List<LatLng> splitLatLng(LatLng startLatlng, LatLng endLatlng) {

        double lat1 = startLatlng.latitude;
        double lng1 = startLatlng.longitude;
        double lat2 = endLatlng.latitude;
        double lng2 = endLatlng.longitude;

        // 计算两个点之间的距离
        LatLng fromLatLng = new LatLng(lat1, lng1);
        LatLng toLatLng = new LatLng(lat2, lng2);
        // Distance in metres. Identical points give 0, the loop below is skipped and only the end
        // is returned, so the NaN per-metre rates are never used.
        double distance = DistanceUtil.getDistance(fromLatLng, toLatLng);
        //每米对应的纬度、经度变化量
        double latDistance = Math.abs(lat1 - lat2) / distance;
        double lonDistance = Math.abs(lng1 - lng2) / distance;
        //每次要插入的点的集合
        List<LatLng> latLngList = new ArrayList<>();
        // One sample every 10 m from the start: a 25 m segment yields samples at 0, 10 and 20 m,
        // plus the end.
        for (int i = 0; i < distance; i++) {
            // 每隔10米插入一个坐标点
            if (i % 10 == 0) {
                double lat = lat1;
                double lng = lng1;
                // Each axis moves toward the end on its own; an axis with equal values stays
                // fixed.
                if (lat1 < lat2) {
                    lat = lat1 + latDistance * i;
                } else {
                    if (lat1 > lat2) {
                        lat = lat1 - latDistance * i;
                    }
                }
                if (lng1 < lng2) {
                    lng = lng1 + lonDistance * i;
                } else {
                    if (lng1 > lng2) {
                        lng = lng1 - lonDistance * i;
                    }
                }
                LatLng latLng = new LatLng(lat, lng);
                latLngList.add(latLng);
            }
        }
        // The exact end is always appended, even when the last sample lies within a metre of it.
        latLngList.add(endLatlng);
        return latLngList;
    }



    public void setBounds(List<LatLng> points,int padding) {
        // Bounds of every given point; bestView passes the remaining route.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(points);
        MapStatusUpdate mMapStatusUpdate;
        mMapStatusUpdate = MapStatusUpdateFactory
                .newLatLngBounds(builder.build(), 120, 120, 120, padding);

        this.mBaiduMap.setMapStatus(mMapStatusUpdate);
        // The map's view padding at the bottom is set to the same value.
        this.mBaiduMap.setViewPadding(0, 0, 0, padding);
    }


}
