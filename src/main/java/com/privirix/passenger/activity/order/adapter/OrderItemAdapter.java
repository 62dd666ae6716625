/*
 * Shows a list of orders as RecyclerView rows, each with a type tag, status, start time, departure
 * and arrival names, and two buttons that reopen the order screen. onCreateViewHolder inflates a
 * row, and MyViewHolder looks up its views once. onBindViewHolder then fills them for one position
 * and attaches the row and button handlers. Callers append pages through updateData, read a row
 * back with getOrder, and get row taps through the listener set by setOnItemClickListener. Both
 * buttons build a PositionData from the order, start LaunchOrderActivity from the top activity,
 * and then ask AppManager to remove all activities.
 */
package com.privirix.passenger.activity.order.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baidu.mapapi.model.LatLng;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的说明：适配列表
 */
public class OrderItemAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list so an adapter made with the no-argument constructor can still take
     * rows through updateData.
     */
    private List<Order> mOrderList = new ArrayList<>();

    private AdapterView.OnItemClickListener mItemClickListener;

    public OrderItemAdapter() {

    }

    /**
     * Keeps the caller's list object itself, so later appends in updateData go into that same
     * list.
     */
    public OrderItemAdapter(List<Order> orderList) {
        this.mOrderList = orderList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Returns null instead of throwing when the position is negative, past the end, or the list is
     * null; for a list of 3, positions 0 to 2 return an order and 3 returns null.
     */
    public Order getOrder(int position) {
        if (position < 0 || this.mOrderList == null || position >= this.mOrderList.size()) {
            return null;
        }
        return this.mOrderList.get(position);
    }

    /**
     * Appends to the current rows rather than replacing them; an empty list returns early with no
     * redraw.
     */
    public void updateData(List<Order> orderList) {
        if (orderList.size() <= 0) {
            return;
        }
        mOrderList.addAll(orderList);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_order_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (this.mOrderList == null) {
            return;
        }
        if (position < 0 || position >= this.mOrderList.size()) {
            return;
        }
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The list element is written to JSON and parsed back through GsonUtil, and everything
        // below reads the parsed object; if parsing yields null, the row is left unbound.
        Order order = GsonUtil.jsonToBean(GsonUtil.toJsonStr(this.mOrderList.get(position)), Order.class);
        if (order == null) {
            return;
        }
        myViewHolder.mItemView.setOnClickListener(v -> {
            if (this.mOrderList == null) {
                return;
            }
            // The position is read when the tap happens, not captured at bind time, so it stays
            // current if rows shift; the AdapterView argument is passed as null.
            int pos = holder.getLayoutPosition();
            long id = holder.getItemId();
            mItemClickListener.onItemClick(null, myViewHolder.mItemView, pos, id);
        });
        myViewHolder.setOrderInfo(order);
        myViewHolder.orderType.setText(OrderTypeEnum.fromValue(order.getOrderType()).getName());
        // Real-time and artificial orders get the green tag and show the actual departure time,
        // falling back to the creation time when that is empty; every other type gets the blue tag
        // and the reservation date.
        if (order.getOrderType().equals(OrderTypeEnum.REAL_TIME.getValue()) || order.getOrderType().equals(OrderTypeEnum.ARTIFICIAL.getValue())) {
            myViewHolder.orderType.setBackgroundResource(R.drawable.shape_green_small);
            if (ObjectUtil.isNotEmpty(order.getOrderActualDepartureTime())) {
                myViewHolder.orderStartTime.setText(DateUtil.format(order.getOrderActualDepartureTime(), "MM月dd日 HH:mm"));
            } else {
                myViewHolder.orderStartTime.setText(DateUtil.format(order.getCreateTime(), "MM月dd日 HH:mm"));
            }
        } else {
            myViewHolder.orderType.setBackgroundResource(R.drawable.shape_blue_small);
            myViewHolder.orderStartTime.setText(DateUtil.format(order.getOrderReservationDate(), "MM月dd日 HH:mm"));
        }
        myViewHolder.orderState.setText(OrderStatusEnum.fromValue(order.getStatus()).getName());
        myViewHolder.orderStartPosition.setText(order.getOrderDepartName());
        myViewHolder.orderDestinationPosition.setText(order.getOrderArriveName());
        // 再来一单
        myViewHolder.oneMoreOrderBtn.setOnClickListener(v -> {
            // Reuses the order's trip as it is, with the booking time cleared.
            PositionData positionData = PositionData.OrderToPositionData(order);
            positionData.setBookingTime("");
            Intent intent = new Intent(AppManager.getInstance().getTopActivity(), LaunchOrderActivity.class);
            intent.putExtra("positionData", positionData);
            AppManager.getInstance().getTopActivity().startActivity(intent);
            // The activity is started from the top activity before the stack is cleared, since
            // that activity is the intent's context.
            AppManager.getInstance().removeAllActivity();
        });
        //呼个车回去
        myViewHolder.callReturnBtn.setOnClickListener(v -> {
            // Builds the return trip by swapping ends: the old arrival point and name become the
            // start, and the old departure point and name become the destination.
            PositionData positionData = PositionData.OrderToPositionData(order);
            positionData.setStartLatLng(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()));
            positionData.setStartingPoint(order.getOrderArriveName());
            positionData.setDestinationLatLng(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));
            positionData.setDestinationPoint(order.getOrderDepartName());
            positionData.setBookingTime("");
            Intent intent = new Intent(AppManager.getInstance().getTopActivity(), LaunchOrderActivity.class);
            intent.putExtra("positionData", positionData);
            AppManager.getInstance().getTopActivity().startActivity(intent);
            AppManager.getInstance().removeAllActivity();
        });
    }

    /**
     * A null list counts as zero rows, matching the null checks in getOrder and onBindViewHolder.
     */
    @Override
    public int getItemCount() {
//        数据条数
        return this.mOrderList == null ? 0 : this.mOrderList.size();
    }

    /**
     * Holds the views of one inflated row, found once in the constructor so that each rebind only
     * sets their contents.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private Order mOrderInfo = null;
        private View mItemView;

        private TextView orderType;
        private TextView orderState;
        private TextView orderStartTime;
        private TextView orderStartPosition;
        private TextView orderDestinationPosition;

        private Button oneMoreOrderBtn;
        private Button callReturnBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
            orderType = itemView.findViewById(R.id.order_type);
            orderState = itemView.findViewById(R.id.order_state);
            orderStartTime = itemView.findViewById(R.id.order_start_time);
            orderStartPosition = itemView.findViewById(R.id.order_start_position);
            orderDestinationPosition = itemView.findViewById(R.id.order_destination_position);
            oneMoreOrderBtn = itemView.findViewById(R.id.one_more_order);
            callReturnBtn = itemView.findViewById(R.id.call_return_btn);
        }

        public void setOrderInfo(Order orderInfo) {
            mOrderInfo = orderInfo;
        }
    }
}
