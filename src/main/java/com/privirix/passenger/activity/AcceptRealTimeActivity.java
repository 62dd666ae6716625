/*
 * Shows a passenger's live view of an accepted ride order: a Baidu map, a bottom sheet fragment
 * chosen by order status, and main-looper handlers fed by Netty push messages. onCreate parses the
 * order from the intent, registers six handlers in NettyHandleHolder under keys built from a
 * message type and the order code, sets up the map and opens the navigation-yaw channel, then
 * waits for the map to load. After the map loads, the order is fetched from the server, the
 * matching fragment is shown and, unless a yaw push already arrived, one route sync is started
 * through orderNaviHandler. Each status handler updates order, swaps the bottom fragment and syncs
 * the map on the single real-time executor. If the app is in the background, the status is queued
 * in waitExecutedStatus and onResume replays it.
 */
package com.privirix.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.AppUtils;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.map.SynchronizationDisplayManager;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveEndPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveStartPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeBottom;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeDepart;
import com.privirix.passenger.constant.enums.ErrorStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.NotificationCompatUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 订单实时
 */
public class AcceptRealTimeActivity extends BaseActivity {

    private final String TAG = AcceptRealTimeActivity.class.getSimpleName();
    /**
     * 地图
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Current order snapshot, serialized into every fragment bundle; mapLoadedCallback and
     * orderCompleteHandler replace it whole, and the status handlers only change its status.
     */
    private Order order;
    private MapManager mapManager;
    private SynchronizationDisplayManager synchronizationManage;
    private Activity activity;
    /**
     * Statuses that arrived while the app was not in the foreground, kept in arrival order until
     * onResume replays them.
     */
    private List<Integer> waitExecutedStatus;
    /**
     * Set on the main thread by orderNaviHandler and read on a pool thread in mapLoadedCallback to
     * decide whether the initial route sync is still needed.
     */
    private boolean naviHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept);
        activity = this;
        waitExecutedStatus = new ArrayList<>();
        // The launching intent must carry an "order" extra holding the order as JSON; its order
        // code and id are used by every later step.
        order = GsonUtil.jsonToBean(getIntent().getExtras().getString("order"), Order.class);

        super.returnMainPage(findViewById(R.id.accept_return));
        // Handlers are registered before initMapView opens the Netty channel, so they are already
        // in NettyHandleHolder when that channel starts.
        initRealTimeHandle();
        findViewById(R.id.accept_security_btn).setOnClickListener(view -> super.replaceFragment(new SafeCenter(),R.id.accept_frame));
        initMapView();
        // Must follow initMapView, because it calls mBaiduMap, which is assigned there.
        mapLoadedCallback();
    }

    private void initMapView(){
        // 地图初始化
        mMapView = findViewById(R.id.waiting_accept_mapview);
        mBaiduMap = mMapView.getMap();
        mapManager = new MapManager(activity,mBaiduMap,mMapView);
        mapManager.isFirstLoc = true;
        mapManager.initMapView();
        synchronizationManage = new SynchronizationDisplayManager(activity,mBaiduMap,mapManager);
        mapManager.onClickListener(findViewById(R.id.accept_location)); //定位布组件监听绑定

        // Opened for this order's code, which matches the ORDER_NAVI_YAW key that orderNaviHandler
        // is registered under.
        NettyManage.openNaviYawNetty(activity,order.getOrderCode());
    }

    /**
     * All handlers run on the main looper and act only on messages whose what is 200. The first
     * one to run sets naviHandled, which stops mapLoadedCallback from posting its own 200 message
     * later.
     */
    Handler orderNaviHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The wait dialog is shown before the what check; on the 200 path the worker replaces
            // it with the success or error dialog, and it is closed here only when the activity no
            // longer exists.
            DialogUtil.showWait(getString(R.string.reading_route));
            // Closes the fixed real-time pool, the one motoristLocationHandler submits driver
            // moves to, before the route is recomputed.
            ThreadPoolUnit.closeRealTimeFixed();
            if(msg.what == 200){
                boolean exist = AcceptRealTimeActivity.super.existActivity(AcceptRealTimeActivity.class);
                if(!exist){
                    DialogUtil.closeWait();
                    return;
                }
                naviHandled = true;
                // Runs on the same single executor used by the other status handlers, onResume and
                // cancelOrderMethod.
                ThreadPoolUnit.getRealTimeSingle().submit(()->{
                    try {
                        int status = synchronizationManage.updateOrderState(order);
                        // The success dialog is shown only for SUCCESS; any other status shows an
                        // error dialog with the status name. Either one replaces the wait dialog.
                        if(status != ErrorStatusEnum.SUCCESS.getValue()){
                            DialogUtil.showError(ErrorStatusEnum.fromValue(status).getName());
                        }else{
                            DialogUtil.showSuccess(getString(R.string.route_get_success));
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        // A sync that fails with an execution error or is interrupted is reported
                        // as ROUTE_ERROR.
                        DialogUtil.showError(ErrorStatusEnum.ROUTE_ERROR.getName());
                    }
                });
            }
        }
    };
    /**
     * Driver reached the pickup point: marks the order ARRIVE_DEPARTURE, shows the arrival
     * fragment and syncs the map.
     */
    Handler arriveStartLocationHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 200){
                boolean exist = AcceptRealTimeActivity.super.existActivity(AcceptRealTimeActivity.class);
                if(!exist){
                    return;
                }
                // The status is set before the bundle is built, so both the fragment and a later
                // onResume replay see the new value.
                order.setStatus(OrderStatusDescEnum.ARRIVE_DEPARTURE.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("order",GsonUtil.toJsonStr(order));
                // In the background the fragment swap and the sync are both put off; only the
                // status is queued, and onResume performs the two steps later.
                if (!AppUtils.isAppForeground()) {
                    System.out.println("司机到达上车点");
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }
                realTimeArriveFragment(bundle);
                ThreadPoolUnit.getRealTimeSingle().submit(()->{
                    try {
                        // Its result is ignored here and errors are only printed, unlike the route
                        // sync, which shows a dialog.
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };
    /**
     * Driver picked up the passenger: same steps as arriveStartLocationHandler, with status
     * ON_THE_GO and the depart fragment.
     */
    Handler receivePassengerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 200){
                boolean exist = AcceptRealTimeActivity.super.existActivity(AcceptRealTimeActivity.class);
                if(!exist){
                    return;
                }
                order.setStatus(OrderStatusDescEnum.ON_THE_GO.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("order",GsonUtil.toJsonStr(order));
                if (!AppUtils.isAppForeground()) {
                    System.out.println("司机接到乘客");
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }
                realTimeDepartFragment(bundle);
                ThreadPoolUnit.getRealTimeSingle().submit(()->{
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };
    /**
     * Arrival at the destination: same steps, with status ON_ARRIVAL and the end-point fragment.
     */
    Handler arriveEndLocationHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 200){
                boolean exist = AcceptRealTimeActivity.super.existActivity(AcceptRealTimeActivity.class);
                if(!exist){
                    return;
                }
                order.setStatus(OrderStatusDescEnum.ON_ARRIVAL.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("order",GsonUtil.toJsonStr(order));
                if (!AppUtils.isAppForeground()) {
                    System.out.println("到达目的地");
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }
                realTimeArriveEndPoiFragment(bundle);
                ThreadPoolUnit.getRealTimeSingle().submit(()->{
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };
    /**
     * Unlike the other status handlers, this one takes the whole order from msg.obj and does no
     * existActivity check.
     */
    Handler orderCompleteHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 200){
                // The queued status is the server's value, so onResume matches it against
                // LAUNCH_FUND or FINISHED rather than the three trip states.
                order = GsonUtil.jsonToBean(String.valueOf(msg.obj),Order.class);
                if (!AppUtils.isAppForeground()) {
                    System.out.println("订单完成");
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }
                // Only a FINISHED order closes every Netty channel; any other status still goes on
                // to PayCompleteActivity with the order id.
                if(order.getStatus().equals(OrderStatusEnum.FINISHED.getValue())){
                    NettyManage.closeAllNetty();
                }

                Intent it = new Intent();
                it.putExtra("orderId",order.getOrderId());
                AcceptRealTimeActivity.super.skipPageWithParams(PayCompleteActivity.class,it,true);
            }
        }
    };
    /**
     * Each driver-position push is parsed into its own Order, so this.order is left unchanged. The
     * move is submitted to the fixed pool so it stays off the main thread.
     */
    Handler motoristLocationHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 200){
                Order driverOrder = GsonUtil.jsonToBean(String.valueOf(msg.obj),Order.class);
                ThreadPoolUnit.getRealTimeFixed().submit(()->synchronizationManage.motormanMoveRoute(driverOrder));
            }
        }
    };

    //订单初始化注册HANDLE处理数据
    private void initRealTimeHandle(){
        // Keys are a message type plus the order code; the five status and location keys add a
        // PASSENGER segment, and the navigation-yaw key has none.
        NettyHandleHolder.set("ORDER_NAVI_YAW:"+order.getOrderCode(),orderNaviHandler);
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_START_LOCATION:PASSENGER:"+order.getOrderCode(),arriveStartLocationHandler);
        NettyHandleHolder.set("ORDER_STATUS_RECEIVE_PASSENGER:PASSENGER:"+order.getOrderCode(),receivePassengerHandler);
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_DESTINATION_QUEUE:PASSENGER:"+order.getOrderCode(),arriveEndLocationHandler);
        NettyHandleHolder.set("ORDER_STATUS_COMPLETED:PASSENGER:"+order.getOrderCode(),orderCompleteHandler);
        NettyHandleHolder.set("ORDER_PASSENGER_LOCATION:PASSENGER:"+order.getOrderCode(),motoristLocationHandler);
    }

    /*根据后台数据加载不同订单状态的fragment*/
    private AcceptRealTimeBottom acceptRealTimeBottom;
    private AcceptRealTimeArriveStartPoi acceptRealTimeArriveStartPoi;
    private AcceptRealTimeDepart acceptRealTimeDepart;
    private AcceptRealTimeArriveEndPoi acceptRealTimeArriveEndPoi;
    /**
     * Maps the server status to a fragment, e.g. SUBMITTED shows AcceptRealTimeBottom. A status
     * outside these four cases, such as FINISHED, loads no fragment.
     */
    private void loadBottomFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("order",GsonUtil.toJsonStr(order));
        OrderStatusEnum orderStatusEnum = OrderStatusEnum.fromValue(order.getStatus());
        switch (orderStatusEnum){
            case SUBMITTED:
                realTimeComeFragment(bundle);
                break;
            case ARRIVE_DEPARTURE:
                realTimeArriveFragment(bundle);
                break;
            case ON_THE_GO:
                realTimeDepartFragment(bundle);
                break;
            case ON_ARRIVAL:
                realTimeArriveEndPoiFragment(bundle);
                break;
        }
    }

    /**
     * Example: height 400, imageHeight 40 and screen height 2000 give bottomHeight 440,
     * mapViewHeight (2000 − 440) + 40 + 60 = 1660 and iconHeight 440 − 20 = 420, so the map
     * reaches 100 px under the sheet's top.
     */
    private void initHeight(int height){
        int imageHeight = CommonUtils.getViewHeight(this,R.id.imageView);
        bottomHeight = height + imageHeight;
        mapViewHeight = (CommonUtils.getScreenHeight(this) - bottomHeight) + imageHeight + 60;
        iconHeight = bottomHeight - imageHeight/2;
    }
    //接单司机前往上车点
    private void realTimeComeFragment(Bundle bundle){
        // The fragment reports its measured height; the callback then resizes the bottom sheet and
        // places the security and location buttons at iconHeight.
        acceptRealTimeBottom = new AcceptRealTimeBottom((height) -> {
            initHeight(height);
            mapManager.overrideBottomSheet(R.id.accept_sheet,findViewById(R.id.accept_return),bottomHeight,mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout,30,0,0,iconHeight);
            mapManager.setIcon(R.id.location_icon_btn,0,0,30,iconHeight);
        });
        acceptRealTimeBottom.setArguments(bundle);
        super.replaceFragment(acceptRealTimeBottom,R.id.accept_bottom_fragment,false);
    }
    //司机到达说车点
    private void realTimeArriveFragment(Bundle bundle){

        // Same layout callback as realTimeComeFragment; each call builds a new fragment that
        // replaces whichever one is in accept_bottom_fragment.
        acceptRealTimeArriveStartPoi = new AcceptRealTimeArriveStartPoi((height)->{
            initHeight(height);
            mapManager.overrideBottomSheet(R.id.accept_sheet,findViewById(R.id.accept_return),bottomHeight,mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout,30,0,0,iconHeight);
            mapManager.setIcon(R.id.location_icon_btn,0,0,30,iconHeight);
        });
        acceptRealTimeArriveStartPoi.setArguments(bundle);
        replaceFragment(acceptRealTimeArriveStartPoi,R.id.accept_bottom_fragment,false);
    }
    //司机开始行程
    private void realTimeDepartFragment(Bundle bundle){
        // Same layout callback; used by receivePassengerHandler, loadBottomFragment and the
        // onResume replay for ON_THE_GO.
        acceptRealTimeDepart = new AcceptRealTimeDepart((height)->{
            initHeight(height);
            mapManager.overrideBottomSheet(R.id.accept_sheet,findViewById(R.id.accept_return),bottomHeight,mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout,30,0,0,iconHeight);
            mapManager.setIcon(R.id.location_icon_btn,0,0,30,iconHeight);
        });
        acceptRealTimeDepart.setArguments(bundle);
        replaceFragment(acceptRealTimeDepart,R.id.accept_bottom_fragment,false);
    }
    //司机到达目的地
    private void realTimeArriveEndPoiFragment(Bundle bundle){
        // Same layout callback; used for ON_ARRIVAL from all three paths.
        acceptRealTimeArriveEndPoi = new AcceptRealTimeArriveEndPoi((height)->{
            initHeight(height);
            mapManager.overrideBottomSheet(R.id.accept_sheet,findViewById(R.id.accept_return),bottomHeight,mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout,30,0,0,iconHeight);
            mapManager.setIcon(R.id.location_icon_btn,0,0,30,iconHeight);
        });
        acceptRealTimeArriveEndPoi.setArguments(bundle);
        replaceFragment(acceptRealTimeArriveEndPoi,R.id.accept_bottom_fragment,false);
    }
    //等待地图加载完成
    public void mapLoadedCallback(){
        // Fires once the map has loaded; the blocking getSync call then runs on the cached pool
        // rather than on the main thread.
        mBaiduMap.setOnMapLoadedCallback(()-> ThreadPoolUnit.getCachedThreadPool().submit(()->{
            String dataBodyResult = ApiUtils.getSync(this,"/passengerClient/order/client/getDriverPositionOrder/"+order.getOrderId(),ApiUtils.setTokenHeader(this),true);
            String msg;
            JsonResult result = JsonResult.getInstance(dataBodyResult);
            if(result.isSuccess()){
                order = GsonUtil.jsonToBean(result.getDataJson(),Order.class);
                // Example: for an order with id 12345 in SUBMITTED state, the notification id is
                // 12345, and the order code serves as both arguments to NotificationCompatUtil.
                if(order.getStatus().equals(OrderStatusEnum.SUBMITTED.getValue())){
                    NotificationCompatUtil notificationCompatUtil = new NotificationCompatUtil(activity, order.getOrderCode(), order.getOrderCode());
                    notificationCompatUtil.sendNotification(order.getOrderId().intValue(), "悠出行",getString(R.string.received_by_driver));
                }

                // This runs on a worker thread, so the fragment transaction is posted back to the
                // UI thread.
                runOnUiThread(this::loadBottomFragment);
                if(!naviHandled){
                    // Starts the initial route sync with a what of 200 and a null obj; this is
                    // skipped if a yaw push has already been handled.
                    orderNaviHandler.sendMessage(setMessage(200,null));
                }
            }else{
                msg = result.getMsg();
                // On failure the message is only logged, so no bottom fragment is loaded and no
                // route sync starts.
                Log.e("获取订单数据失败",msg);
            }

        }));
    }
    public void shareMapRoute(){
        // Takes the current order's departure and arrival coordinates, converted with doubleValue,
        // as the start and end of the shared route.
        LatLng start = new LatLng(order.getOrderDepartLatitude().doubleValue(),order.getOrderDepartLongitude().doubleValue());
        LatLng end = new LatLng(order.getOrderArriveLatitude().doubleValue(),order.getOrderArriveLongitude().doubleValue());
        mapManager.shareRoute(start,end);
    }
    public void cancelOrderMethod(String reason) {
        ThreadPoolUnit.getRealTimeSingle().submit(()->{
            // The order id and the reason are joined into the request path with '&'.
            String url = "/passengerClient/order/client/cancelOrder/" + order.getOrderId() +"&"+reason;
            JsonResult result = JsonResult.getInstance(ApiUtils.getSync(activity, url, ApiUtils.setTokenHeader(activity),true));
            if(result.isSuccess()){
                DialogUtil.showSuccess(getString(R.string.cancel_success));
                NettyManage.closeAllNetty();
                String msg="";
                boolean flag = true;
                // The response data decides the follow-up: 1 shows the freezing-risk notice, 0
                // shows the frozen-account notice, and any other value goes straight back to
                // MainActivity with no dialog.
                if(Integer.parseInt(result.getData().toString())==1){
                    msg=getString(R.string.risk_of_account_freezing);
                }else if(Integer.parseInt(result.getData().toString())==0){
                    msg=getString(R.string.account_frozen);
                }else{
                    flag=false;
                    AcceptRealTimeActivity.super.removeAllActivity(MainActivity.class);
                }
                if(flag){
                    MsgDialogContent content = new MsgDialogContent();
                    content.setTitle(getString(R.string.cancel_success));
                    content.setContent(msg);
                    content.setOkBtnContent(getString(R.string.back_home));
                    // Pressing OK clears the activity stack back to MainActivity.
                    DialogUtil.showMsgDialog(activity, content,false).setOkButton((baseDialog, v) ->{
                        AcceptRealTimeActivity.super.removeAllActivity(MainActivity.class);
                        return false;
                    });
                }
            }else{
                DialogUtil.showError(getString(R.string.cancel_fail));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMapView != null){
            mMapView.onPause();
        }
    }
    @Override
    protected void onResume() {
        // Replays queued statuses in arrival order with one bundle built from the current order.
        // Example: a queue of [ARRIVE_DEPARTURE, ON_THE_GO] swaps the fragment twice, leaving the
        // depart fragment visible, and submits two syncs.
        if(waitExecutedStatus.size()>0){
            Bundle bundle = new Bundle();
            bundle.putString("order",GsonUtil.toJsonStr(order));
            waitExecutedStatus.forEach((status)->{
                if(status.equals(OrderStatusDescEnum.ARRIVE_DEPARTURE.getValue())){
                    realTimeArriveFragment(bundle);
                }else if(status.equals(OrderStatusDescEnum.ON_THE_GO.getValue())){
                    realTimeDepartFragment(bundle);
                }else if(status.equals(OrderStatusDescEnum.ON_ARRIVAL.getValue())){
                    realTimeArriveEndPoiFragment(bundle);
                }else if(status.equals(OrderStatusDescEnum.LAUNCH_FUND.getValue())){
                    Intent it = new Intent();
                    it.putExtra("orderId",order.getOrderId());
                    super.skipPageWithParams(PayCompleteActivity.class,it,true);
                }else if(status.equals(OrderStatusEnum.FINISHED.getValue())){
                    NettyManage.closeAllNetty();
                    Intent it = new Intent();
                    it.putExtra("orderId",order.getOrderId());
                    skipPageWithParams(PayCompleteActivity.class,it,true);
                }
                // A sync is submitted for every queued status, including the ones that leave for
                // PayCompleteActivity.
                ThreadPoolUnit.getRealTimeSingle().submit(()->{
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            });
            // The list is swapped for a new one after forEach finishes, so it is not changed while
            // forEach is going through it.
            waitExecutedStatus = new ArrayList<>();
        }
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the map, the sync manager and this order's Netty channel, then shuts the fixed
        // real-time pool.
        super.onDestroy();
        mapManager.onDestroy();
        synchronizationManage.release();
        NettyManage.closeNetty(order.getOrderCode());
        ThreadPoolUnit.closeRealTimeFixed();
    }

}
