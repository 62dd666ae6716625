/*
 * Shows the passenger's waiting screen after an order is placed, until a driver accepts it or the
 * passenger cancels. onCreate sets up the map before parsing the order and drawing the route
 * marks, then loads a bottom panel for either a booking or a real-time order and registers the
 * matching handler with NettyHandleHolder under a key built from the order code. When a 200
 * message arrives, the handler opens the accept screen, or, if the app is in the background,
 * stores the order JSON so onResume can open it later. A Timer counts waiting seconds on the
 * cancel button and raises one timeout dialog at three minutes, and a network callback shows or
 * hides an outage popup.
 */
package com.privirix.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.blankj.utilcode.util.AppUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.DrawMapMark;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.components.bottom.wait.WaitRealTimeBottom;
import com.privirix.passenger.components.bottom.wait.WaitSubscribeBottom;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.listener.NetworkListener;
import com.privirix.passenger.netty.holder.NettyHandleHolder;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;
import com.privirix.passenger.utils.NotificationCompatUtil;
import com.privirix.passenger.utils.RippleUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;
import com.privirix.passenger.utils.im.BitMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WaitActivity extends BaseActivity {

    private static final String TAG = "WaitActivity";

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private MapManager mapManager;

    /**
     * Draws the wave animation around the start point; onDestroy removes it.
     */
    private RippleUtil rippleUtil;

    private DrawMapMark drawMapMark;

    private WaitSubscribeBottom waitSubscribeBottom;

    private WaitRealTimeBottom waitRealTimeBottom;

    private Bundle extras;

    private Activity activity;

    private PositionData positionData;

    /**
     * Key of the boarding-point picture in ImageCacheUtil, taken from the extras or set later by
     * the background task in initLocationPicture; it is passed to the bottom panel.
     */
    private String mImageCacheKey;

    private Order order;

    /**
     * Non-empty only when a driver accepted the order while the app was in the background;
     * onResume uses this to open the accept screen and then clears it.
     */
    private List<Integer> waitExecutedStatus;

    /**
     * Raw order JSON kept from the handler message while backgrounded, forwarded as the "order"
     * extra on resume.
     */
    private String orderHandlerMsg;

    /**
     * Created only when a stored order time exists for this order code; ticks once a second on its
     * own thread.
     */
    private Timer timer;

    // 网络监听回调, 销毁时移除
    private NetworkListener.NetworkEvent networkEvent;

    // 控制请求是否超时
    final AtomicBoolean timeOut = new AtomicBoolean(true);

    /**
     * Handles acceptance of a real-time order; only messages with what 200 are acted on, all
     * others are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler disposeRealTimeOrderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what != 200) return;
            // The message object is the accepted order as JSON; it replaces the order field and is
            // also forwarded unchanged to the next screen.
            order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);
            NotificationCompatUtil notificationCompatUtil = new NotificationCompatUtil(
                    activity,
                    order.getOrderCode(),
                    order.getOrderCode()
            );
            // The order id, truncated to int, serves as the notification id, so a second notice
            // for the same order reuses the same id.
            notificationCompatUtil.sendNotificationSkip(order.getOrderId().intValue(),
                    getString(R.string.received_by_driver),
                    "悠出行",
                    WaitActivity.class
            );
            // Clearing the flag stops the waiting timer from raising the timeout dialog after a
            // driver has accepted.
            timeOut.set(false);

            // 是否放入后台
            if (!AppUtils.isAppForeground()) {
                // Deletes the saved order time under the order code, so a restarted waiting screen
                // will not resume the counter; the navigation is deferred to onResume.
                ShareUtils.del(activity, order.getOrderCode());
                waitExecutedStatus.add(OrderStatusDescEnum.SUBMITTED.getValue());
                orderHandlerMsg = String.valueOf(msg.obj);
                return;
            }

            Intent intent = new Intent(activity, AcceptRealTimeActivity.class);
            intent.putExtra("order", String.valueOf(msg.obj));
            startActivity(intent);

            finishThis(MainActivity.class);
        }
    };



    /**
     * Same flow as the real-time handler, but registered under the booking key and leading to
     * AcceptBookingActivity.
     */
    @SuppressLint("HandlerLeak")
    Handler disposeBookingOrderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what != 200) {
                return;
            }

            order = GsonUtil.jsonToBean(String.valueOf(msg.obj), Order.class);
            NotificationCompatUtil notificationCompatUtil = new NotificationCompatUtil(
                    activity,
                    order.getOrderCode(),
                    order.getOrderCode()
            );
            notificationCompatUtil.sendNotificationSkip(order.getOrderId().intValue(),
                    getString(R.string.received_by_driver),
                    "悠出行",
                    WaitActivity.class
            );
            timeOut.set(false);

            if (!AppUtils.isAppForeground()) {
                ShareUtils.del(activity, order.getOrderCode());
                waitExecutedStatus.add(OrderStatusDescEnum.SUBMITTED.getValue());
                orderHandlerMsg = String.valueOf(msg.obj);
                return;
            }


            Intent intent = new Intent(activity, AcceptBookingActivity.class);
            intent.putExtra("order", String.valueOf(msg.obj));
            startActivity(intent);

            finishThis(MainActivity.class);
        }
    };

    /**
     * Shows the timeout dialog for any message; the timer sends it on the main looper so the
     * dialog is built on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler timeOutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.order_timeout));
            msgDialogContent.setContent(getString(R.string.no_driver_accept_order));
            msgDialogContent.setOkBtnContent(getString(R.string.relate_customer_service));
            msgDialogContent.setCancelContent(getString(R.string.wait_again));

            DialogUtil.showMsgDialog(activity, msgDialogContent, true)
                    .setOkButton((baseDialog, v) -> {
                        CustomerCenter customerCenter = new CustomerCenter();
                        replaceFragment(customerCenter, R.id.wait_frame);
                        return false;
                    })
                    .setCancelButton((baseDialog, v) -> false);
        }
    };



    /**
     * Order matters: the map objects must exist before markLocation draws on them, and
     * markLocation must set the order field before clickCancelOrder reads its code.
     * waitExecutedStatus is created before the handlers are registered so a message can never find
     * it null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        extras = this.getIntent().getExtras();
        activity = this;
        waitExecutedStatus = new ArrayList<>();
        initMapView();
        initLocationPicture();
        markLocation();
        clickCancelOrder();
        securityCenter();
        initNetworkEvent();
    }

    private void initMapView() {
        mMapView = findViewById(R.id.wait_mapview);
        // Drops one child view of the map view by position before the map is configured.
        mMapView.removeViewAt(2);
        mBaiduMap = mMapView.getMap();
        mapManager = new MapManager(activity, mBaiduMap, mMapView);
        mapManager.initMapView();
        drawMapMark = new DrawMapMark(mBaiduMap);
        ImageButton locationIconBtn = findViewById(R.id.wait_location);
        mapManager.onClickListener(locationIconBtn);
        // Sets up the bottom sheet with ratio values; the bottom panel later replaces them with
        // pixel heights through overrideBottomSheet.
        mapManager.bottomSheet(R.id.wait_bottom_sheet,
                findViewById(R.id.wait_return), 1.5f, 3.5f);
    }

    private void markLocation() {
        // 位置数据
        positionData = getIntent().getParcelableExtra("positionData");
        // Parsed from the "order" extra; loadBottomFragment below needs its id and code.
        order = GsonUtil.jsonToBean(extras.getString("order"), Order.class);
        // 底部等待信息
        loadBottomFragment();
        // 波动效果
        rippleUtil = new RippleUtil();
        rippleUtil.addWaveAnimation(positionData.getStartLatLng(), mBaiduMap);
        // 绘制起始地点
        mapManager.centralPoint(positionData.getStartLatLng());
        drawMapMark.drawStartingMark(positionData.getStartLatLng());
        // 绘制目的地地点
        drawMapMark.drawDestinationMark(positionData.getDestinationLatLng());
        returnMainPage(findViewById(R.id.wait_return));
    }

    /**
     * If the extras already carry a cache key, the picture is cached and nothing is fetched.
     * Otherwise a pooled thread asks for the file list of this order's boarding point and, on
     * success, downloads and caches the bitmap under its original file name.
     */
    private void initLocationPicture() {
        mImageCacheKey = extras.getString("imageCacheKey");
        if (mImageCacheKey != null) {
            return;
        }
        ImageCacheUtil imageCacheUtil = ImageCacheUtil.getInstance();
        // The order id is read from the extras here: markLocation sets the order field only after
        // this method has returned, while the task below may already be running.
        Long orderId = GsonUtil.jsonToBean(extras.getString("order"), Order.class).getOrderId();
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            Map<String, Object> request = new HashMap<>();
            request.put("refId", orderId);
            request.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
            String postResultStr = ApiUtils.postSync(activity, "/fileClient/file/getFileList",
                    request, ApiUtils.setTokenHeader(activity), true);
            JsonResult result = JsonResult.getInstance(postResultStr);
            // A blank body or the literal text "null" means no picture exists for the order, and
            // the key stays unset.
            if (result.isSuccess()
                    && StrUtil.isNotBlank(result.getDataJson())
                    && !Objects.equals(result.getDataJson(), "null")) {
                Map<String, Object> map = JSON.parseObject(result.getDataJson(), Map.class);
                String imgName = String.valueOf(map.get("oldFileName"));
                // The download is skipped when that name is already cached; the key is still set
                // so the panel can look it up.
                if (!imageCacheUtil.isKey(String.valueOf(map.get("oldFileName")))) {
                    String imgUrl = ApiConstants.LOCATION + "/upload/"
                            + map.get("folder") + "/" + map.get("updateFileName");
                    imageCacheUtil.setCache(imgName, BitMapUtil.getBitMapFromUrl(imgUrl));
                }
                mImageCacheKey = imgName;
            }
        });
    }

    /**
     * Derives pixel sizes from the panel height given by the bottom fragment. Example: panel 200,
     * cancel row 100, image 40 gives bottomHeight 200+100+40-10 = 330; on a 2000 px screen
     * mapViewHeight is 2000-330+100+30 = 1800 and iconHeight is 330-20 = 310.
     */
    private void initHeight(int starScoreLinearLayout) {
        int imageViewHeight = CommonUtils.getViewHeight(this, R.id.imageView);
        int cancelLinearLayoutHeight = CommonUtils.getViewHeight(this, R.id.wait_cancel_Layout);
        bottomHeight = starScoreLinearLayout + cancelLinearLayoutHeight + imageViewHeight - 10;
        int screenHeight = CommonUtils.getScreenHeight(this);
        mapViewHeight = screenHeight - bottomHeight + cancelLinearLayoutHeight + 30;
        iconHeight = bottomHeight - (imageViewHeight / 2);
    }

    /**
     * Chooses the panel by order type: a reservation gets WaitSubscribeBottom and the booking
     * handler, anything else gets WaitRealTimeBottom and the real-time handler. Both panels report
     * their height through a callback that resizes the sheet and moves the two icon buttons.
     */
    private void loadBottomFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("positionData", GsonUtil.toJsonStr(positionData));
        bundle.putString("imageCacheKey", mImageCacheKey);
        // The order field must be parsed before this runs, or getOrderId fails.
        bundle.putLong("orderId", order.getOrderId());
        if (positionData.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {

            // 底部预约等待
            waitSubscribeBottom = new WaitSubscribeBottom(height -> {
                initHeight(height);

                mapManager.overrideBottomSheet(R.id.wait_bottom_sheet,
                        findViewById(R.id.wait_return), bottomHeight, mapViewHeight);
                mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
                mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
            });
            waitSubscribeBottom.setArguments(bundle);
            super.replaceFragment(waitSubscribeBottom, R.id.wait_bottom_fragment, false);

            // The key pairs the order code with a status prefix, so only status messages for this
            // order reach the handler.
            NettyHandleHolder.set("ORDER_STATUS_SUBSCRIBE_RECEIVE:PASSENGER:"
                    + order.getOrderCode(), disposeBookingOrderHandler);


            // Reformats the booking time as month, day, hour and minute, then fills it into the
            // string resource shown in the bubble at the start point.
            String bookingTimeFormatValue = DateUtil.format(DateUtil.parse(positionData.getBookingTime()), "MM月dd日 HH:mm");
            String bookingTimeCallValue = String.format(getResources().getString(R.string.booking_time_call), bookingTimeFormatValue);
            drawMapMark.drawMarkInfoWindow(activity,
                    positionData.getStartLatLng(),
                    R.layout.bubble_booking_time,
                    bookingTimeCallValue
            );
            return;
        }

        // 底部实时等待
        waitRealTimeBottom = new WaitRealTimeBottom(height -> {
            initHeight(height);
            mapManager.overrideBottomSheet(R.id.wait_bottom_sheet,
                    findViewById(R.id.wait_return), bottomHeight, mapViewHeight);
            mapManager.setIcon(R.id.security_relativeLayout, 30, 0, 0, iconHeight);
            mapManager.setIcon(R.id.location_icon_btn, 0, 0, 30, iconHeight);
        });
        waitRealTimeBottom.setArguments(bundle);
        super.replaceFragment(waitRealTimeBottom, R.id.wait_bottom_fragment, false);

        NettyHandleHolder.set("ORDER_STATUS_RECEIVE:PASSENGER:"
                + order.getOrderCode(), disposeRealTimeOrderHandler);
        // Real-time orders show the waiting bubble with no text.
        drawMapMark.drawMarkInfoWindow(activity, positionData.getStartLatLng(),
                R.layout.bubble_wait, null);
    }


    private void securityCenter() {
        ImageButton securityBtn = findViewById(R.id.security_btn);
        // One SafeCenter instance is made here and reused on every tap.
        SafeCenter safeCenter = new SafeCenter();
        securityBtn.setOnClickListener(v -> replaceFragment(safeCenter, R.id.wait_frame));
    }

    /**
     * The counter starts from the seconds already passed since the order time saved under the
     * order code, so it keeps counting across restarts of this screen. With no saved time, no
     * timer runs and only the cancel dialog is wired.
     */
    private void clickCancelOrder() {
        Button cancelButton = findViewById(R.id.wait_btn);
        String orderTime = ShareUtils.getString(activity, order.getOrderCode());
        if (StrUtil.isNotBlank(orderTime)) {
            // Single-element array so the TimerTask can change the count from inside the anonymous
            // class.
            long[] num = {DateUtil.between(
                    DateUtil.parse(orderTime, "yyyy-MM-dd HH:mm:ss"),
                    DateUtil.parse(DateUtil.now(), "yyyy-MM-dd HH:mm:ss"),
                    DateUnit.SECOND
            )};
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    num[0] = num[0] + 1;
                    // The count becomes an HH:mm:ss label and back into seconds. Example: saved
                    // 170 s ago, the first tick at delay 0 gives 171 and shows 00:02:51; nine
                    // ticks later 180/60 = 3 triggers the timeout.
                    String timeBucket = DateUtil.secondToTime((int)num[0]);
                    int timeBucketSecond = DateUtil.timeToSecond(timeBucket);

                    // Text changes go through runOnUiThread because Timer tasks run off the main
                    // thread.
                    runOnUiThread(() -> cancelButton.setText(String.format("%s(%s)",
                            getResources().getString(R.string.cancelOrder), timeBucket)));

                    if (timeBucketSecond / 60 >= 3) {
                        // 超时后只提示一次
                        if (timeOut.get()) {
                            timeOut.set(false);
                            timeOutHandler.sendMessage(setMessage(200, null));
                        }
                    }
                }
            }, 0L, 1000L);
        }

        cancelButton.setOnClickListener(v -> {
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.cancel_order_content));
            msgDialogContent.setOkBtnContent(getString(R.string.cancelOrder));
            msgDialogContent.setCancelContent(getString(R.string.wait));

            // Asks for confirmation first; only the OK button calls the cancel request.
            MessageDialog dialog = DialogUtil.showMsgDialog(activity, msgDialogContent, true);
            dialog.setOkButton((dialog1, v1) -> {
                // 确认取消订单逻辑
                cancelOrderMethod(dialog);
                return false;
            }).setCancelButton((dialog1, v1) -> false);
        });
    }

    /**
     * Sends the cancel request on the single-thread pool with the token header. On success it
     * closes the dialog, reports success, closes all Netty connections and calls removeAllActivity
     * with MainActivity; on failure it shows the server's message.
     */
    private void cancelOrderMethod(MessageDialog dialog) {
        DialogUtil.showWait(getString(R.string.be_cancel_order));
        ThreadPoolUnit.getSingleThreadPool().execute(() -> {
            String resultStr = ApiUtils.getSync(activity,
                    "/passengerClient/order/client/cancelOrder/" +
                            order.getOrderId() + "&", ApiUtils.setTokenHeader(activity), true);
            JsonResult result = JsonResult.getInstance(resultStr);
            if (result.isSuccess()) {
                dialog.dismiss();
                DialogUtil.showSuccess(getString(R.string.cancel_success));
                NettyManage.closeAllNetty();
                removeAllActivity(MainActivity.class);
                return;
            }
            dialog.dismiss();
            DialogUtil.showError(result.getMsg());

        });

    }

    private void initNetworkEvent() {
        // One popup is built up front and held in a one-element array so the callbacks can reach
        // it; noAutoDismiss keeps it up until the network returns.
        final PopNotification[] unavailableDialog = {PopNotification.build()
                .setCustomView(new OnBindView<PopNotification>(R.layout.layout_network_outage_dialog) {
                    @Override
                    public void onBind(PopNotification dialog, View v) {

                    }
                })
                .setRadius(50)
                .noAutoDismiss()
        };

        // The callback is kept in networkEvent so onDestroy can unregister the same instance.
        NetworkListener.requestNetworkStatus(this, networkEvent = new NetworkListener.NetworkEvent() {
            @Override
            public void onAvailable(@NonNull Network network) {
                Log.i(TAG, "网络连接成功");
                // Popup changes are posted to the UI thread through the activity.
                activity.runOnUiThread(() -> unavailableDialog[0].hide());
            }

            @Override
            public void onLosing(@NonNull Network network, int maxMsToLive) {
                Log.i(TAG, "网络正在断开");
            }

            @Override
            public void onLost(@NonNull Network network) {
                Log.i(TAG, "网络已断开");
                activity.runOnUiThread(() -> unavailableDialog[0].show());
            }

            @Override
            public void onUnavailable() {
                Log.i(TAG, "网络不可用");
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {

            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {

            }

            @Override
            public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }



    /**
     * If a driver accepted while the app was backgrounded, this opens the accept screen that
     * matches the order type with the stored JSON, then resets the pending state so returning
     * again does not open it twice.
     */
    @Override
    protected void onResume() {
        if (waitExecutedStatus.size() > 0) {
            // 跳转到预约
            if (positionData.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                Intent intent = new Intent(activity, AcceptBookingActivity.class);
                intent.putExtra("order", orderHandlerMsg);
                startActivity(intent);

                finishThis(MainActivity.class);
            } else {
                Intent intent = new Intent(activity, AcceptRealTimeActivity.class);
                intent.putExtra("order", orderHandlerMsg);
                startActivity(intent);

                finishThis(MainActivity.class);
            }
            waitExecutedStatus = new ArrayList<>();
            orderHandlerMsg = null;
        }
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the counter thread, unregisters the network callback and releases the map and wave
        // resources; the timer is only cancelled if clickCancelOrder created one.
        super.onDestroy();
        Log.e("", "销毁了地图");
        if (timer != null) {
            timer.cancel();
        }
        NetworkListener.removeNetworkStatus(this, networkEvent);
        mapManager.onDestroy();
        rippleUtil.removeCircleWave();
    }
}
