package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptBookingActivity;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.order.CancelOrder;
import com.privirix.passenger.activity.personal.CustomerCenter;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveEndPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeArriveStartPoi;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeBottom;
import com.privirix.passenger.components.bottom.present.AcceptRealTimeDepart;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingCome;
import com.privirix.passenger.components.bottom.subscribe.AcceptBookingWait;
import com.privirix.passenger.components.bottom.wait.WaitSubscribeBottom;
import com.privirix.passenger.components.im.ChatSessionFragment;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 22 to 29: waiting for a driver and riding.
 */
public class TripJobsTest extends AppTestCase {

    private static final String DRIVER = "66881234";

    private String token;
    private Order order;

    @Before
    public void signInPassenger() {
        startUtilCode(app);
        token = signIn(newPassenger());
    }

    /** Job 22: the waiting button counts the time since the order; after 3 minutes the timeout dialog offers customer service. */
    @Test
    public void waitForDriverTimesOut() {
        WaitActivity wait = waitFor(false, 179);
        waitUntil("3 minutes on wait_btn", () -> ((TextView) wait.findViewById(R.id.wait_btn)).getText().toString()
                .startsWith(wait.getString(R.string.cancelOrder) + "(00:03:"));
        tap(wait, wait.getString(R.string.relate_customer_service));
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.wait_frame) instanceof CustomerCenter);
    }

    /** Job 23: cancel while waiting: the order is cancelled and the home page opens. */
    @Test
    public void cancelWhileWaiting() {
        WaitActivity wait = waitFor(false, 0);
        click(wait, R.id.wait_btn);
        tap(wait, wait.getString(R.string.cancelOrder));
        next(MainActivity.class);
        assertEquals(OrderStatusEnum.CANCEL.getValue(), stored().getInteger("status"));
    }

    /** Job 24: a real-time order moved by the driver from waiting to asking for payment shows each panel and ends on the pay page. */
    @Test
    public void trackRealTimeOrder() {
        AcceptRealTimeActivity accept = accepted();
        assertTrue(screenText(accept).contains("陈" + accept.getString(R.string.master_worker)));
        panel(accept, AcceptRealTimeArriveStartPoi.class, OrderStatusEnum.ARRIVE_DEPARTURE, 22.1974, 113.5409);
        panel(accept, AcceptRealTimeDepart.class, OrderStatusEnum.ON_THE_GO, 22.19, 113.538);
        panel(accept, AcceptRealTimeArriveEndPoi.class, OrderStatusEnum.ON_ARRIVAL, 22.1797, 113.5365);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.LAUNCH_FUND.getValue(), null, 22.1797, 113.5365);
        PayCompleteActivity pay = next(PayCompleteActivity.class);
        waitForText(pay, "MX-88-12");
    }

    /** Job 25: a reserved order: accepted, driver on the way, then cancelled by the driver, back to waiting. */
    @Test
    public void trackBookedOrderCancelledByDriver() {
        WaitActivity wait = waitFor(true, 0);
        assertTrue(wait.getSupportFragmentManager().findFragmentById(R.id.wait_bottom_fragment) instanceof WaitSubscribeBottom);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), DRIVER, 22.21, 113.55);
        AcceptBookingActivity accept = next(AcceptBookingActivity.class);
        waitUntil("booking wait panel", () -> bottom(accept) instanceof AcceptBookingWait);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue(), null, 22.20, 113.545);
        waitUntil("driver coming panel", () -> bottom(accept) instanceof AcceptBookingCome);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.AWAIT.getValue(), null, 22.20, 113.545);
        next(WaitActivity.class);
    }

    /** Job 26: the call kit fails, so the app dials the driver itself. */
    @Test
    public void callDriver() {
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.come_call_driver_phone);
        assertEquals("tel:00853" + DRIVER, dialled(app));
    }

    /** Job 27: chat with the driver; an empty message is refused, a sent one is stored, the driver's reply arrives. */
    @Test
    public void chatWithDriver() {
        launch(MainActivity.class);
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.accept_send_message);
        waitUntil("chat", () -> accept.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof ChatSessionFragment);
        idle();
        click(accept, R.id.send);
        assertTrue(dialogText().contains(accept.getString(R.string.input_you_send_content)));

        type(accept, R.id.input_send_content, "我在门口");
        click(accept, R.id.send);
        waitForText(accept, "我在门口");
        backend.driverMessage(order.getOrderId(), "马上到");
        waitForText(accept, "马上到");
    }

    /** Job 28: cancel an accepted order with a reason. */
    @Test
    public void cancelAcceptedOrderWithReason() {
        AcceptRealTimeActivity accept = accepted();
        click(accept, R.id.cancel_accept_btn);
        tap(accept, accept.getString(R.string.cancel_journey_text));
        assertTrue(accept.getSupportFragmentManager().findFragmentById(R.id.accept_frame) instanceof CancelOrder);
        tap(accept, accept.getString(R.string.dont_need_car));
        click(accept, R.id.sub_cancel_btn);
        next(MainActivity.class);
        JSONObject stored = stored();
        assertEquals(OrderStatusEnum.CANCEL.getValue(), stored.getInteger("status"));
        assertEquals(accept.getString(R.string.dont_need_car), stored.getString("orderCancelCause"));
    }

    /** Job 29: share the trip route: without WeChat on the machine the app says so. */
    @Test
    public void shareTripRoute() {
        AcceptRealTimeActivity accept = accepted();
        panel(accept, AcceptRealTimeDepart.class, OrderStatusEnum.ON_THE_GO, 22.19, 113.538);
        click(accept, R.id.depart_route_share);
        waitForText(accept, accept.getString(R.string.please_install_wechat));
    }

    /**
     * Creates an order over REST as LaunchOrderActivity does (order code stored with its time,
     * order socket opened) and opens its waiting screen.
     */
    private WaitActivity waitFor(boolean booking, int secondsAgo) {
        String reservation = booking ? DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), 2)) : null;
        JSONObject result = post(booking ? "/passengerClient/order/client/launchSubscribeCreate"
                        : "/passengerClient/order/client/launchRealTimeCreate", token,
                "orderSource", "1", "orderType", booking ? 1 : 0, "orderDepartCityCode", "820002",
                "orderReservationDate", reservation,
                "orderDepartName", "澳门大三巴牌坊", "orderDepartLatitude", 22.1974, "orderDepartLongitude", 113.5409,
                "orderArriveName", "澳门旅游塔", "orderArriveLatitude", 22.1797, "orderArriveLongitude", 113.5365,
                "orderKilometer", "2.1");
        order = GsonUtil.jsonToBean(result.getString("data"), Order.class);
        ShareUtils.putString(app, order.getOrderCode(), DateUtil.formatDateTime(DateUtil.offsetSecond(new Date(), -secondsAgo)));
        Intent intent = new Intent(app, WaitActivity.class);
        intent.putExtra("positionData", PositionData.OrderToPositionData(order));
        intent.putExtra("order", result.getString("data"));
        WaitActivity wait = launch(WaitActivity.class, intent);
        String key = OrderNettyTypeEnum.ORDER_STATUS.getValue(order.getOrderCode());
        NettyManage.openOrderStatusNetty(wait, order.getOrderCode());
        // the stand-in knows the socket once its first heartbeat has arrived
        waitUntil("socket " + key, () -> NettyManage.channelOpen(key));
        long end = System.currentTimeMillis() + 300;
        waitUntil("first heartbeat", () -> System.currentTimeMillis() > end);
        return wait;
    }

    /** A new passenger's real-time order accepted by the driver, on the screen that follows the driver. */
    private AcceptRealTimeActivity accepted() {
        waitFor(false, 0);
        backend.moveOrder(order.getOrderId(), OrderStatusEnum.SUBMITTED.getValue(), DRIVER, 22.21, 113.55);
        AcceptRealTimeActivity accept = next(AcceptRealTimeActivity.class);
        waitUntil("driver coming panel", () -> bottom(accept) instanceof AcceptRealTimeBottom);
        return accept;
    }

    /** Moves the order and waits for the bottom panel of that status. */
    private void panel(AcceptRealTimeActivity accept, Class<?> type, OrderStatusEnum status, double lat, double lng) {
        backend.moveOrder(order.getOrderId(), status.getValue(), null, lat, lng);
        waitUntil(type.getSimpleName(), () -> type.isInstance(bottom(accept)));
    }

    private static Object bottom(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.accept_bottom_fragment);
    }

    /** The order as the stand-in stores it. */
    private JSONObject stored() {
        return get("/passengerClient/order/client/getOrderById/" + order.getOrderId(), token).getJSONObject("data");
    }

    /** Texts of the latest framework dialog (QMUI tips). */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Starts utilcode as its file provider does when the app's process starts (the test manifest
     * declares no library providers): it follows this test's activities, none of them started yet.
     */
    static void startUtilCode(Application app) {
        Utils.init(app);
        Object tracker = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                TripJobsTest.class.getClassLoader(), "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE");
        ReflectionHelpers.setField(tracker, "mForegroundCount", 0);
    }

    /** The number the app asked the dialler for. */
    static String dialled(Application app) {
        Intent[] dial = new Intent[1];
        waitUntil("dial intent", () -> (dial[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_DIAL.equals(dial[0].getAction()));
        return dial[0].getDataString();
    }

    /** Clicks the last shown view with exactly this text (a dialog's button comes after the screen's). */
    static void tap(Activity activity, String text) {
        waitForText(activity, text);
        View[] found = new View[1];
        find(activity.getWindow().getDecorView(), text, found);
        found[0].performClick();
        idle();
    }

    private static void find(View view, String text, View[] found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            found[0] = clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
