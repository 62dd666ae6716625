/*
 * Lists the signed-in passenger's current orders four at a time and routes a tapped order to the
 * screen for its status. getOrderList fetches each page on a pool thread and hands it to the
 * adapter through ThreadPoolUnit.onPageLoaded. Load-more advances pageNum only while it is below
 * the page count derived from total, which the fetch sets. pageNum and total are read and written
 * both on the UI thread and in pool tasks. The back key and the return button both start
 * MainActivity and finish this activity.
 */
package com.privirix.passenger.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.baidu.mapapi.model.LatLng;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.OrderCancelActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.order.adapter.OrderItemAdapter;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.TableDataInfo;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class CurrentOrderList extends Activity {
    /**
     * 1-based page that getOrderList requests, read when its task runs; load-more raises it before
     * fetching and lowers it again when the fetched page is empty.
     */
    private int pageNum = 1;
    /**
     * Total order count from the last successful response; it stays 0 until the first page
     * returns, so a pull before then finds lastPage 0 and ends load-more.
     */
    private long total;
    private final int pageSize = 4;
    private OrderItemAdapter mOrderItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made translucent with light-mode icons before the layout is set.
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order_list);
        initView();
        strokeReturn();
    }


    /**
     * 返回键先跳回 MainActivity
     *
     * @param keyCode 事件代码
     * @param event   事件
     * @return 处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press-down of the back key is handled: it opens MainActivity and finishes this
        // list instead of the default back, and returning true consumes the event; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        RefreshLayout refreshLayout = findViewById(R.id.current_order_list_refreshLayout);
        // Pull-to-refresh is off, so load-more is the only way to fetch further pages.
        refreshLayout.setEnableRefresh(false);
        /* 是否启用自动加载更多*/
        refreshLayout.setEnableAutoLoadMore(false);
        /*是否在全部数据加载完成之后,继续上拉显示FooterView*/
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        /*加载更多需要操作的 view*/
        ClassicsFooter refreshFooter = findViewById(R.id.current_stroke_footer);
        refreshFooter.setArrowResource(R.drawable.up);
        /*加载更多回调*/
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Example: total = 9 and pageSize = 4 give ceil(2.25) = 3, so load-more stops once
            // page 3 is shown; no orders give 0.
            int lastPage = (int) Math.ceil(((float) total / pageSize));
            if (pageNum >= lastPage) {
                layout.finishLoadMoreWithNoMoreData();// 将不会再次触发加载更多事件
                return;
            }
            // pageNum is raised before the fetch because getOrderList reads it to choose the page.
            pageNum += 1;
            loadMoreOrderData(layout);
        });

        RecyclerView recyclerView = findViewById(R.id.current_order_list_view);
        // Without the list view the method returns before loading data, so no adapter, click
        // handler or scroll listener is set.
        if (recyclerView == null) return;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // The adapter is created by loadOrderData, so it must run before setAdapter and
        // setOnItemClickListener; the first page is added to it when the request returns.
        loadOrderData();
        recyclerView.setAdapter(mOrderItemAdapter);
        mOrderItemAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Order order = mOrderItemAdapter.getOrder(position);
               changePage(order);
            }
        });

        // 头部标题栏背景色随列表向上滚动的距离切换
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // sumY adds up every dy into the offset from the top: scrolling down 30 then 40 gives
            // 70, which is at least 60, so the header turns opaque white; scrolling up 20 brings
            // it to 50 and back to transparent.
            int sumY = 0;
            final float distance = 60.0f;
            final int startColor = 0x00FFFFFF;
            final int endColor = 0xFFFFFFFF;
            int color = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                sumY += dy;
                if (sumY < distance) {
                    color = startColor;
                } else if (sumY >= distance) {
                    color = endColor;
                }
                // The header is looked up and repainted on each scroll callback, even when the
                // color has not changed.
                LinearLayout header = findViewById(R.id.current_order_title_bar);
                header.setBackgroundColor(color);
            }
        });
    }

    /**
     * 页面切换操作
     *
     */
    private void changePage(Order order) {
        //当订单状态为等待成交时
        if (order.getStatus().equals(OrderStatusDescEnum.AWAIT.getValue())) {
            // A waiting order reopens WaitActivity with its route rebuilt as PositionData from the
            // order's depart and arrive coordinates, names and city code.
            Intent intent = new Intent(this, WaitActivity.class);
            PositionData positionData = new PositionData();
            positionData.setStartLatLng(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));
            positionData.setDestinationLatLng(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()));
            positionData.setStartingPoint(order.getOrderDepartName());
            positionData.setDestinationPoint(order.getOrderArriveName());
            // The depart city code is parsed as a decimal int, so a non-numeric code throws
            // NumberFormatException here.
            positionData.setCityCode(Integer.parseInt(order.getOrderDepartCityCode()));
            positionData.setOrderType(order.getOrderType());
            // Only reservation orders carry a booking time, formatted as yyyy-MM-dd HH:mm:ss.
            if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                positionData.setBookingTime(DateUtil.format(order.getOrderReservationDate(), "yyyy-MM-dd HH:mm:ss"));
            }
            intent.putExtra("positionData", positionData);
            intent.putExtra("order", GsonUtil.toJsonStr(order));
            startActivity(intent);
            finish();
        } else if (order.getStatus().equals(OrderStatusDescEnum.CANCEL.getValue())) {
            Intent intent = new Intent(this, OrderCancelActivity.class);
            intent.putExtra("order", GsonUtil.toJsonStr(order));
            startActivity(intent);
            finish();
        } else if (order.getStatus().equals(OrderStatusDescEnum.LAUNCH_FUND.getValue()) ||
                order.getStatus().equals(OrderStatusDescEnum.FINISHED.getValue())) {
            // Orders in LAUNCH_FUND or FINISHED both open PayCompleteActivity, which receives only
            // the order id.
            Intent intent = new Intent(this, PayCompleteActivity.class);
            intent.putExtra("orderId", order.getOrderId());
            startActivity(intent);
            finish();
        }else {
            // Any other status needs the driver-position order from the server, so the request
            // runs on a pool thread. startActivity and finish are called from that thread, and on
            // failure the error is only logged and the list stays open.
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(this, "/passengerClient/order/client/getDriverPositionOrder/" + order.getOrderId(),
                        ApiUtils.setTokenHeader( this), true));
                if (jsonResult.isSuccess()) {
                    //查看订单详情
                    Intent intent = new Intent(this, AcceptActivity.class);
                    // AcceptActivity receives the server's data JSON, not the list item.
                    intent.putExtra("order", jsonResult.getDataJson());
                    startActivity(intent);
                    finish();//销毁当前页面
                }else {
                    Log.e("获取订单数据失败", jsonResult.getMsg());
                }
            });
        }
    }

    /**
     * 加载订单列表
     */
    private void loadOrderData() {
        // The adapter starts empty. Future.get() waits on a pool thread, not the UI thread, and the
        // page is added on the UI thread. On an execution error or an interrupt, no data is added.
        Future<List<Order>> listFuture = getOrderList();
        // The field is assigned before onPageLoaded is called, so the callback's updateData
        // reaches this adapter.
        mOrderItemAdapter = new OrderItemAdapter();
        ThreadPoolUnit.onPageLoaded(this, listFuture, page -> mOrderItemAdapter.updateData(page));
    }

    /**
     * 加载更多订单
     *
     * @param layout 加载完成后结束其加载更多
     */
    private void loadMoreOrderData(RefreshLayout layout) {
        // Appends the next page to the adapter. A failed request appends an empty list, and that
        // page is asked for again on the next pull.
        Future<List<Order>> listFuture = getOrderList();
        ThreadPoolUnit.onPageLoaded(this, listFuture, page -> {
            if (page.isEmpty()) pageNum -= 1;
            mOrderItemAdapter.updateData(page);
            // finishLoadMore runs after the update, so the footer leaves its loading state only
            // once the page is in the list.
            layout.finishLoadMore();
        });
    }


    /**
     * 返回操作
     */
    private void strokeReturn() {
            ImageButton imageButton = findViewById(R.id.current_stroke_return);
            // The return button does the same as the back key: it opens MainActivity and finishes
            // this activity.
            imageButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            });
    }

    /**
     * 获取订单列表数据
     */
    private Future<List<Order>> getOrderList() {
        return ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            Map<String, Object> paramsPage = new HashMap<>();
            // pageNum is read when the task runs on the pool thread, so it reflects any change
            // made before then.
            paramsPage.put("pageNum", pageNum);
            paramsPage.put("pageSize", pageSize);
            Map<String, Object> params = new HashMap<>();
            params.put("orderPassengerUserPhone", ShareUtils.getString(this, SysConstants.USER_PHONE));
            // Besides pageNum and pageSize, the body nests a params map that filters by the stored
            // user phone, with currentOrder set to 0.
            params.put("currentOrder", 0);
            paramsPage.put("params", params);

            String dataStrJson = ApiUtils.postSync(this, "/passengerClient/order/client/page", paramsPage, ApiUtils.setTokenHeader(this), true);
            TableDataInfo orderList = GsonUtil.jsonToBean(dataStrJson, TableDataInfo.class);
            // The rows are written back to JSON and parsed as Order, so the list returned to the
            // caller holds Order instances.
            orderList.setRows(GsonUtil.jsonStrToBeanList(GsonUtil.toJsonStr(orderList.getRows()), Order.class));
            if (orderList.isSuccess()) {
                // total changes only on success; a failed response keeps the previous total, is
                // logged and yields an empty list, which loadMoreOrderData treats as a page to
                // retry.
                total = orderList.getTotal();
                return orderList.getRows();
            } else {
                Log.e("获取订单数据失败", orderList.getMsg());
            }
            return new ArrayList<>();
        });
    }


}
