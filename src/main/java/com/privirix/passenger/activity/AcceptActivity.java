/*
 * Shows a passenger's accepted ride order on a Baidu map and keeps the screen in step with the
 * driver until the trip ends. The order arrives as JSON in the launching intent; onCreate parses
 * it, fills the title, tips and driver panel, and waits for the map to load before either planning
 * a driving route or, for a reservation that has not yet set off, just marking pickup and
 * drop-off. Route searches are asynchronous: searchButtonProcess issues one and
 * onGetDrivingRouteResult draws the polyline, endpoint markers and a car marker. Status changes
 * arrive through Handlers registered with NettyHandleHolder or through RabbitMQ consumer threads
 * that post UI work to mHandler. Pickup flips acceptPassenger so the next search targets the
 * drop-off, while cancellation and completion open another activity and finish this one.
 */
package com.privirix.passenger.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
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
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.overlayutil.DrivingRouteOverlay;
import com.privirix.passenger.service.IPoiInfoCallBack;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.RabbitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the route-plan listener only to receive driving results. mStartPoint, points and the
 * AtomicBoolean flags are written both on the UI thread and on RabbitMQ consumer threads.
 */
public class AcceptActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    /**
     * 起始点
     */
    private LatLng mStartPoint = null;
    /**
     * 结束点
     */
    private LatLng endLatLng = null;
    /**
     * 百度地图
     */
    private BaiduMap mBaiduMap;
    /**
     * 当前路由
     */
    private RouteLine mRouteLine = null;
    /**
     * 当前线路
     */
    private DrivingRouteLine mDrivingRouteLine = null;
    /**
     * 当前路由数据结果
     */
    private DrivingRouteResult routeResult = null;
    /**
     * 路由搜索客户端
     */
    private RoutePlanSearch mSearch = null;
    /**
     * 路径规划配置
     */
    private DrivingRoutePlanOption mDrivingRoutePlanOption;
    /**
     * 不变的终点标志
     */
    private Overlay icon;
    /**
     * Marker at the route's final point, drawn by drawStartEnd with a start-node or end-node image
     * depending on the order stage; icon is placed at the same point, one zIndex above it.
     */
    private Overlay node;
    /**
     * 小车图标
     */
    private final BitmapDescriptor mBitmapCar = BitmapDescriptorFactory.fromResource(R.drawable.car_icon);
    /**
     * 小车标志
     */
    private Marker mMoveMarker;
    /**
     * 公共地图管理
     */
    private MapManager mapManager;
    /**
     * 地图
     */
    private MapView mMapView;
    /**
     * 线路数组
     */
    private List<LatLng> points;
    /**
     * 画线
     */
    private Polyline mPolyline;
    /**
     * 间隔距离
     * */
    private static final double DISTANCE = 0.000005;
    /**
     * 间隔时间
     * */
    private static final int TIME_INTERVAL = 30;
    /**
     * 是否接到乘客
     */
    private final AtomicBoolean acceptPassenger = new AtomicBoolean(false);
    /**
     * 是否停止上传位置信息
     */
    private final AtomicBoolean upload = new AtomicBoolean(false);
    /**
     * rabbitmq公共config类
     */
    RabbitUtils motoristLocationRabbitUtils = null;
    /**
     * 吐司
     * */
    private TextView acceptTips;
    /**
     * Headline shown above acceptTips; its text is swapped as the order moves from accepted to
     * arrived to departed.
     */
    private TextView acceptTitle;
    /**
     * 预约时间
     * */
    private TextView acceptBookingTime;
    /**
     * 订单
     * */
    private Order order;
    /**
     * 多线程
     * */
    private Handler mHandler;
    /**
     * 是否是订单被接受显示
     */
    private boolean show = true;

    /**
     * initMapView must run first because it parses the order extra that loadBottomFragment reads,
     * and it creates mBaiduMap and mapManager that the later steps use. Route drawing is deferred
     * to mapLoadedCallback, so overlays are only added once the map reports it has loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept);
        // 初始化整个地图
        initMapView();
        // 加载底部控制fragment
        loadBottomFragment();
        // 主功能板块
        functionMenu();
        // 安全中心板块
        securityCenter();
        // 地图加载完成后绘制图层
        mapLoadedCallback();
    }

    /**
     * 初始化整个地图
     */
    private void initMapView() {
        // The whole screen depends on this parsed order; if the intent carries no extras bundle,
        // getExtras() returns null and this line throws before any view is set up.
        order = GsonUtil.jsonToBean(getIntent().getExtras().getString("order"), Order.class);
        // 预约
        if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
            // show starts as true, and only a reservation in one of these three statuses can
            // change it; it stays true just for DEPART_SUBSCRIBE_PLACE. Example: a reservation in
            // AWAIT gets show = false, so mapLoadedCallback later calls bookingMapShow instead of
            // searching a route.
            if (order.getStatus().equals(OrderStatusEnum.AWAIT.getValue()) ||
                    order.getStatus().equals(OrderStatusEnum.SUBMITTED.getValue()) ||
                    order.getStatus().equals(OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue())) {
                // 只有前往预约上车点时显示路线
                show = order.getStatus().equals(OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue());
            }
        }
        // 获取baidumap
        mMapView = findViewById(R.id.waiting_accept_mapview);
        mBaiduMap = mMapView.getMap();
        // 百度地图公共类初始化
        mapManager = new MapManager(this, mBaiduMap, mMapView);
        mapManager.isFirstLoc = true;
        mapManager.initMapView();
        // 多线程
        mHandler = mapManager.getHandler();
        // 初始化驾车线路规划模块并添加监听器
        mSearch = RoutePlanSearch.newInstance();
        // Every drivingSearch issued through mSearch reports back to onGetDrivingRouteResult on
        // this activity.
        mSearch.setOnGetRoutePlanResultListener(this);
        // One option object is reused for every search; searchButtonProcess only sets the traffic
        // policy and the from/to nodes, so the distance-first policy chosen below persists across
        // searches.
        mDrivingRoutePlanOption = new DrivingRoutePlanOption();
        // 距离优先
        mDrivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
        // 底部滑栏
        mapManager.bottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return));
        // 定位按钮
        mapManager.onClickListener(findViewById(R.id.accept_location));
        // 安全中心
        mapManager.setIcon(R.id.security_relativeLayout);
        // 默认坐标
        mapManager.setIcon(R.id.location_icon_btn);
    }

    /**
     * Registers handlers for all five order events under keys ending in the order code. Used for
     * the static reservation view, so it adds the two reservation-only events, the driver heading
     * to the booked pickup and the driver cancelling, on top of the three real-time ones.
     */
    private void initHandle() {
        // 前往预约上车点
        NettyHandleHolder.set("ORDER_STATUS_SUBSCRIBE_ARRIVE_START_LOCATION:PASSENGER:" + order.getOrderCode(), departStartLocationHandler);
        // 已被司机取消
        NettyHandleHolder.set("ORDER_STATUS_SUBSCRIBE_CANCEL:PASSENGER:" + order.getOrderCode(), subscribeCancelHandler);
        // 司机到达上车点
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_START_LOCATION:PASSENGER:" + order.getOrderCode(), arriveStartLocationHandler);
        // 接到乘客
        NettyHandleHolder.set("ORDER_STATUS_RECEIVE_PASSENGER:PASSENGER:" + order.getOrderCode(), receivePassengerHandler);
        // 订单完成
        NettyHandleHolder.set("ORDER_STATUS_COMPLETED:PASSENGER:" + order.getOrderCode(), orderCompleteHandler);
    }

    /**
     * Same three keys and handlers as the tail of initHandle, without the two reservation-only
     * events; used when the live route is shown from the start.
     */
    private void initRealTimeHandle() {
        // 司机到达上车点
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_START_LOCATION:PASSENGER:" + order.getOrderCode(), arriveStartLocationHandler);
        // 接到乘客
        NettyHandleHolder.set("ORDER_STATUS_RECEIVE_PASSENGER:PASSENGER:" + order.getOrderCode(), receivePassengerHandler);
        // 订单完成
        NettyHandleHolder.set("ORDER_STATUS_COMPLETED:PASSENGER:" + order.getOrderCode(), orderCompleteHandler);
    }

    /**
     * 加载底部控制fragment
     */
    private void loadBottomFragment() {
        // 页面返回
        super.returnMainPage(findViewById(R.id.accept_return));
        // 吐司
        acceptTips = findViewById(R.id.accept_tips);
        // 标题
        acceptTitle = findViewById(R.id.acceptTitle);
        // 预约时间
        acceptBookingTime = findViewById(R.id.accept_booking_time);

        // Picks title and tip text from the status: departed or arriving shows the trip tip,
        // arrived at pickup names the pickup in green, otherwise a reservation shows booking copy
        // with its time and a real-time order shows an arrival tip. Example: a reservation in
        // DEPART_SUBSCRIBE_PLACE takes the first inner branch and makes acceptBookingTime visible.
        if (order.getStatus().equals(OrderStatusDescEnum.ON_THE_GO.getValue()) || order.getStatus().equals(OrderStatusDescEnum.ON_ARRIVAL.getValue())) {
            // 出发标题
            acceptTitle.setText(getResources().getString(R.string.departTitle));
            // 出发吐司
            String departTips = getResources().getString(R.string.departTips);
            acceptTips.setText(departTips);
        } else if (order.getStatus().equals(OrderStatusDescEnum.ARRIVE_DEPARTURE.getValue())) {
            acceptTitle.setText(getResources().getString(R.string.arriveTitle));
            // 到达上车点提示
            String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
            String arriveTips = String.format(getResources().getString(R.string.arriveTips), destinations);
            // Html.fromHtml renders the font tag, so the pickup name appears in green inside the
            // formatted tip.
            acceptTips.setText(Html.fromHtml(arriveTips, Html.FROM_HTML_MODE_LEGACY));
        } else {
            if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                // 预约-司机前往预约上车点
                if (order.getStatus().equals(OrderStatusDescEnum.DEPART_SUBSCRIBE_PLACE.getValue())) {
                    // 吐司标题
                    acceptTitle.setText(getResources().getString(R.string.accept_come_booking_title));
                    // 逐步前往上车点
                    String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                    String firstBookingTips = String.format(getResources().getString(R.string.accept_come_booking_tips), destinations);
                    // 吐司
                    acceptTips.setText(Html.fromHtml(firstBookingTips, Html.FROM_HTML_MODE_LEGACY));
                    // 预约时间
                    String bookingDate = String.format(getResources().getString(R.string.booking_time_text), DateUtil.format(order.getOrderReservationDate(), "MM月dd日 HH:mm"));
                    acceptBookingTime.setText(bookingDate);
                    // 显示
                    acceptBookingTime.setVisibility(View.VISIBLE);
                } else {
                    // 吐司标题
                    acceptTitle.setText(getResources().getString(R.string.accept_booking_title));
                    // 逐步前往上车点
                    String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                    String bookingTips = String.format(getResources().getString(R.string.accept_booking_tips), destinations);
                    // 吐司
                    acceptTips.setText(Html.fromHtml(bookingTips, Html.FROM_HTML_MODE_LEGACY));
                    // 预约时间
                    String bookingDate = String.format(getResources().getString(R.string.booking_time_text), DateUtil.format(order.getOrderReservationDate(), "MM月dd日 HH:mm"));
                    acceptBookingTime.setText(bookingDate);
                    // 显示
                    acceptBookingTime.setVisibility(View.VISIBLE);
                }
            } else {
                // 吐司标题
                acceptTitle.setText(getResources().getString(R.string.acceptTitle));
                // 预计到达时间
                String minute = "前5分钟";
                // 逐步前往上车点
                String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                // The acceptTips resource takes two placeholders, filled in order with the green
                // pickup name and the fixed minute text above.
                String arrivalTips = String.format(getResources().getString(R.string.acceptTips), destinations, minute);
                acceptTips.setText(Html.fromHtml(arrivalTips, Html.FROM_HTML_MODE_LEGACY));
            }
        }
        // 车牌号
        TextView plate = findViewById(R.id.licence_plate);
        plate.setText(order.getOrderCarCode());
        // 司机名称
        TextView driverName = findViewById(R.id.driver_name);
        // The driver panel shows the plate code and the driver's surname followed by a fixed
        // suffix string resource.
        driverName.setText(order.getOrderDriverSurname() + getString(R.string.master_worker));
    }

    /**
     * 主功能板块
     */
    private void functionMenu() {
        // The police button and the security button in securityCenter open the same SafeCenter
        // fragment inside accept_frame, each time as a new instance.
        TextView callThePolice = findViewById(R.id.call_the_police);
        callThePolice.setOnClickListener(v -> {
            super.replaceFragment(new SafeCenter(), R.id.accept_frame);
        });
    }

    /**
     * 安全中心板块
     */
    private void securityCenter() {
        ImageButton security = findViewById(R.id.accept_security_btn);
        security.setOnClickListener(v -> {
            super.replaceFragment(new SafeCenter(), R.id.accept_frame);
        });

    }

    /**
     * 根据点在线段上的顺序,拿到运动的方向
     *
     * @param positionX 点的位置
     * @return 运动的方向（取值范围[-180,180] ）
     */
    private double getAngle(int positionX) {
        // Heading for the car at route index positionX, measured from that point toward the next
        // one. Returns -1 when positionX is the last index or beyond, because no next point
        // exists; onGetDrivingRouteResult passes 0, so a one-point route rotates the marker by -1.
        if ((positionX + 1) >= mPolyline.getPoints().size()) {
            return -1;
        }
        //两点确定一条直线
        return getAngle(mPolyline.getPoints().get(positionX), mPolyline.getPoints().get(positionX + 1));
    }

    /**
     * 根据两点算取图标转的角度
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Turns a segment into a rotation in degrees where due north is 0, south 180, east -90 and
        // west 90. Other slopes take atan (range -90 to 90) minus 90, plus 180 when the latitude
        // change and the slope have opposite signs. Example: (0,0) to (1,1) has slope 1, giving 45
        // - 90 = -45; (0,0) to (-1,-1) gives 45 + 180 - 90 = 135.
        double slope = getSlope(fromPoint, toPoint);
        // Double.MAX_VALUE is getSlope's marker for equal longitudes, so the move is purely north
        // or south.
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        // A zero slope means equal latitudes, so the move is purely east or west.
        if (slope == 0) {
            if (toPoint.longitude > fromPoint.longitude) {
                return -90;
            } else {
                return 90;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * 算取斜率
     *
     * @param fromPoint 起点
     * @param toPoint   下一点
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Slope is latitude change per longitude change. Equal longitudes return Double.MAX_VALUE
        // instead of dividing by zero, and callers test for that exact value. Example: (lat 1, lng
        // 1) to (lat 3, lng 2) gives 2 / 1 = 2.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);

    }

    /**
     * 预约订单显示
     * */
    private void bookingMapShow() {
        // 清除图层
        mBaiduMap.clear();
        // 定位关闭
        mBaiduMap.setMyLocationEnabled(false);
        // 乘客起点坐标
        BitmapDescriptor starting = BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png");
        // Static view for a reservation before the driver sets off: after clearing the map and
        // turning off the location layer, pickup and drop-off markers are added, the camera
        // centres on pickup, and a bubble with the driver_location text is attached there with a y
        // offset of -80.
        BitmapDescriptor destination = BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png");
        MarkerOptions startOption = new MarkerOptions().position(new LatLng(order.getOrderDepartLatitude(),order.getOrderDepartLongitude())).icon(starting);
        MarkerOptions destinationOption = new MarkerOptions().position(new LatLng(order.getOrderArriveLatitude(),order.getOrderArriveLongitude())).icon(destination);
        mBaiduMap.addOverlay(startOption);
        mBaiduMap.addOverlay(destinationOption);
        // 设置中心点
        mapManager.centralPoint(new LatLng(order.getOrderDepartLatitude(),order.getOrderDepartLongitude()));
        // The bubble view is inflated without a parent because it is handed to an InfoWindow
        // rather than placed in a layout.
        View view = getLayoutInflater().inflate(R.layout.bubble_translucence, null);
        TextView textView = view.findViewById(R.id.bubble_text);
        textView.setText(getResources().getString(R.string.driver_location));
        InfoWindow infoWindow = new InfoWindow(view, new LatLng(order.getOrderDepartLatitude(), order.getOrderDepartLongitude()), -80);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 路线搜索
     */
    public void searchButtonProcess() {
        //重置浏览节点的路线数据
        mRouteLine = null;
        //清空地图
        mBaiduMap.clear();
        // The target depends on the stage: after pickup (flag set or status ON_THE_GO) the route
        // runs to the drop-off and the location layer is turned off; otherwise it runs to the
        // pickup point. receivePassengerHandler sets the flag before calling here, so that very
        // search already targets the drop-off.
        if (acceptPassenger.get()) {
            // 定位关闭
            mBaiduMap.setMyLocationEnabled(false);
            endLatLng = new LatLng(order.getOrderArriveLatitude(), order.getOrderArriveLongitude());
        } else if (order.getStatus().equals(OrderStatusDescEnum.ON_THE_GO.getValue())) {
            endLatLng = new LatLng(order.getOrderArriveLatitude(), order.getOrderArriveLongitude());
            // 定位关闭
            mBaiduMap.setMyLocationEnabled(false);
        } else {
            endLatLng = new LatLng(order.getOrderDepartLatitude(), order.getOrderDepartLongitude());
        }
        // 司机位置为空时使用订单中的位置
        if (mStartPoint == null) {
            // Until a driver position has been received the order's own latitude and longitude
            // seed the start; after motoristLocation runs, mStartPoint holds the last driver fix.
            mStartPoint = new LatLng(order.getLatitude(),order.getLongitude());
        }
        // 起点
        PlanNode startingPoint = PlanNode.withLocation(mStartPoint);
        // 终点
        PlanNode destinationPoint = PlanNode.withLocation(this.endLatLng);
        // Asking for path plus traffic makes result steps carry traffic lists, which drawRoute
        // turns into a textured line. The search is asynchronous, and nothing is drawn until
        // onGetDrivingRouteResult runs.
        mDrivingRoutePlanOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        mSearch.drivingSearch(mDrivingRoutePlanOption.from(startingPoint).to(destinationPoint));
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        // The MapView is driven by the activity's lifecycle; onPause tolerates a null view, while
        // onResume below assumes initMapView already ran.
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 重新开始
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 关闭
     */
    @Override
    protected void onDestroy() {
        // Releases the map helper, the route search client and the car bitmap shared by every car
        // marker.
        super.onDestroy();
        mapManager.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mBitmapCar != null) {
            mBitmapCar.recycle();
        }
        Log.e("", "销毁了地图");
    }

    /**
     * 路线规划搜索回调
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        //错误处理
        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            Toast.makeText(AcceptActivity.this, "起终点或途经点地址有岐义,通过 result.getSuggestAddrInfo()接口获取建议查询信息", Toast.LENGTH_SHORT).show();
            // Ambiguous addresses stop here with a toast, leaving the map without a route.
            return;
        }
        // A null result or no route found also only shows a toast; any other error code besides
        // NO_ERROR falls through with no feedback.
        if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(AcceptActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // Only the first proposed route is used; routeResult, mRouteLine and
                // mDrivingRouteLine all refer to it.
                if (drivingRouteResult.getRouteLines().size() >= 1) {
                    routeResult = drivingRouteResult;
                    mRouteLine = drivingRouteResult.getRouteLines().get(0);
                    mDrivingRouteLine = drivingRouteResult.getRouteLines().get(0);
                    // 画线
                    mPolyline = (Polyline) mBaiduMap.addOverlay(drawRoute());
                    // 起终点
                    drawStartEnd();
                    // drawRoute, called above, filled points, so points.get(0) is the route's
                    // first coordinate, where both the plate bubble and the car marker start.
                    View view = getLayoutInflater().inflate(R.layout.bubble_translucence, null);
                    TextView textView = view.findViewById(R.id.bubble_text);
                    textView.setText(order.getOrderCarCode());
                    InfoWindow infoWindow = new InfoWindow(view, points.get(0), -80);
                    // 小车动画
                    MarkerOptions markerOptions = new MarkerOptions()
                            .flat(false)
                            .anchor(0.5f, 0.5f)
                            .icon(mBitmapCar)
                            .perspective(false)
                            .infoWindow(infoWindow)
                            .position(points.get(0))
                            .rotate((float) getAngle(0));
                    // The marker is kept so motoristLocation can move and rotate it; getAngle(0)
                    // points it along the first segment.
                    mMoveMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));
                } else {
                    // Reached when the search succeeds but returns an empty route list.
                    Log.d("route result", "结果数<0");
                }
            }
        }
    }

    /**
     * 根据定位绘制出地图上的两点间的路线
     *
     * @return 路线
     */
    private PolylineOptions drawRoute() {
        // 画线
        PolylineOptions mPolylineOptions = new PolylineOptions();
        // The DrivingRouteOverlay is created only to read its line colour and its custom traffic
        // textures.
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
        // With no steps the returned options stay empty and points keeps whatever value it had
        // before.
        if (mDrivingRouteLine.getAllStep() != null && mDrivingRouteLine.getAllStep().size() > 0) {
            List<DrivingRouteLine.DrivingStep> steps = mDrivingRouteLine.getAllStep();
            int stepNum = steps.size();
            points = new ArrayList<>();
            ArrayList<Integer> traffics = new ArrayList<>();
            for (int i = 0; i < stepNum; i++) {
                if (i == stepNum - 1) {
                    // 最后一段
                    points.addAll(steps.get(i).getWayPoints());
                } else {
                    // Every step except the last contributes all waypoints but its final one,
                    // while the last step contributes all of them. Example: steps [A,B,C] and
                    // [C,D] yield points [A,B,C,D].
                    points.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                }
                // 路况数据
                if ((steps.get(i).getTrafficList() != null) && (steps.get(i).getTrafficList().length > 0)) {
                    // Traffic values from all steps are concatenated in step order and later
                    // passed to the polyline as texture indices.
                    for (int j = 0; j < steps.get(i).getTrafficList().length; j++) {
                        traffics.add(steps.get(i).getTrafficList()[j]);
                    }
                }
            }
            // With traffic data the line is dotted and textured from the overlay's textures;
            // without it, the line is solid in the overlay's colour, or translucent blue when that
            // colour is 0.
            boolean isTraffic = traffics.size() > 0;
            mPolylineOptions = new PolylineOptions().points(points).width(20).textureIndex(traffics)
                    .dottedLine(isTraffic)
                    .focus(true)
                    .color((overlay.getLineColor() != 0) ? overlay.getLineColor() : Color.argb(0xB2, 0x00, 0x4E, 0xFF))
                    .zIndex(0);
            if (isTraffic) {
                mPolylineOptions.customTextureList(overlay.getCustomTextureList());
            }
        }
        return mPolylineOptions;
    }

    /**
     * 绘制起点终点
     */
    private void drawStartEnd() {
        // Both overlays sit at the exit of the last step, which is the route's end. Before pickup
        // that end is the boarding point and gets start images; once departed or picked up it is
        // the drop-off and gets end images. Statuses outside both groups draw neither.
        if (mDrivingRouteLine.getAllStep() != null && mDrivingRouteLine.getAllStep().size() > 0) {
            if (order.getStatus().equals(OrderStatusDescEnum.SUBMITTED.getValue()) || order.getStatus().equals(OrderStatusDescEnum.AWAIT.getValue()) || order.getStatus().equals(OrderStatusDescEnum.DEPART_SUBSCRIBE_PLACE.getValue())) {
                node = mBaiduMap.addOverlay(new MarkerOptions().position(this.mDrivingRouteLine.getAllStep().get(this.mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation()).anchor(0.5F, 0.5F).zIndex(10).icon(BitmapDescriptorFactory.fromAssetWithDpi("location_start_node.png")));
                if (this.mDrivingRouteLine.getStarting() != null) {
                    // getStarting() only gates whether the icon is drawn; its position still comes
                    // from the last step's exit, like node.
                    this.icon = this.mBaiduMap.addOverlay((new MarkerOptions()).position(this.mDrivingRouteLine.getAllStep().get(this.mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation()).icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png")).zIndex(11));
                }
            } else if (this.order.getStatus().equals(OrderStatusDescEnum.ON_THE_GO.getValue()) || acceptPassenger.get()) {
                this.node = this.mBaiduMap.addOverlay(new MarkerOptions().position(this.mDrivingRouteLine.getAllStep().get(this.mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation()).anchor(0.5F, 0.5F).zIndex(10).icon(BitmapDescriptorFactory.fromAssetWithDpi("location_end_node.png")));
                if (this.mDrivingRouteLine.getStarting() != null) {
                    this.icon = this.mBaiduMap.addOverlay((new MarkerOptions()).position(this.mDrivingRouteLine.getAllStep().get(this.mDrivingRouteLine.getAllStep().size() - 1).getExit().getLocation()).icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png")).zIndex(11));
                }

            }
        }
    }

    /**
     * 斜率与截距
     *
     * @param slope 斜率
     */
    private double getInterception(double slope, LatLng point) {
        // Intercept b of the line latitude = slope * longitude + b through point. Example: slope 3
        // through (lat 2, lng 1) gives b = 2 - 3 = -1.
        return point.latitude - slope * point.longitude;
    }

    /**
     * 微小的x移动距离
     *
     * @param slope 斜率
     */
    private double getXMoveDistance(double slope) {
        // Longitude step for moving DISTANCE along a line of this slope; the expression simplifies
        // to DISTANCE / sqrt(1 + slope^2). Example: slope 1 gives about 0.0000035. Vertical and
        // flat lines use the full DISTANCE.
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        return Math.abs(DISTANCE / slope / Math.sqrt(1 / (slope * slope) + 1));
    }

    /**
     * 微小的y移动距离
     *
     * @param slope 斜率
     */
    private double getYMoveDistance(double slope) {
        // Latitude step for the same move, DISTANCE * |slope| / sqrt(1 + slope^2), so together
        // with the longitude step the move spans DISTANCE. Example: slope 1 gives about 0.0000035
        // and slope 3 about 0.0000047.
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }


    /**
     * 司机前往预约上车点
     * */
    Handler departStartLocationHandler = new Handler(Looper.getMainLooper()) {
        // Handles code 200 when the driver starts toward a booked pickup. The tips are rewritten
        // with the current order's pickup name first; order is then replaced by the JSON in
        // msg.obj, so the route search below reads the new order.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                show = true;
                acceptTitle.setText(getResources().getString(R.string.accept_come_booking_title));
                // 逐步前往上车点
                String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                String firstBookingTips = String.format(getResources().getString(R.string.accept_come_booking_tips), destinations);
                // 吐司
                acceptTips.setText(Html.fromHtml(firstBookingTips, Html.FROM_HTML_MODE_LEGACY));
                order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);
                // 订单被选中绘制图层
                searchButtonProcess();
            }
        }
    };

    /**
     * 已被司机取消
     * */
    Handler subscribeCancelHandler = new Handler(Looper.getMainLooper()) {
        // On a driver cancel with code 200 the passenger returns to WaitActivity with both
        // endpoints, their names, city code, order type, the booking time for reservations and the
        // order JSON, and this activity finishes. Integer.parseInt throws if the depart city code
        // is not numeric.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                Intent intent = new Intent(AcceptActivity.this, WaitActivity.class);
                PositionData positionData = new PositionData();
                positionData.setStartLatLng(new LatLng(order.getOrderDepartLatitude(),order.getOrderDepartLongitude()));
                positionData.setDestinationLatLng(new LatLng(order.getOrderArriveLatitude(),order.getOrderArriveLongitude()));
                positionData.setStartingPoint(order.getOrderDepartName());
                positionData.setDestinationPoint(order.getOrderArriveName());
                positionData.setCityCode(Integer.parseInt(order.getOrderDepartCityCode()));
                positionData.setOrderType(order.getOrderType());
                if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                    positionData.setBookingTime(DateUtil.format(order.getOrderReservationDate(), "yyyy-MM-dd HH:mm:ss"));
                }
                intent.putExtra("positionData", positionData);
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                startActivity(intent);
                finishThis();
            }
        }
    };

    /**
     * Driver reached pickup: the route line is removed and the arrived title and green pickup tip
     * are shown, while the car marker stays on the map.
     */
    Handler arriveStartLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // 移除路线
                if (mPolyline != null) {
                    mPolyline.remove();
                }
                String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                acceptTitle.setText(getResources().getString(R.string.arriveTitle));
                String arriveTips = String.format(getResources().getString(R.string.arriveTips), destinations);
                acceptTips.setText(Html.fromHtml(arriveTips, Html.FROM_HTML_MODE_LEGACY));
            }
        }
    };

    /**
     * Passenger picked up: both flags are set and status is forced to ON_THE_GO before
     * searchButtonProcess, so the new route runs from the driver to the drop-off and drawStartEnd
     * uses end images. For reservations the booking time line is hidden.
     */
    Handler receivePassengerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                upload.set(true);
                acceptPassenger.set(true);
                order.setStatus(OrderStatusDescEnum.ON_THE_GO.getValue());
                // 订单被选中绘制图层
                searchButtonProcess();
                acceptTitle.setText(getResources().getString(R.string.departTitle));
                // 出发吐司
                String departTips = getResources().getString(R.string.departTips);
                acceptTips.setText(departTips);
                // 预约-头部预约
                if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                    acceptBookingTime.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Trip completed: opens PayCompleteActivity carrying only the order id, then finishes this
     * screen.
     */
    Handler orderCompleteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // 结束本页面；跳转到【支付界面】
                Intent intent = new Intent(AcceptActivity.this, PayCompleteActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                startActivity(intent);
                finishThis();
            }
        }
    };

    /**
     * 开启持续定位并设置空的位置回调
     */
    private void uploadOrderPassengerDepartLocation() {
        // Turns on continuous location in MapManager and installs a callback whose three methods
        // do nothing, so location updates trigger no work here.
        mapManager.isContinueLoc = true;
        mapManager.setPoiInfoCallBack(new IPoiInfoCallBack() {
            @Override
            public void startLatLngCallBack(LatLng startPoint) {

            }

            @Override
            public void sendLatLngCallBack(LatLng startPoint) {

            }

            @Override
            public void poiListCallBack(List<PoiInfo> poiArray, int flag) {

            }
        });
    }

    /**
     * 开启订单进行中的MQ监听
     */
    private void startMQ() {
        // 到达上车点
        arriveStartLocation();
        // 接到乘客
        receivePassenger();
        // 订单完成
        orderComplete();
        // 司机实时位置
        motoristLocation();
    }

    /**
     * 预约订单开启MQ
     */
    private void startBookingMQ() {
        // 前往预约上车点
        departBookingTimePosition();
        // 预约取消订单
        cancelBookingOrder();
    }

    /**
     * 到达上车点
     */
    private void arriveStartLocation() {
        // Each RabbitMQ listener follows this pattern: a new thread opens its own RabbitUtils
        // channel, allows one unacknowledged delivery, binds a per-order queue to its exchange
        // with the queue name as routing key, and consumes with manual ack. The thread ends once
        // basicConsume returns, and deliveries then arrive on the client library's consumer
        // thread.
        new Thread(() -> {
            System.out.println("开始监听-司机已到达上车点");
            String arriveStartLocationID = "RLT_ToT_ARRIVE_START_LOCATION_PREFIX:"+order.getOrderCode();
            RabbitUtils rabbitUtils = new RabbitUtils();
            try {
                Channel arriveStartLocation = rabbitUtils.channel();
                arriveStartLocation.basicQos(1);
                arriveStartLocation.queueBind(arriveStartLocationID, "RLT_ToT_ARRIVE_START_LOCATION_EXCHANGE", arriveStartLocationID);
                arriveStartLocation.basicConsume(arriveStartLocationID, false, new DefaultConsumer(arriveStartLocation){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单
                        if (properties.getMessageId().equals(arriveStartLocationID)){
                            System.out.println("司机已到达上车点："+new String(body));
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            arriveStartLocation.basicAck(deliveryTag, false);
                            // Closing after the first matching message makes this a one-shot
                            // listener.
                            rabbitUtils.close();
                            // 移除路线
                            mHandler.post(() -> {
                                // Same UI change as arriveStartLocationHandler, posted through
                                // mHandler from the consumer thread.
                                String destinations = "<font color=\"#15cf2c\">" + order.getOrderDepartName() + "</font>";
                                if (mPolyline != null) {
                                    mPolyline.remove();
                                }
                                acceptTitle.setText(getResources().getString(R.string.arriveTitle));
                                String arriveTips = String.format(getResources().getString(R.string.arriveTips), destinations);
                                acceptTips.setText(Html.fromHtml(arriveTips, Html.FROM_HTML_MODE_LEGACY));
                            });
                        }else{
                            // A message whose id does not match is rejected with requeue, so it
                            // goes back to the queue rather than being dropped.
                            arriveStartLocation.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e) {
                // Setup failures such as an unreachable broker or missing queue are only printed,
                // and the listener is not started again.
                System.out.println("异常:司机已到达上车点:"+e.getMessage());
                rabbitUtils.close();
            }
        }).start();
    }

    /**
     * 是否接到乘客
     */
    private void receivePassenger() {
        // Same one-shot consumer pattern as arriveStartLocation, on the receive-passenger queue
        // and exchange.
        new Thread(() -> {
            System.out.println("开始监听-处理是否接到乘客");
            String receivePassengerID = "RLT_ToT_RECEIVE_PASSENGER_PREFIX:"+order.getOrderCode();
            RabbitUtils rabbitUtils = new RabbitUtils();
            try {
                Channel receivePassenger = rabbitUtils.channel();
                receivePassenger.basicQos(1);
                receivePassenger.queueBind(receivePassengerID, "RLT_ToT_RECEIVE_PASSENGER_EXCHANGE", receivePassengerID);
                receivePassenger.basicConsume(receivePassengerID, false, new DefaultConsumer(receivePassenger){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单乘客
                        if (properties.getMessageId().equals(receivePassengerID)) {
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            receivePassenger.basicAck(deliveryTag, false);
                            rabbitUtils.close();
                            // 主线程ui
                            mHandler.post(() -> {
                                // Mirrors receivePassengerHandler: flags and status change first
                                // so searchButtonProcess routes to the drop-off.
                                upload.set(true);
                                acceptPassenger.set(true);
                                order.setStatus(OrderStatusDescEnum.ON_THE_GO.getValue());
                                // 订单被选中绘制图层
                                searchButtonProcess();
                                acceptTitle.setText(getResources().getString(R.string.departTitle));
                                // 出发吐司
                                String departTips = getResources().getString(R.string.departTips);
                                acceptTips.setText(departTips);
                                // 预约-头部预约
                                if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                                    acceptBookingTime.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            receivePassenger.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e) {
                System.out.println("异常:处理是否接到乘客:"+e.getMessage());
                rabbitUtils.close();
            }
        }).start();
    }

    /**
     * 处理订单完成
     */
    private void orderComplete() {
        // Same one-shot pattern on the completed queue; a matching message leads to the payment
        // screen.
        new Thread(() -> {
            System.out.println("开始监听-发起收款");
            String completedPassengerID = "RLT_ToT_COMPLETED_PASSENGER_PREFIX:"+order.getOrderCode();
            RabbitUtils rabbitUtils = new RabbitUtils();
            try {
                Channel completedPassenger = rabbitUtils.channel();
                completedPassenger.basicQos(1);
                completedPassenger.queueBind(completedPassengerID, "RLT_ToT_COMPLETED_PASSENGER_EXCHANGE", completedPassengerID);
                completedPassenger.basicConsume(completedPassengerID, false, new DefaultConsumer(completedPassenger){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单乘客
                        if (properties.getMessageId().equals(completedPassengerID)) {
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            completedPassenger.basicAck(deliveryTag, false);
                            rabbitUtils.close();
                            mHandler.post(() -> {
                                // 跳转到支付界面
                                Intent intent = new Intent(AcceptActivity.this, PayCompleteActivity.class);
                                intent.putExtra("orderId", order.getOrderId());
                                startActivity(intent);
                                finishThis();
                            });
                        }else{
                            completedPassenger.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e){
                System.out.println("异常:发起收款:"+e.getMessage());
                rabbitUtils.close();
            }
        }).start();
    }

    /**
     * 前往预约上车点
     */
    private void departBookingTimePosition() {
        new Thread(() -> {
            System.out.println("开始监听-司机前往预约上车点");
            // This queue name joins the prefix and the order code directly, without the colon used
            // by the other queues.
            String departBookingID = "BKT_TOT_DEPART_PREFIX" + order.getOrderCode();
            RabbitUtils rabbitUtils = new RabbitUtils();
            try {
                Channel departBooking = rabbitUtils.channel();
                departBooking.basicQos(1);
                departBooking.queueBind(departBookingID, "BKT_TOT_DEPART_EXCHANGE", departBookingID);
                departBooking.basicConsume(departBookingID, false, new DefaultConsumer(departBooking) {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单
                        if (properties.getMessageId().equals(departBookingID)){
                            System.out.println("司机前往预约上车点："+new String(body));
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            departBooking.basicAck(deliveryTag, false);
                            rabbitUtils.close();
                            // A matching message starts the four real-time listeners through
                            // mHandler, handing the reservation flow over to startMQ.
                            mHandler.post(() -> startMQ());
                        }else{
                            departBooking.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e) {
                System.out.println("异常:司机前往预约上车点:"+e.getMessage());
                rabbitUtils.close();
            }
        }).start();
    }

    /**
     * 预约取消订单
     */
    private void cancelBookingOrder() {
        // Same one-shot pattern on the cancel queue; the posted work repeats what
        // subscribeCancelHandler does.
        new Thread(() -> {
            System.out.println("开始监听-司机取消预约订单");
            String cancelBookingID = "RLT_ToT_MOTORIST_CANCEL_SUBSCRIBE_PREFIX:"+order.getOrderCode();
            RabbitUtils rabbitUtils = new RabbitUtils();
            try {
                Channel cancelBooking = rabbitUtils.channel();
                cancelBooking.basicQos(1);
                cancelBooking.queueBind(cancelBookingID, "RLT_ToT_MOTORIST_CANCEL_SUBSCRIBE_EXCHANGE", cancelBookingID);
                cancelBooking.basicConsume(cancelBookingID, false, new DefaultConsumer(cancelBooking){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单
                        if (properties.getMessageId().equals(cancelBookingID)){
                            System.out.println("司机取消预约订单："+new String(body));
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            cancelBooking.basicAck(deliveryTag, false);
                            rabbitUtils.close();
                            mHandler.post(() -> {
                                Intent intent = new Intent(AcceptActivity.this, WaitActivity.class);
                                PositionData positionData = new PositionData();
                                positionData.setStartLatLng(new LatLng(order.getOrderDepartLatitude(),order.getOrderDepartLongitude()));
                                positionData.setDestinationLatLng(new LatLng(order.getOrderArriveLatitude(),order.getOrderArriveLongitude()));
                                positionData.setStartingPoint(order.getOrderDepartName());
                                positionData.setDestinationPoint(order.getOrderArriveName());
                                positionData.setCityCode(Integer.parseInt(order.getOrderDepartCityCode()));
                                positionData.setOrderType(order.getOrderType());
                                if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                                    positionData.setBookingTime(DateUtil.format(order.getOrderReservationDate(), "yyyy-MM-dd HH:mm:ss"));
                                }
                                intent.putExtra("positionData", positionData);
                                intent.putExtra("order", GsonUtil.toJsonStr(order));
                                startActivity(intent);
                                finishThis();
                            });
                        }else{
                            cancelBooking.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e) {
                System.out.println("异常:司机取消预约订单:"+e.getMessage());
                rabbitUtils.close();
            }
        }).start();
    }

    /**
     * 司机实时位置
     */
    private void motoristLocation() {
        // Unlike the other listeners this consumer keeps running: each matching message is acked
        // without closing, and its RabbitUtils is kept in a field that every call replaces. The
        // queue is bound with an empty routing key.
        new Thread(() -> {
            System.out.println("开始监听-司机定位");
            String motoristLocationID = "RLT_ToT_MOTORIST_REAL_TIME_LOCATION_PREFIX:"+order.getOrderCode();
            motoristLocationRabbitUtils = new RabbitUtils();
            try {
                Channel motoristLocation = motoristLocationRabbitUtils.channel();
                motoristLocation.basicQos(1);
                motoristLocation.queueBind(motoristLocationID, "RLT_ToT_MOTORIST_REAL_TIME_LOCATION_EXCHANGE", "");
                motoristLocation.basicConsume(motoristLocationID, false, new DefaultConsumer(motoristLocation){
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                        // 唯一的标签deliveryTag
                        long deliveryTag = envelope.getDeliveryTag();
                        // 是否是同一个订单乘客
                        if (properties.getMessageId().equals(motoristLocationID)) {
                            super.handleDelivery(consumerTag, envelope, properties, body);
                            motoristLocation.basicAck(deliveryTag, false);
                            // 司机位置信息
                            Map<String, Object> json = JSONObject.parseObject(new String(body), Map.class);
                            // The body must be JSON with latitude and longitude values; if either
                            // key is missing, toString on the null value throws inside
                            // handleDelivery.
                            LatLng endDriver = new LatLng(Double.parseDouble(json.get("latitude").toString()), Double.parseDouble(json.get("longitude").toString()));
                            // 主线程ui
                            mHandler.post(() -> {
                                // 小车转向角度
                                if (mMapView == null) {
                                    return;
                                }
                                // Rotation uses the segment from the last known position to the
                                // new fix.
                                mMoveMarker.setRotate((float) getAngle(mStartPoint, endDriver));
                            });
                            // 斜率
                            double slope = getSlope(mStartPoint, endDriver);
                            //是不是正向的标示
                            boolean isYAddOrDecrease = mStartPoint.latitude > endDriver.latitude;
                            // The two flags record which side of the fix the start lies on; the
                            // loop below runs while the moving point stays on that side.
                            boolean isXAddOrDecrease = mStartPoint.longitude > endDriver.longitude;

                            // 开始移动经纬度
                            // 以纬度为基准
                            double intercept = getInterception(slope, mStartPoint);
                            // The two step sizes split DISTANCE into longitude and latitude parts
                            // along the line.
                            double xMoveDistance = getXMoveDistance(slope);
                            double yMoveDistance = getYMoveDistance(slope);
                            double x = mStartPoint.latitude;
                            double y = mStartPoint.longitude;
                            // Each case moves one coordinate, so only that one ends the loop:
                            // latitude for vertical and sloped lines, longitude for flat ones.
                            // Example: a due-north move of 0.0001 takes about 20 steps of
                            // 0.000005, each followed by a 30 ms sleep, roughly 0.6 s. If the fix
                            // equals the start, one point is drawn and the loop ends.
                            while ((x > endDriver.latitude) == isYAddOrDecrease && (y > endDriver.longitude) == isXAddOrDecrease) {
                                LatLng latLng;
                                if (slope == Double.MAX_VALUE) {
                                    latLng = new LatLng(x, y);
                                    x = isYAddOrDecrease ? x - yMoveDistance : x + yMoveDistance;
                                } else if (slope == 0) {
                                    // 斜率为0
                                    y = isXAddOrDecrease ? y - xMoveDistance : y + xMoveDistance;
                                    // Flat moves advance longitude before building the point, so
                                    // their first drawn point is already one step past the start.
                                    latLng = new LatLng(x, y);
                                } else {
                                    // 2点形成的直线方程      latitude=slope * longitude+intercept（在坐标系中，设置经度为X,纬度为Y）
                                    // 由纬度反求经度
                                    latLng = new LatLng(x, (x - intercept) / slope);
                                    x = isYAddOrDecrease ? x - yMoveDistance : x + yMoveDistance;
                                }
                                // A point at exactly (0,0) is neither posted nor waited on.
                                if (latLng.latitude != 0 || latLng.longitude != 0) {
                                    //更新图标位置
                                    mHandler.post(() -> {
                                        if (mMapView == null) {
                                            return;
                                        }
                                        // 小车动画
                                        mMoveMarker.setPosition(latLng);
                                        mMoveMarker.setPositionWithInfoWindow(latLng);
                                        // 动态改变原始点位置
                                        points.set(0, latLng);
                                        // points.set moved the route's first point to the car, and
                                        // setPoints redraws the line so it starts under the
                                        // marker.
                                        mPolyline.setPoints(points);
                                    });
                                    // Sleeping on the consumer thread paces the animation at
                                    // TIME_INTERVAL ms per step, and the next location message is
                                    // handled only after this animation ends.
                                    try {
                                        // 休眠30ms
                                        Thread.sleep(TIME_INTERVAL);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The fix becomes the next start, and a new route search from it
                            // clears the map and redraws the line, endpoints and car marker.
                            mStartPoint = endDriver;
                            // 订单被选中绘制图层
                            searchButtonProcess();
                        }else{
                            motoristLocation.basicReject(deliveryTag, true);
                        }
                    }
                });
            } catch (Exception e) {
                // Only setup failures reach here; exceptions from handleDelivery arise later on
                // the consumer thread and do not pass through this catch.
                motoristLocationRabbitUtils.close();
                System.out.println("异常:司机定位:"+e.getMessage());
            }
        }).start();
    }

    /**
     * 地图加载完成回调函数
     */
    public void mapLoadedCallback() {
        // Route drawing and handler registration wait for the map to finish loading. show chooses
        // the live route with the three real-time handlers, or the static reservation view with
        // all five handlers, including the ones that later switch to the live route or react to a
        // cancel.
        mBaiduMap.setOnMapLoadedCallback(() -> {
            if (show) {
                // 默认起始点
                searchButtonProcess();
                // 注册订单状态处理
                initRealTimeHandle();
            } else {
                // 预约订单显示
                bookingMapShow();
                // 注册订单状态处理
                initHandle();
            }
        });
    }


    /**
     * Only driving searches are issued, so the walking, transit, mass transit, indoor and biking
     * callbacks do nothing.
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

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
