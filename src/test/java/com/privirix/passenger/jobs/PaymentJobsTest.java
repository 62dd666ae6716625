package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.activity.OrderCancelActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.PaymentWays;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.activity.wallet.PaymentSucceeded;
import com.privirix.passenger.domain.PositionData;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;

/**
 * Jobs 35 to 41: after the trip, payment, rating and the order history.
 */
public class PaymentJobsTest extends AppTestCase {

    /**
     * Job 35: an unpaid order's row shows the fare, the trip summary and the price lines; the
     * driver's cash confirmation then leads to the paid page.
     */
    @Test
    public void seeFareAndTripSummary() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, 7);
        OrderList list = launch(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        waitUntil("row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PayCompleteActivity page = next(PayCompleteActivity.class);
        String fare = order.getBigDecimal("orderPredictFund").setScale(2).toString();
        waitForText(page, fare + "元");
        waitForText(page, "全程2.50公里");
        assertEquals(View.VISIBLE, page.findViewById(R.id.wait_pay).getVisibility());
        click(page, R.id.check_details);
        waitForText(page, "起步价（含1.60公里）");
        waitForText(page, "19.00元");

        backend.moveOrder(order.getLongValue("orderId"), 4, "陈志明", 22.1797, 113.5365);
        PaymentSucceeded paid = next(PaymentSucceeded.class);
        waitForText(paid, "¥" + fare);
        waitForText(paid, paid.getString(R.string.pay_success));
    }

    /** Job 36: pay with WeChat; no method chosen is refused first; the pay page of the launch-pay call loads. */
    @Test
    public void payWithWeChat() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, 7);
        PayCompleteActivity page = open(order);
        waitUntil("unpaid order", () -> page.findViewById(R.id.wait_pay).getVisibility() == View.VISIBLE);
        click(page, R.id.payment_order);
        PaymentWays ways = next(PaymentWays.class);
        waitForText(ways, "¥" + order.getBigDecimal("orderPredictFund").setScale(2));

        click(ways, R.id.confirmPayBtn);
        waitForText(ways, ways.getString(R.string.select_payment_method));
        QMUICommonListItemView[] wechat = new QMUICommonListItemView[1];
        waitUntil("payment methods", () -> (wechat[0] = find(ways.findViewById(R.id.pay_ways_list_view), QMUICommonListItemView.class)) != null);
        wechat[0].performClick();
        click(ways, R.id.confirmPayBtn);
        waitUntil("pay page", () -> ways.findViewById(R.id.weChatPaymentWeb) != null
                && shadowOf((WebView) ways.findViewById(R.id.weChatPaymentWeb)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) ways.findViewById(R.id.weChatPaymentWeb)).getLastLoadedUrl();
        assertTrue(url.endsWith("/icbc/pay?orderId=" + order.getLongValue("orderId") + "&channel=WechatPayWAP"));
    }

    /** Job 38: rate a paid trip; the rating is stored and shown read-only afterwards. */
    @Test
    public void rateTheService() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, 4);
        PayCompleteActivity page = open(order);
        waitUntil("paid order", () -> page.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(page, R.id.service_evaluate);
        Dialog dialog = dialog(page, "ServiceEvaluateDialog");
        dialog.findViewById(R.id.satisfaction_service).performClick();
        dialog.findViewById(R.id.sub_service_evaluate).performClick();
        waitForText(page, "感谢您的评价!");
        assertEquals(5, get("/passengerClient/order/client/getOrderById/" + order.getLongValue("orderId"), token)
                .getJSONObject("data").getIntValue("orderEvaluationScore"));

        PayCompleteActivity again = open(order);
        waitUntil("paid order", () -> again.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(again, R.id.service_evaluate);
        assertFalse(dialog(again, "ServiceEvaluateDialog").findViewById(R.id.bad_service).hasOnClickListeners());
    }

    /** Job 39: ride back from the trip summary: the order screen opens with the route reversed. */
    @Test
    public void rideBack() {
        String token = signIn(newPassenger());
        PayCompleteActivity page = open(trip(token, 4));
        waitUntil("paid order", () -> page.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(page, R.id.pay_complete_call_return_btn);
        LaunchOrderActivity launch = next(LaunchOrderActivity.class);
        PositionData data = launch.getIntent().getParcelableExtra("positionData");
        assertEquals("澳门旅游塔", data.getStartingPoint());
        assertEquals("澳门大三巴牌坊", data.getDestinationPoint());
        assertEquals("", data.getBookingTime());
    }

    /** Job 40: the order history from the user centre pages by four, newest first. */
    @Test
    public void viewOrderHistory() {
        String token = signIn(newPassenger());
        trip(token, 4);
        for (int i = 0; i < 4; i++) {
            create(token);
        }
        UserCenter center = launch(UserCenter.class);
        click(center, R.id.handle_order_list);
        OrderList list = next(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        assertEquals(4, rows.getAdapter().getItemCount());
        ((RefreshLayout) list.findViewById(R.id.order_list_refreshLayout)).autoLoadMore();
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 5);
        rows.scrollToPosition(4);
        waitUntil("last row", () -> rows.findViewHolderForAdapterPosition(4) != null);
        assertEquals("已关闭", ((TextView) rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.order_state)).getText().toString());
    }

    /** Job 41: a cancelled order's row opens the cancelled order with its places. */
    @Test
    public void viewCancelledOrder() {
        String token = signIn(newPassenger());
        JSONObject order = create(token);
        get("/passengerClient/order/client/cancelOrder/" + order.getLongValue("orderId") + "&不想等了", token);
        OrderList list = launch(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        waitUntil("row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        waitForText(list, "已取消");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderCancelActivity cancelled = next(OrderCancelActivity.class);
        waitForText(cancelled, "澳门大三巴牌坊");
        waitForText(cancelled, "澳门旅游塔");
        click(cancelled, R.id.cancel_order_question);
        waitForText(cancelled, cancelled.getString(R.string.under_maintenance));
    }

    /** Creates a real-time order in Macau over REST, as the order screen sends it. */
    private static JSONObject create(String token) {
        return post("/passengerClient/order/client/launchRealTimeCreate", token,
                "orderType", 0, "orderDepartCityCode", "820002", "orderDepartName", "澳门大三巴牌坊",
                "orderDepartLatitude", 22.1974, "orderDepartLongitude", 113.5409, "orderArriveName", "澳门旅游塔",
                "orderArriveLatitude", 22.1797, "orderArriveLongitude", 113.5365, "orderKilometer", "2.5")
                .getJSONObject("data");
    }

    /** A new order that the driver has ended in the status (7 awaiting payment, 4 paid in cash). */
    private static JSONObject trip(String token, int status) {
        long id = create(token).getLongValue("orderId");
        backend.moveOrder(id, status, "陈志明", 22.1797, 113.5365);
        return get("/passengerClient/order/client/getOrderById/" + id, token).getJSONObject("data");
    }

    /** Opens the order's summary page as the order list does. */
    private PayCompleteActivity open(JSONObject order) {
        return launch(PayCompleteActivity.class, new Intent(app, PayCompleteActivity.class)
                .putExtra("orderId", order.getLongValue("orderId")));
    }

    /** The shown dialog of the dialog fragment with the tag. */
    private static Dialog dialog(FragmentActivity activity, String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The first view of the type under the root. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
