/*
 * Lists the passenger's payment orders page by page and opens a detail fragment for a tapped row.
 * Each page request runs on the cached thread pool as a Future, and a callback receives the
 * finished page and appends it to the adapter. pageNum and total are shared: the request task
 * reads pageNum and writes total, and the load-more handler compares them to decide whether
 * another page exists. Pulling up is the only way to load more, because pull-to-refresh and
 * automatic loading are turned off.
 */
package com.privirix.passenger.activity.wallet.record;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PayOrder;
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

/**
 *  交易记录 activity
 */
public class TransactionRecordActivity extends BaseActivity {

    private PassengerInfo passengerInfo;

    private RefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    private RecordItemAdapter mRecordItemAdapter;

    /**
     * Page number sent with each request, starting at 1. It is raised before a load-more request
     * and lowered again when that page comes back empty.
     */
    private int pageNum = 1;

    private int pageSize = 8;

    /**
     * Total record count from the last successful reply. It is 0 until then, which makes the page
     * count 0 and stops loading more.
     */
    private long total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_record);

        super.toolbarReturn(R.id.transaction_record_toolbar);

        initView();
    }

    private void initView(){
        passengerInfo = GsonUtil.jsonToBean(ShareUtils
                .getString(this,
                        SysConstants.PASSENGER_DATA),PassengerInfo.class);

        mRefreshLayout = findViewById(R.id.record_list_refreshLayout);
        // Only user-triggered pull-up loading is used, and the footer stays below the last row
        // once no data is left.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        ClassicsFooter classicsFooter = findViewById(R.id.record_stroke_footer);
        classicsFooter.setArrowResource(R.drawable.up);

        // 加载更多
        mRefreshLayout.setOnLoadMoreListener((refreshlayout) -> {

            // For example, total 20 and pageSize 8 give ceil(2.5) = 3 pages, and no records give
            // 0. Loading stops once pageNum reaches that count.
            int pageLength = (int) Math.ceil((float)total / pageSize);
            if(pageNum >= pageLength){
                refreshlayout.finishLoadMoreWithNoMoreData();
            }
            else{
                pageNum++;
                // This finishes the load-more once the page is added, so the new rows are in the
                // adapter by then.
                loadMoreOrderData();
            }
        });

        mRecyclerView = findViewById(R.id.record_list_view);

        // Without the list view the method stops here, before any request is made or any adapter
        // is created.
        if (mRecyclerView == null) return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Must run before setAdapter, because it is what creates mRecordItemAdapter, which gets the
        // first page when the request returns.
        loadOrderData();

        mRecyclerView.setAdapter(mRecordItemAdapter);
        // A click turns the position back into an order and opens PayOrderDetails in
        // transaction_record_view. The order goes in as JSON under payOrder, the key that fragment
        // reads.
        mRecordItemAdapter.setOnItemClickListener((adapterView, view, position, id) -> {

            PayOrder order = mRecordItemAdapter.getPayOrder(position);

            PayOrderDetails details = new PayOrderDetails();
            Bundle bundle = new Bundle();
            bundle.putString("payOrder", GsonUtil.toJsonStr(order));
            details.setArguments(bundle);
            super.replaceFragment(details, R.id.transaction_record_view);
        });
    }

    private void loadOrderData(){
        Future<List<PayOrder>> payOrderList;
        payOrderList = getPayOrderList();
        // The new adapter starts empty, and an empty first page leaves it empty.
        mRecordItemAdapter = new RecordItemAdapter();
        // 在线程池中等待请求结果, 再回到主线程添加
        ThreadPoolUnit.onPageLoaded(this, payOrderList, page -> mRecordItemAdapter.updateData(page));
    }

    private void loadMoreOrderData(){
        Future<List<PayOrder>> payOrderList;
        payOrderList = getPayOrderList();
        // 在线程池中等待请求结果, 再回到主线程添加
        ThreadPoolUnit.onPageLoaded(this, payOrderList, page -> {
            // A page that brought nothing (the request failed) is asked for again next time.
            if (page.isEmpty()) pageNum--;
            mRecordItemAdapter.updateData(page);
            mRefreshLayout.finishLoadMore();
        });
    }

    private Future<List<PayOrder>> getPayOrderList(){
        // The task reads pageNum when it runs, so the increment made before loadMoreOrderData is
        // already in place.
        return ThreadPoolUnit.getCachedThreadPool().submit(() -> {

            Map<String, Object> params = new HashMap<>();
            // The request body holds pageNum, pageSize and a nested params map with
            // payOrderUserId.
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);

            Map<String, Object> payOrderMap = new HashMap<>();
            payOrderMap.put("payOrderUserId", passengerInfo.getPassengerId());
            params.put("params", payOrderMap);

            TableDataInfo tableDataInfo = GsonUtil
                    .jsonToBean(ApiUtils.postSync(this, "/passengerClient/user/wallet/client/payOrderList",
                            params, ApiUtils.setTokenHeader(this), true), TableDataInfo.class);
            // Rows are passed through JSON once more and parsed as a list of PayOrder before the
            // success check.
            tableDataInfo.setRows(GsonUtil
                    .jsonStrToBeanList(GsonUtil.toJsonStr(tableDataInfo.getRows()),
                            PayOrder.class));
            if(tableDataInfo.isSuccess()){

                // total is refreshed on every successful page, so the page count follows the
                // server's current count.
                total = tableDataInfo.getTotal();

                return tableDataInfo.getRows();
            }else{
                Log.e("获取订单数据失败", tableDataInfo.getMsg());
            }

            // A failure gives an empty list, which updateData ignores.
            return new ArrayList<>();
        });
    }
}
