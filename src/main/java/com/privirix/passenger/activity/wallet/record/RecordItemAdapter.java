/*
 * RecyclerView adapter for transaction records. It holds a growing list of PayOrder rows and binds
 * each one to a row layout showing the commodity, payment type, start time and amount. Pages are
 * appended through updateData. Clicks are reported through an AdapterView.OnItemClickListener with
 * a null parent and the row's current position, which the caller turns back into an order with
 * getPayOrder.
 */
package com.privirix.passenger.activity.wallet.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.privirix.passenger.R;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayTypeEnum;
import com.privirix.passenger.domain.PayOrder;
import com.privirix.passenger.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  交易记录适配器
 */
public class RecordItemAdapter extends RecyclerView.Adapter {

	/**
	 * Receives row clicks; set it through setOnItemClickListener before rows are shown.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;

	private List<PayOrder> mPayOrderList = new ArrayList<>();

	public RecordItemAdapter(){}

	public RecordItemAdapter(List<PayOrder> payOrderList){
		// Stores the given list itself, so later updateData calls append into it.
		this.mPayOrderList = payOrderList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.mItemClickListener = onItemClickListener;
	}

	/**
	 * Returns null instead of throwing for a position outside the list, for example -1 or size().
	 */
	public PayOrder getPayOrder(int position){
		if(position < 0 || mPayOrderList == null || position >= mPayOrderList.size()) {
			return null;
		}
		return mPayOrderList.get(position);
	}

	public void updateData(List<PayOrder> data) {
		// An empty page is ignored and causes no redraw. Otherwise the rows are appended and the
		// whole list is redrawn.
		if (data.size() <= 0)
			return;
		mPayOrderList.addAll(data);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.transaction_record_items, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (mPayOrderList == null) return;

		if (position < 0 || position >= mPayOrderList.size()) return;

		MyViewHolder myViewHolder = (MyViewHolder) holder;

		// The order is passed through JSON before binding, and a null result leaves the row
		// unbound.
		PayOrder payOrder = GsonUtil
				.jsonToBean(GsonUtil.toJsonStr(mPayOrderList.get(position)), PayOrder.class);
		if (payOrder == null) return;

		// The listener is replaced on every bind. It reads the holder's layout position at click
		// time, so it reports where the row sits now rather than the position it was bound at.
		myViewHolder.mItemView.setOnClickListener((view) -> {
			if (mPayOrderList == null) return;

			int clickedPosition = holder.getLayoutPosition();
			// The adapter does not enable stable ids, so RecyclerView reports NO_ID here.
			long itemId = holder.getItemId();

			mItemClickListener.onItemClick(null, myViewHolder.mItemView, clickedPosition, itemId);
		});

		// 把订单对象传给 Myviewholder
		myViewHolder.setPayOrderInfo(payOrder);

		// 安全订单
		if(payOrder.getPayOrderCommodity().equals(PayCommodityEnum.REAL_TIME_TRIP.getValue())
				|| payOrder.getPayOrderCommodity().equals(PayCommodityEnum.ASSIGN_TRIP.getValue())){

			myViewHolder.icon_bg_layout.setBackgroundResource(R.drawable.security_bg);
			myViewHolder.icon_bg_image.setImageResource(R.drawable.car_real_time);
		}
		// 预约订单
		else if( payOrder.getPayOrderCommodity()
				.equals(PayCommodityEnum.BOOKING_TIME_TRIP.getValue()) ) {

			myViewHolder.icon_bg_layout.setBackgroundResource(R.drawable.booking_time_bg);
			myViewHolder.icon_bg_image.setImageResource(R.drawable.car_booking_time);
		}
		// 其余(如钱包充值): 复用的行恢复布局默认的图标
		else {
			myViewHolder.icon_bg_layout.setBackgroundResource(R.color.user_center_color3);
			myViewHolder.icon_bg_image.setImageDrawable(null);
		}

		// 商品给情况
		myViewHolder.commodity_text.setText("【" + PayCommodityEnum
				.fromValue(payOrder.getPayOrderCommodity()).getName() + "】");

		// 支付方式
		myViewHolder.payment_type_text.setText(PayTypeEnum.fromValue(payOrder
				.getPayOrderType()).getName());

		// 支付时间
		myViewHolder.start_time_text.setText(DateUtil
				.format(payOrder.getPayOrderStartTime(), "MM月dd日 HH:mm"));

		// 支付金额
		myViewHolder.price_text.setText(payOrder.getPayOrderAmount().setScale(2).toString());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (mPayOrderList == null) ? 0 : mPayOrderList.size();
	}

	/**
	 * Looks up the row's views once per inflated row, so binding only sets content.
	 */
	static class MyViewHolder extends RecyclerView.ViewHolder {
		private View mItemView;

		private LinearLayout icon_bg_layout;

		private ImageView icon_bg_image;

		/**
		 * The order most recently bound to this row.
		 */
		private PayOrder mPayOrderInfo = null;

		private TextView commodity_text;

		private TextView payment_type_text;

		private TextView start_time_text;

		private TextView price_text;

		public MyViewHolder(@NonNull View itemView) {
			super(itemView);

			init(itemView);
		}

		private void init(View itemView) {
			this.mItemView = itemView;

			// 卷背景
			this.icon_bg_layout = mItemView.findViewById(R.id.icon_bg_layout);
			// 卷图标 image
			this.icon_bg_image = mItemView.findViewById(R.id.icon_bg_image);
			// 商品内容  text
			this.commodity_text = mItemView.findViewById(R.id.commodity_text);
			// 支付方式  text
			this.payment_type_text = mItemView.findViewById(R.id.payment_type_text);
			// 开始时间
			this.start_time_text = mItemView.findViewById(R.id.start_time_text);
			// 支付金额  text
			this.price_text = mItemView.findViewById(R.id.price_text);
		}

		public void setPayOrderInfo(PayOrder payOrderInfo) {
			this.mPayOrderInfo = payOrderInfo;
		}
	}
}
