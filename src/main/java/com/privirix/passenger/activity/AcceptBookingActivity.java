/*
 * Drives the passenger's view of a booked ride from submission to payment. It reads the order from
 * the intent and registers one main-looper Handler per server push event, keyed by the order code.
 * As events move the order forward, it swaps the bottom-sheet fragment and queues a state sync
 * through SynchronizationDisplayManager on a booking executor. Events that arrive while the app is
 * in the background are stored as status values and replayed in arrival order by onResume. Once
 * the Baidu map has loaded, the order is fetched again from the server to choose the first
 * fragment.
 */
package com.privirix.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.blankj.utilcode.util.AppUtils;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.map.SynchronizationDisplayManager;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingArriveEndPoi;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingArriveStartPoi;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingCome;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingDepart;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingWait;
import com.privirix.passenger.constant.enums.ErrorStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.service.IPoiInfoCallBack;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AcceptBookingActivity extends BaseActivity {

    /**
     * This activity, passed as the context to the map helpers, the push manager, API calls and
     * dialogs, including from lambdas that run on pool threads.
     */
    private Activity target;

    private MapManager mapManager;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private SynchronizationDisplayManager synchronizationManage;
    /**
     * Current order. The departure push, the completion push and the map-loaded refetch replace it
     * whole. The arrival and pickup handlers change its status in place before it is serialized
     * into each fragment's bundle.
     */
    private Order order;
    /**
     * Status values received while the app was not in the foreground, in arrival order. onResume
     * replays them and then replaces the list, and onCreate creates it before any handler is
     * registered.
     */
    private List<Integer> waitExecutedStatus;

    // 只调用一次
    private boolean naviHandled = false;

    // 司机出发前往预约地点
    private final Handler departStartLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                // Skips the push when existActivity reports no AcceptBookingActivity.
                if (!existActivity(AcceptBookingActivity.class))
                    return;

                // The push payload becomes the new order, so the navi-yaw channel is opened with
                // its order code. The my-location layer, which bookingMapShow turns off for
                // submitted orders, is switched back on.
                order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);
                NettyManage.openNaviYawNetty(target, order.getOrderCode());
                mBaiduMap.setMyLocationEnabled(true);

                Bundle bundle = new Bundle();
                bundle.putString("order", GsonUtil.toJsonStr(order));

                // In the background only the status is queued. onResume later shows the same
                // AcceptBookingCome fragment, built from the order as it stands then.
                if (!AppUtils.isAppForeground())
                    waitExecutedStatus.add(OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue());
                else
                    bookingComeFragment(bundle);
            }
        }
    };

    private final Handler subscribeCancelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // This handler has no existActivity check and does not read the payload. It sends the
            // passenger back to WaitActivity with the current order and its position data.
            if (msg.what == 200) {

                if (!AppUtils.isAppForeground()) {
                    waitExecutedStatus.add(OrderStatusEnum.CANCEL.getValue());
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("positionData", PositionData.OrderToPositionData(order));
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                skipPageWithParams(WaitActivity.class, intent, true);
            }
        }
    };

    // 导航路线
    private final Handler orderNaviHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Posted both by the route push and by mapLoadedCallback. Setting naviHandled here
            // stops the map-loaded path from requesting the route a second time.
            if(msg.what == 200) {
                if (!existActivity(AcceptBookingActivity.class))
                    return;

                naviHandled = true;
                DialogUtil.showWait(getString(R.string.reading_route));
                // closeBookingFixed targets the fixed pool that motoristLocationHandler submits
                // driver moves to. It runs before the route update is queued on the same single
                // booking executor the status handlers use.
                ThreadPoolUnit.closeBookingFixed();

                ThreadPoolUnit.getBookingSingle().submit(() -> {
                    int result;
                    try {
                        result = synchronizationManage.updateOrderState(order);
                        // The success message is shown only for SUCCESS. Any other result shows
                        // the error that ErrorStatusEnum names for it.
                        if(result != ErrorStatusEnum.SUCCESS.getValue()) {
                            DialogUtil.showError(ErrorStatusEnum.fromValue(result).getName());
                        } else {
                            DialogUtil.showSuccess(getString(R.string.route_get_success));
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        DialogUtil.showError(ErrorStatusEnum.ROUTE_ERROR.getName());
                    }
                });
            }
        }
    };

    // 到达预约地点时
    private final Handler arriveStartLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                if (!existActivity(AcceptBookingActivity.class)) {
                    return;
                }

                // 改变订单状态
                order.setStatus(OrderStatusDescEnum.ARRIVE_DEPARTURE.getValue());
                // The bundle is built after the status change, so both the fragment and the later
                // sync see the arrived state.
                Bundle bundle = new Bundle();
                bundle.putString("order", GsonUtil.toJsonStr(order));

                // In the background the OrderStatusEnum value is queued, which onResume maps to
                // bookingArriveFragment. In the foreground the fragment swap comes first, then
                // updateOrderState runs off the main thread.
                if (!AppUtils.isAppForeground())
                    waitExecutedStatus.add(OrderStatusEnum.ARRIVE_DEPARTURE.getValue());
                else {
                    bookingArriveFragment(bundle);

                    ThreadPoolUnit.getBookingSingle().submit(() -> {
                        try {
                            synchronizationManage.updateOrderState(order);
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    };

    // 接到乘客时
    private final Handler receivePassengerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                if (!existActivity(AcceptBookingActivity.class))
                    return;

                // 前往中
                order.setStatus(OrderStatusDescEnum.ON_THE_GO.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("order", GsonUtil.toJsonStr(order));

                // The queued value comes from OrderStatusDescEnum, and onResume compares it
                // against the same enum, so the replay shows AcceptBookingDepart.
                if (!AppUtils.isAppForeground()) {
                    waitExecutedStatus.add(OrderStatusDescEnum.ON_THE_GO.getValue());
                    return;
                }

                bookingDepartFragment(bundle);

                // Any ExecutionException or InterruptedException from the sync is only printed, so
                // a failed sync still leaves the new fragment on screen.
                ThreadPoolUnit.getBookingSingle().submit(() -> {
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };

    // 到达目的地时
    private final Handler arriveEndLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                if (!existActivity(AcceptBookingActivity.class))
                    return;

                // In the background the order's own status is queued, which now equals ON_ARRIVAL,
                // so onResume replays it as bookingArriveEndPoiFragment.
                order.setStatus(OrderStatusDescEnum.ON_ARRIVAL.getValue());
                Bundle bundle = new Bundle();
                bundle.putString("order", GsonUtil.toJsonStr(order));

                if (!AppUtils.isAppForeground()) {
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }

                bookingArriveEndPoiFragment(bundle);

                ThreadPoolUnit.getBookingSingle().submit(() -> {
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };

    // 订单完成
    private final Handler orderCompleteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                // There is no existActivity check here. The payload replaces the order first, so
                // the queued status is whatever the server sent, and onResume acts on it only when
                // it is LAUNCH_FUND or FINISHED.
                order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);

                if (!AppUtils.isAppForeground()) {
                    waitExecutedStatus.add(order.getStatus());
                    return;
                }

                // All push channels are closed only for FINISHED. Any other status in this push
                // still opens PayCompleteActivity with the order id.
                if (order.getStatus().equals(OrderStatusEnum.FINISHED.getValue())) {
                    NettyManage.closeAllNetty();
                }

                Intent intent = new Intent();
                intent.putExtra("orderId", order.getOrderId());
                skipPageWithParams(PayCompleteActivity.class, intent, true);
            }
        }
    };

    // 司机位置回调
    private final Handler motoristLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 200) {
                // A local Order shadows the field, so driver position pushes never replace the
                // activity's order. Each payload is passed to motormanMoveRoute on the fixed
                // booking pool.
                Order order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);

                ThreadPoolUnit.getBookingFixed().submit(() -> {
                    synchronizationManage.motormanMoveRoute(order);
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept);
        target = this;
        waitExecutedStatus = new ArrayList<>();

        // initView parses the order and registers the handlers. initMapView then builds mBaiduMap
        // and synchronizationManage, which those handlers and mapLoadedCallback use. The
        // map-loaded callback is what picks the first bottom fragment.
        initView();
        initMapView();
        // 地图加载完成回调
        mapLoadedCallback();
    }

    private void initView() {
        // Requires an "order" JSON extra. Its order code is part of every handler key, so it must
        // be parsed before initBookingHandle runs.
        order = GsonUtil.jsonToBean(getIntent().getExtras().getString("order"), Order.class);
        // 左返回
        super.returnMainPage(findViewById(R.id.accept_return));
        // 初始化订单消息监听器
        initBookingHandle();

        // 安全中心
        findViewById(R.id.accept_security_btn).setOnClickListener(v -> super.replaceFragment(new SafeCenter(), R.id.accept_frame));
    }

    private void initMapView() {
        // 初始化地图
        mMapView = findViewById(R.id.waiting_accept_mapview);
        // This BaiduMap is shared by MapManager, SynchronizationDisplayManager and the handlers.
        // SynchronizationDisplayManager is built after MapManager because it takes it as an
        // argument.
        mBaiduMap = mMapView.getMap();
        // 初始化地图处理器
        mapManager = new MapManager(target, mBaiduMap, mMapView);
        // 设置第一次定位
        mapManager.isFirstLoc = true;
        // 初始化地图
        mapManager.initMapView();
        // 初始化同步显示管理器
        synchronizationManage = new SynchronizationDisplayManager(target, mBaiduMap, mapManager);
        // 定位监听
        mapManager.onClickListener(findViewById(R.id.accept_location));
    }

    /**
     * Each key joins an event name, the PASSENGER tag (left out of the navi-yaw key) and this
     * order's code, so pushes about other orders do not reach these handlers.
     */
    private void initBookingHandle() {
        // 出发前往预约地点处理器
        NettyHandleHolder.set("ORDER_STATUS_SUBSCRIBE_ARRIVE_START_LOCATION:PASSENGER:" + order.getOrderCode(), departStartLocationHandler);
        // 路程规划处理器
        NettyHandleHolder.set("ORDER_NAVI_YAW:" + order.getOrderCode(), orderNaviHandler);
        // 订单取消处理器
        NettyHandleHolder.set("ORDER_STATUS_SUBSCRIBE_CANCEL:PASSENGER:" + order.getOrderCode(), subscribeCancelHandler);
        // 出发地到达处理器
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_START_LOCATION:PASSENGER:" + order.getOrderCode(), arriveStartLocationHandler);
        // 接到乘客处理器
        NettyHandleHolder.set("ORDER_STATUS_RECEIVE_PASSENGER:PASSENGER:" + order.getOrderCode(), receivePassengerHandler);
        // 目的地到达处理器
        NettyHandleHolder.set("ORDER_STATUS_ARRIVE_DESTINATION_QUEUE:PASSENGER:" + order.getOrderCode(), arriveEndLocationHandler);
        // 订单完成处理器
        NettyHandleHolder.set("ORDER_STATUS_COMPLETED:PASSENGER:" + order.getOrderCode(), orderCompleteHandler);
        // 司机位置处理器
        NettyHandleHolder.set("ORDER_PASSENGER_LOCATION:PASSENGER:" + order.getOrderCode(), motoristLocationHandler);
    }

    /**
     * Picks the bottom fragment from the order's status, and SUBMITTED also draws the booking
     * markers. A status not listed here, such as CANCEL, replaces no fragment.
     */
    private void loadBottomFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("order", GsonUtil.toJsonStr(order));

        switch (OrderStatusEnum.fromValue(order.getStatus())) {
            case SUBMITTED:
                bookingWaitFragment(bundle);
                // 地图显示预约信息
                bookingMapShow();
                break;
            case DEPART_SUBSCRIBE_PLACE:
                bookingComeFragment(bundle);
                break;
            case ARRIVE_DEPARTURE:
                bookingArriveFragment(bundle);
                break;
            case ON_THE_GO:
                bookingDepartFragment(bundle);
                break;
            case ON_ARRIVAL:
                bookingArriveEndPoiFragment(bundle);
                break;
        }
    }

    // 初始化页面view高度
    private void initHeight(int baseHeight) {
        // bottomHeight is the base height plus the status image height. The map height is the
        // screen height minus bottomHeight, plus the image height, plus 60. The icon offset
        // subtracts half the image height from bottomHeight. For example, base 400, image 40 and
        // screen 2000 give 440, 1660 and 420; an odd image height of 41 halves to 20.
        int statusMapHeight = CommonUtils.getViewHeight(target, R.id.imageView);
        bottomHeight = baseHeight + statusMapHeight;
        mapViewHeight = CommonUtils.getScreenHeight(target) - bottomHeight + statusMapHeight + 60;
        iconHeight = bottomHeight - statusMapHeight / 2;
    }

    // 等待司机出发
    private void bookingWaitFragment(Bundle bundle) {
        // The fragment calls back with its measured base height. The callback then resizes the
        // bottom sheet and map and places the security and location buttons at iconHeight.
        AcceptBookingWait acceptBookingWait = new AcceptBookingWait(baseHeight -> {
            initHeight(baseHeight);
            mapManager.overrideBottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        acceptBookingWait.setArguments(bundle);
        // The new fragment replaces whatever is in accept_bottom_fragment, so a repeated or
        // replayed status just swaps in a fresh instance.
        replaceFragment(acceptBookingWait, R.id.accept_bottom_fragment, false);
    }

    // 前往中
    private void bookingComeFragment(Bundle bundle) {
        // Same resizing callback as bookingWaitFragment. Reached from the departure push, from
        // loadBottomFragment or from the onResume replay.
        AcceptBookingCome acceptBookingCome = new AcceptBookingCome(baseHeight -> {
            initHeight(baseHeight);
            mapManager.overrideBottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        acceptBookingCome.setArguments(bundle);
        replaceFragment(acceptBookingCome, R.id.accept_bottom_fragment, false);
    }

    // 已到达
    private void bookingArriveFragment(Bundle bundle) {
        // Shown when the driver reaches the pickup point, with the same resizing callback as the
        // other bottom fragments.
        AcceptBookingArriveStartPoi acceptBookingArriveStartPoi = new AcceptBookingArriveStartPoi(baseHeight -> {
            initHeight(baseHeight);
            mapManager.overrideBottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        acceptBookingArriveStartPoi.setArguments(bundle);
        replaceFragment(acceptBookingArriveStartPoi, R.id.accept_bottom_fragment, false);
    }

    // 前往目的地
    private void bookingDepartFragment(Bundle bundle) {
        // Shown once the passenger is picked up, with the same resizing callback as the other
        // bottom fragments.
        AcceptBookingDepart acceptBookingDepart = new AcceptBookingDepart(baseHeight -> {
            initHeight(baseHeight);
            mapManager.overrideBottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        acceptBookingDepart.setArguments(bundle);
        replaceFragment(acceptBookingDepart, R.id.accept_bottom_fragment, false);
    }

    // 到达目的地
    private void bookingArriveEndPoiFragment(Bundle bundle) {
        // Shown on arrival at the destination, with the same resizing callback as the other bottom
        // fragments.
        AcceptBookingArriveEndPoi acceptBookingArriveEndPoi = new AcceptBookingArriveEndPoi(baseHeight -> {
            initHeight(baseHeight);
            mapManager.overrideBottomSheet(R.id.accept_sheet, findViewById(R.id.accept_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        acceptBookingArriveEndPoi.setArguments(bundle);
        replaceFragment(acceptBookingArriveEndPoi, R.id.accept_bottom_fragment, false);
    }

    // 预约状态下地图上的显示
    private void bookingMapShow() {
        // 清除旧标志
        mBaiduMap.clear();
        // Used only for SUBMITTED orders. The my-location layer stays off until
        // departStartLocationHandler enables it.
        mBaiduMap.setMyLocationEnabled(false);

        // Marker images are loaded from the app's assets, scaled by screen density.
        BitmapDescriptor startBd = BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png");
        BitmapDescriptor endBd = BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png");

        // 生成新标志
        MarkerOptions stringOption = new MarkerOptions()
                .position(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()))
                .icon(startBd);
        MarkerOptions endOption = new MarkerOptions()
                .position(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()))
                .icon(endBd);

        // The start marker goes at the departure point and the end marker at the arrival point.
        mBaiduMap.addOverlay(stringOption);
        mBaiduMap.addOverlay(endOption);

        // 缩放
        mapManager.centralPoint(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));

        // 标记点
        View bubblelayout = getLayoutInflater().inflate(R.layout.bubble_translucence, null);
        // The bubble reads driver_location and is attached to the departure point.
        TextView textView = bubblelayout.findViewById(R.id.bubble_text);
        textView.setText(getResources().getString(R.string.driver_location));

        // -80 is the InfoWindow y offset, which places the bubble relative to the departure
        // marker.
        InfoWindow window = new InfoWindow(bubblelayout, new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()), -80);
        mBaiduMap.showInfoWindow(window);
    }

    // 地图加载完成回调
    public void mapLoadedCallback() {
        // The refetch waits for the map to load, so loadBottomFragment and bookingMapShow can draw
        // on it. The network call runs on the cached pool, and the fragment swap is posted back to
        // the UI thread.
        mBaiduMap.setOnMapLoadedCallback(() -> {

            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                JsonResult result = JsonResult.getInstance(
                        ApiUtils.getSync(this, "/passengerClient/order/client/getDriverPositionOrder/" + order.getOrderId(), ApiUtils.setTokenHeader(this), true)
                );

                if (result.isSuccess()) {
                    // The server's order replaces the one from the intent before the fragment is
                    // chosen and before its status is tested.
                    order = GsonUtil.jsonToBean(result.getDataJson(), Order.class);
                    runOnUiThread(this::loadBottomFragment);
                    // 尚未获取导航且订单不是已提交状态时，获取最新的导航信息
                    if(!naviHandled && !order.getStatus().equals(OrderStatusEnum.SUBMITTED.getValue())){
                        // setMessage builds a message with what set to 200, so orderNaviHandler's
                        // check passes. That handler runs on the main looper even though this code
                        // runs on a pool thread.
                        orderNaviHandler.sendMessage(setMessage(200, null));
                    }
                } else {
                    // On failure the message is only logged, and no bottom fragment is loaded.
                    Log.e("获取订单数据失败", result.getMsg());
                }
            });

        });
    }

    // 分享路线到第三方导航
    public void shareMapRoute() {
        // The route handed to shareRoute runs from the order's departure coordinates to its
        // arrival coordinates.
        LatLng startLatlng = new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue());
        LatLng endLatlng = new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue());
        mapManager.shareRoute(startLatlng, endLatlng);
    }

    // 取消订单方法
    public void cancelOrderMethod(String modbusParam) {
        // The order id and modbusParam are joined by "&" in the request path. On success all push
        // channels close before the returned data decides the follow-up.
        ThreadPoolUnit.getBookingSingle().submit(() -> {
            JsonResult result = JsonResult.getInstance(ApiUtils.getSync(target, "/passengerClient/order/client/cancelOrder/" + order.getOrderId() + "&" + modbusParam, ApiUtils.setTokenHeader(target), true));
            if (result.isSuccess()) {
                DialogUtil.showSuccess(getString(R.string.cancel_success));
                NettyManage.closeAllNetty();

                //是否弹框提示
                boolean isMsg = true;
                String msgContent = "";
                // 1：账号冻结风险，0：账号已冻结
                if (Integer.parseInt(result.getData().toString()) == 1) {
                    msgContent = getString(R.string.risk_of_account_freezing);
                } else if (Integer.parseInt(result.getData().toString()) == 0) {
                    msgContent = getString(R.string.account_frozen);
                } else {
                    isMsg = false;
                    removeAllActivity(MainActivity.class);
                }

                if (isMsg) {
                    MsgDialogContent msgDialogContent = new MsgDialogContent();
                    msgDialogContent.setTitle(getString(R.string.cancel_success));
                    msgDialogContent.setContent(msgContent);
                    msgDialogContent.setOkBtnContent(getString(R.string.back_home));
                    // In both freeze cases, the return to MainActivity happens only when the
                    // back_home button is pressed.
                    DialogUtil.showMsgDialog(target, msgDialogContent, false).setOkButton((baseDialog, v1) -> {
                        removeAllActivity(MainActivity.class);
                        return false;
                    });
                }
            } else {
                // On failure only cancel_fail is shown, and the passenger stays on this page.
                DialogUtil.showError(getString(R.string.cancel_fail));
            }
        });
    }

    // 出发时，定位点请求回调
    private void uploadOrderPassengerDepartLocation() {
        mapManager.isContinueLoc = true;
        mapManager.setPoiInfoCallBack(new IPoiInfoCallBack() {
            @Override
            public void poiListCallBack(List<PoiInfo> poiList, int currentPage) {

            }
            @Override
            public void startLatLngCallBack(LatLng startLatlng) {

            }
            @Override
            public void sendLatLngCallBack(LatLng sendLatlng) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map view only once it has been created.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    // 补执行在后台时收到的状态变更
    @Override
    protected void onResume() {
        // Replays each queued status in arrival order against the current order, before
        // super.onResume. Every entry, matched or not, also queues an updateOrderState.
        if (waitExecutedStatus.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("order", GsonUtil.toJsonStr(order));
            waitExecutedStatus.forEach(s -> {
                if (s.equals(OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue()))
                    bookingComeFragment(bundle);
                else if (s.equals(OrderStatusEnum.CANCEL.getValue())) {
                    Intent intent = new Intent();
                    intent.putExtra("positionData", PositionData.OrderToPositionData(order));
                    intent.putExtra("order", GsonUtil.toJsonStr(order));
                    // After a CANCEL entry moves to WaitActivity, the loop still goes on to any
                    // later entries.
                    skipPageWithParams(WaitActivity.class, intent, true);
                } else if (s.equals(OrderStatusEnum.ARRIVE_DEPARTURE.getValue())) bookingArriveFragment(bundle);
                else if (s.equals(OrderStatusDescEnum.ON_THE_GO.getValue())) bookingDepartFragment(bundle);
                else if (s.equals(OrderStatusDescEnum.ON_ARRIVAL.getValue())) bookingArriveEndPoiFragment(bundle);
                else if (s.equals(OrderStatusEnum.LAUNCH_FUND.getValue())) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", order.getOrderId());
                    skipPageWithParams(PayCompleteActivity.class, intent, true);
                } else if (s.equals(OrderStatusEnum.FINISHED.getValue())) {
                    NettyManage.closeAllNetty();
                    Intent intent = new Intent();
                    intent.putExtra("orderId", order.getOrderId());
                    skipPageWithParams(PayCompleteActivity.class, intent, true);
                }
                ThreadPoolUnit.getBookingSingle().submit(() -> {
                    try {
                        synchronizationManage.updateOrderState(order);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            });
            // A new list replaces the old one after the loop, instead of the old list being
            // changed while forEach iterates it.
            waitExecutedStatus = new ArrayList<>();
        }
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map manager, the sync manager, this order's push channel and the fixed
        // booking pool.
        mapManager.onDestroy();
        synchronizationManage.release();
        NettyManage.closeNetty(order.getOrderCode());
        ThreadPoolUnit.closeBookingFixed();
        Log.e("", "销毁了地图");
    }
}
