/*
 * Covers the screens that follow a trip: fare summary, payment methods, WeChat payment, rating,
 * ride back, and the order lists. trip() creates an order for a new passenger and uses
 * backend.moveOrder to set a status, driver and position. It then reads the stored order back.
 * open() shows that order's summary page directly by passing its id, the way the order list does.
 * Two tests hold the backend's monitor while a list opens, so they can see the list before any
 * data arrives.
 */
package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.activity.OrderCancelActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.PaymentWays;
import com.privirix.passenger.activity.order.CurrentOrderList;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.activity.wallet.PaymentSucceeded;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.wxapi.WXPayEntryActivity;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

/**
 * Jobs after the trip: payment, rating and the order history.
 */
public class PaymentJobsTest extends AppTestCase {

    /**
     * An unpaid order's row shows the fare, the trip summary and the price lines; the
     * driver's cash confirmation then leads to the paid page.
     */
    @Test
    public void seeFareAndTripSummary() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, OrderStatusEnum.LAUNCH_FUND.getValue());
        OrderList list = launch(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        row(rows, 0).performClick();
        PayCompleteActivity page = next(PayCompleteActivity.class);
        // setScale(2) pads the predicted fund to two decimals, for example 19 becomes 19.00, to
        // match how the page prints amounts.
        String fare = order.getBigDecimal("orderPredictFund").setScale(2).toString();
        waitForText(page, fare + "元");
        waitForText(page, "全程2.50公里");
        assertEquals(View.VISIBLE, page.findViewById(R.id.wait_pay).getVisibility());
        click(page, R.id.check_details);
        waitForText(page, "起步价（含1.60公里）");
        waitForText(page, "19.00元");

        // Finishing the order while the summary page is open should move the passenger on to the
        // payment-succeeded screen, where the same fare is shown.
        backend.moveOrder(order.getLongValue("orderId"), OrderStatusEnum.FINISHED.getValue(), "陈志明", 22.1797, 113.5365);
        PaymentSucceeded paid = next(PaymentSucceeded.class);
        waitForText(paid, "¥" + fare);
        waitForText(paid, paid.getString(R.string.pay_success));
    }

    /** Pay with WeChat; no method chosen is refused first; the pay page of the launch-pay call loads. */
    @Test
    public void payWithWeChat() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, OrderStatusEnum.LAUNCH_FUND.getValue());
        PayCompleteActivity page = open(order);
        // The unpaid layout shows only after the order has loaded, so the pay button is clicked
        // only after this wait.
        waitUntil("unpaid order", () -> page.findViewById(R.id.wait_pay).getVisibility() == View.VISIBLE);
        click(page, R.id.payment_order);
        PaymentWays ways = next(PaymentWays.class);
        waitForText(ways, "¥" + order.getBigDecimal("orderPredictFund").setScale(2));

        // Confirming before a method is chosen should only bring up the select-a-method prompt.
        click(ways, R.id.confirmPayBtn);
        waitForText(ways, ways.getString(R.string.select_payment_method));
        View[] wechat = new View[1];
        // The first QMUICommonListItemView inside the methods list is the one clicked. It is
        // handed out of the lambda through the one-element array.
        waitUntil("payment methods", () -> (wechat[0] = find(ways.findViewById(R.id.pay_ways_list_view), QMUICommonListItemView.class::isInstance)) != null);
        wechat[0].performClick();
        click(ways, R.id.confirmPayBtn);
        waitUntil("pay page", () -> loadedUrl(ways, R.id.weChatPaymentWeb) != null);
        String url = loadedUrl(ways, R.id.weChatPaymentWeb);
        // The loaded page's address must end with this order's id and the WAP channel name.
        assertTrue(url.endsWith("/icbc/pay?orderId=" + order.getLongValue("orderId") + "&channel=WechatPayWAP"));
    }

    /** Paying when the wallet request fails: the payment methods are still offered. */
    @Test
    public void payWithoutWalletData() {
        String token = signIn(newPassenger());
        PayCompleteActivity page = open(trip(token, OrderStatusEnum.LAUNCH_FUND.getValue()));
        waitUntil("unpaid order", () -> page.findViewById(R.id.wait_pay).getVisibility() == View.VISIBLE);
        // The steps inside run while this wallet endpoint fails. The methods list must still fill
        // in, and no loading text may remain on screen.
        whileFailing("/passengerClient/user/wallet/client/userWalletDetails", () -> {
            click(page, R.id.payment_order);
            PaymentWays ways = next(PaymentWays.class);
            waitUntil("payment methods", () -> find(ways.findViewById(R.id.pay_ways_list_view), QMUICommonListItemView.class::isInstance) != null);
            assertFalse(screenText(ways).contains(ways.getString(R.string.loading_dialog)));
        });
    }

    /** The WeChat pay result screen closes once the SDK hands it a result. */
    @Test
    public void weChatPayResultClosesItsScreen() {
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        // An empty PayResp is enough; any result makes the screen finish.
        entry.onResp(new PayResp());
        assertTrue(entry.isFinishing());
    }

    /** Rate a paid trip; the rating is stored and shown read-only afterwards. */
    @Test
    public void rateTheService() {
        String token = signIn(newPassenger());
        JSONObject order = trip(token, OrderStatusEnum.FINISHED.getValue());
        PayCompleteActivity page = open(order);
        waitUntil("paid order", () -> page.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(page, R.id.service_evaluate);
        Dialog dialog = dialog(page, "ServiceEvaluateDialog");
        // Submit stays disabled until a choice is made. The choice clicked next must be stored as
        // a score of 5.
        assertFalse(dialog.findViewById(R.id.sub_service_evaluate).isEnabled());
        dialog.findViewById(R.id.satisfaction_service).performClick();
        dialog.findViewById(R.id.sub_service_evaluate).performClick();
        waitForText(page, "感谢您的评价!");
        assertEquals(5, storedOrder(token, order.getLongValue("orderId")).getIntValue("orderEvaluationScore"));

        PayCompleteActivity again = open(order);
        waitUntil("paid order", () -> again.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(again, R.id.service_evaluate);
        Dialog rated = dialog(again, "ServiceEvaluateDialog");
        // Once the trip is rated, the dialog shows the choices without click listeners and keeps
        // submit disabled.
        assertFalse(rated.findViewById(R.id.bad_service).hasOnClickListeners());
        assertFalse(rated.findViewById(R.id.sub_service_evaluate).isEnabled());
    }

    /**
     * Ride back from the trip summary: the order screen opens with the route reversed; book
     * again from the order list: a reservation without its time is refused.
     */
    @Test
    public void rideBack() {
        String token = signIn(newPassenger());
        PayCompleteActivity page = open(trip(token, OrderStatusEnum.FINISHED.getValue()));
        waitUntil("paid order", () -> page.findViewById(R.id.service_evaluate).getVisibility() == View.VISIBLE);
        click(page, R.id.pay_complete_call_return_btn);
        LaunchOrderActivity launch = next(LaunchOrderActivity.class);
        // The launch screen gets the route through the positionData extra. The start and
        // destination are swapped from the trip, and the booking time is empty.
        PositionData data = launch.getIntent().getParcelableExtra("positionData");
        assertEquals("澳门旅游塔", data.getStartingPoint());
        assertEquals("澳门大三巴牌坊", data.getDestinationPoint());
        assertEquals("", data.getBookingTime());

        // A reservation is created and cancelled so that the top row of the order list offers the
        // one-more-order button. Booking it again without a time must be refused with the
        // empty-or-past time message.
        Order booked = createOrder(token, true);
        get("/passengerClient/order/client/cancelOrder/" + booked.getOrderId() + "&不想等了", token);
        OrderList list = launch(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        waitForText(list, "已取消");
        row(rows, 0).findViewById(R.id.one_more_order).performClick();
        LaunchOrderActivity again = next(LaunchOrderActivity.class);
        runFor(1000);
        click(again, R.id.take_taxi_btn);
        waitForText(again, "预约时间为空或已过");
    }

    /** The order history from the user centre pages by four, newest first. */
    @Test
    public void viewOrderHistory() {
        String token = signIn(newPassenger());
        trip(token, OrderStatusEnum.FINISHED.getValue());
        // With the finished trip this gives five orders. A page holds four, so loading more must
        // add exactly one row.
        for (int i = 0; i < 4; i++) {
            createOrder(token, false);
        }
        UserCenter center = launch(UserCenter.class);
        click(center, R.id.handle_order_list);
        OrderList list;
        RecyclerView rows;
        // While this block holds the backend's monitor, the list has opened but has nothing yet,
        // so its adapter count is checked here. The count is 0.
        synchronized (backend) {
            // the list opens while the backend has not answered yet
            list = next(OrderList.class);
            rows = list.findViewById(R.id.order_list_view);
            assertEquals(0, rows.getAdapter().getItemCount());
        }
        waitUntil("first page", () -> rows.getAdapter().getItemCount() == 4);
        ((RefreshLayout) list.findViewById(R.id.order_list_refreshLayout)).autoLoadMore();
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 5);
        // A RecyclerView only keeps views for rows on screen, so the list scrolls to the fifth row
        // before reading its state. Newest first puts the earliest order, the finished trip, last.
        rows.scrollToPosition(4);
        assertEquals("已关闭", ((TextView) row(rows, 4).findViewById(R.id.order_state)).getText().toString());
    }

    /** The current orders list opens while the backend has not answered yet, then shows the open order. */
    @Test
    public void viewCurrentOrders() {
        String token = signIn(newPassenger());
        createOrder(token, false);
        RecyclerView rows;
        // Same pattern as the order history test: the count is 0 while the monitor is held, then
        // becomes 1 once the backend answers.
        synchronized (backend) {
            rows = launch(CurrentOrderList.class).findViewById(R.id.current_order_list_view);
            assertEquals(0, rows.getAdapter().getItemCount());
        }
        waitUntil("open order", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** A cancelled order's row opens the cancelled order with its places. */
    @Test
    public void viewCancelledOrder() {
        String token = signIn(newPassenger());
        Order order = createOrder(token, false);
        get("/passengerClient/order/client/cancelOrder/" + order.getOrderId() + "&不想等了", token);
        OrderList list = launch(OrderList.class);
        RecyclerView rows = list.findViewById(R.id.order_list_view);
        waitForText(list, "已取消");
        // Clicking the row of a cancelled order opens the cancellation screen, which shows both
        // places of the order created by createOrder.
        row(rows, 0).performClick();
        OrderCancelActivity cancelled = next(OrderCancelActivity.class);
        waitForText(cancelled, "澳门大三巴牌坊");
        waitForText(cancelled, "澳门旅游塔");
        click(cancelled, R.id.cancel_order_question);
        waitForText(cancelled, cancelled.getString(R.string.under_maintenance));
    }

    /** A new order that the driver has ended in the status (LAUNCH_FUND awaiting payment, FINISHED paid in cash). */
    private static JSONObject trip(String token, int status) {
        // The order is read back after the move, so the returned fields, such as orderPredictFund,
        // match the new status.
        long id = createOrder(token, false).getOrderId();
        backend.moveOrder(id, status, "陈志明", 22.1797, 113.5365);
        return storedOrder(token, id);
    }

    /** Opens the order's summary page as the order list does. */
    private PayCompleteActivity open(JSONObject order) {
        // Only the order id travels in the intent; the page loads everything else itself.
        return launch(PayCompleteActivity.class, new Intent(app, PayCompleteActivity.class)
                .putExtra("orderId", order.getLongValue("orderId")));
    }
}
