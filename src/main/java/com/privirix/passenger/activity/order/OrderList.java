/*
 * Lists the signed-in passenger's orders four at a time and, when an order is tapped, starts an
 * order listener and routes to the screen for its status. Pages come from getOrderList on a pool
 * thread and reach the adapter through ThreadPoolUnit.onPageLoaded. The load-more listener
 * compares pageNum with the page count derived from total, which getOrderList writes. Navigation
 * goes through BaseActivity's skipPageWithParams and returnMainPage.
 */
package com.privirix.passenger.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptBookingActivity;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.OrderCancelActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.activity.order.adapter.OrderItemAdapter;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.TableDataInfo;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class OrderList extends BaseActivity {
    private RecyclerView mRecyclerView;
    private OrderItemAdapter mOrderItemAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * 1-based page read by getOrderList when its task runs; load-more raises it and lowers it
     * again when the fetched page is empty.
     */
    private int pageNum = 1;
    /**
     * total is 0 until the first successful response, so load-more stops at once if pulled before
     * then.
     */
    private long total;
    private int pageSize = 4;
    static {
        //静态代码块可以有多个，解析的时候按照顺序加载
        //设置Footer
        ClassicsFooter.REFRESH_FOOTER_PULLING = "加载更多···";
        // These are static fields of ClassicsFooter, so once this class is loaded the label texts
        // set here apply to every ClassicsFooter in the process, not just this screen's footer.
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
        ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败!";
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了···";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        strokeReturn();
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.order_list_refreshLayout);
        // Refresh is off; only load-more fetches further pages.
        mRefreshLayout.setEnableRefresh(false);
        /* 是否启用自动加载更多*/
        mRefreshLayout.setEnableAutoLoadMore(false);
        /*是否在全部数据加载完成之后,继续上拉显示FooterView*/
        mRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        /*加载更多需要操作的 view*/
        ClassicsFooter refreshFooter = findViewById(R.id.stroke_footer);
        refreshFooter.setArrowResource(R.drawable.up);
        /*加载更多回调*/
        mRefreshLayout.setOnLoadMoreListener(layout -> {
            // Example: total = 10 and pageSize = 4 give ceil(2.5) = 3 pages; no orders give 0.
            int lastPage = (int) Math.ceil(((float) total / pageSize));
            if (pageNum >= lastPage) {
                layout.finishLoadMoreWithNoMoreData();// 将不会再次触发加载更多事件
                return;
            }
            pageNum += 1;
            // loadMoreOrderData finishes the load-more once the page is in the adapter.
            loadMoreOrderData();
        });
        mRecyclerView = findViewById(R.id.order_list_view);
        // Without the list view the method stops before loading data, so no adapter or listeners
        // are set.
        if (mRecyclerView == null) return;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        // loadOrderData creates mOrderItemAdapter, so it must run before the adapter is attached;
        // the first page is added to it when the request returns.
        loadOrderData();
        mRecyclerView.setAdapter(mOrderItemAdapter);
        mOrderItemAdapter.setOnItemClickListener((parent, view, position, id) -> {
            Order order = mOrderItemAdapter.getOrder(position);
            // 监听订单状态
            // 开启netty监听
            changePage(order);
        });

        // 头部标题栏背景色随列表向上滚动的距离切换
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // sumY adds up dy into the offset from the top: 40 then 30 gives 70, so the header
            // takes endColor, and scrolling up 15 to 55 restores startColor.
            int sumY = 0;
            final float distance = 60.0f;
            final int startColor = 0x00FFFFFF;
            final int endColor = 0x8059ADF8;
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
                LinearLayout header = findViewById(R.id.header_title_bar);
                header.setBackgroundColor(color);
            }
        });
    }

    /**
     * 页面切换操作
     */
    private void changePage(Order order) {
        Intent intent = new Intent();
        //开启订单监听
        NettyManage.openOrderNetty(this, order);
        Class<?> skipPage = null;
        // 切换不同转改的页面
        switch (OrderStatusDescEnum.fromValue(order.getStatus())) {
            case AWAIT:
                skipPage = WaitActivity.class;
                // PositionData.OrderToPositionData builds the route data that WaitActivity
                // receives, alongside the order as JSON.
                intent.putExtra("positionData", PositionData.OrderToPositionData(order));
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                break;
            case CANCEL:
                skipPage = OrderCancelActivity.class;
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                break;
            case LAUNCH_FUND:
            case FINISHED:
                skipPage = PayCompleteActivity.class;
                intent.putExtra("orderId", order.getOrderId());
                break;
            default:
                // Other statuses first fetch the driver-position order on a pool thread; the
                // screen is opened from that thread, and a failed request is only logged.
                ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                    JsonResult jsonResult = JsonResult.getInstance(ApiUtils.getSync(this, "/passengerClient/order/client/getDriverPositionOrder/" + order.getOrderId(),
                            ApiUtils.setTokenHeader(this), true));
                    if (jsonResult.isSuccess()) {
                        // Reservation orders open AcceptBookingActivity and all others open
                        // AcceptRealTimeActivity; both receive the server's data JSON in the
                        // shared intent.
                        if (order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue())) {
                            //查看订单详情
                            intent.putExtra("order", jsonResult.getDataJson());
                            skipPageWithParams(AcceptBookingActivity.class, intent, false);
                        } else {
                            //查看订单详情
                            intent.putExtra("order", jsonResult.getDataJson());
                            skipPageWithParams(AcceptRealTimeActivity.class, intent, false);
                        }
                    } else {
                        Log.e("获取订单数据失败", jsonResult.getMsg());
                    }
                });
                break;
        }
        // In the default branch skipPage is still null here, so nothing opens until the request
        // returns.
        if (skipPage != null) skipPageWithParams(skipPage, intent, false);
    }

    /**
     * 加载订单列表
     */
    private void loadOrderData() {
        Future<List<Order>> listFuture = getOrderList();
        // The adapter starts empty; the page is waited for on a pool thread, not the UI thread.
        mOrderItemAdapter = new OrderItemAdapter();
        // mOrderItemAdapter is assigned before onPageLoaded is called, so its callback updates
        // this adapter.
        ThreadPoolUnit.onPageLoaded(this, listFuture, page -> mOrderItemAdapter.updateData(page));
    }

    /**
     * 加载更多订单
     */
    private void loadMoreOrderData() {
        Future<List<Order>> listFuture = getOrderList();
        ThreadPoolUnit.onPageLoaded(this, listFuture, page -> {
            // A page that brought nothing (a failed request) is asked for again on the next pull.
            if (page.isEmpty()) pageNum -= 1;
            mOrderItemAdapter.updateData(page);
            // finishLoadMore uses the stored mRefreshLayout and runs after the update, so the
            // footer leaves its loading state only once the page is shown.
            mRefreshLayout.finishLoadMore();
        });
    }

    /**
     * 返回操作
     */
    private void strokeReturn() {
        View view = findViewById(R.id.stroke_return);
        super.returnMainPage(view);
    }

    /**
     * 获取订单列表数据
     */
    private Future<List<Order>> getOrderList() {
        return ThreadPoolUnit.getSingleThreadPool().submit(() -> {
            Map<String, Object> paramsPage = new HashMap<>();
            // pageNum is read when the task runs, after any change that load-more made.
            paramsPage.put("pageNum", pageNum);
            paramsPage.put("pageSize", pageSize);
            Map<String, Object> params = new HashMap<>();
            params.put("orderPassengerUserPhone", ShareUtils.getString(this, SysConstants.USER_PHONE));
            // Unlike the current-order list, params holds only the stored user phone, with no
            // currentOrder entry.
            paramsPage.put("params", params);

            String dataStrJson = ApiUtils.postSync(this, "/passengerClient/order/client/page", paramsPage, ApiUtils.setTokenHeader(this), true);
            TableDataInfo orderList = GsonUtil.jsonToBean(dataStrJson, TableDataInfo.class);
            // Rows are written back to JSON and parsed as Order, so the returned list holds Order
            // objects.
            orderList.setRows(GsonUtil.jsonStrToBeanList(GsonUtil.toJsonStr(orderList.getRows()), Order.class));
            if (orderList.isSuccess()) {
                // total changes only on success; a failure is logged and returns an empty list,
                // which loadMoreOrderData undoes as a page to retry.
                total = orderList.getTotal();
                return orderList.getRows();
            } else {
                Log.e("获取订单数据失败", orderList.getMsg());
            }
            return new ArrayList<>();
        });
    }

}
