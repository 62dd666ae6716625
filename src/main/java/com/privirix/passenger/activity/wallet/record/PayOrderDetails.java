/*
 * Fragment that shows one payment order in detail. The caller passes the order as JSON under the
 * argument "payOrder". onCreate keeps the arguments, and each onCreateView fills every field from
 * them through initView. Enum lookups turn the stored commodity, type and state values into
 * display names. The commodity also picks the icon and the sign and colour of the amount.
 */
package com.privirix.passenger.activity.wallet.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayStateEnum;
import com.privirix.passenger.constant.enums.payment.PayTypeEnum;
import com.privirix.passenger.domain.PayOrder;
import com.privirix.passenger.utils.GsonUtil;

/**
 *  订单详情界面
 */
public class PayOrderDetails extends BaseFragment {

    /**
     * Inflated once and kept, so a later onCreateView returns the same view and initView fills it
     * again.
     */
    private View view;

    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // mBundle is only set when arguments exist, and initView needs it to hold payOrder.
        if (getArguments() != null) {
            mBundle = getArguments();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.fragment_pay_order_details, container, false);
        }

        initView();

        return view;
    }

    private void initView(){

        super.backToolbar(this.view.findViewById(R.id.order_details_toolbar));

        // TransactionRecordActivity puts this JSON under payOrder when a record row is clicked.
        PayOrder order = GsonUtil.jsonToBean(mBundle.getString("payOrder"), PayOrder.class);

        // 卷 icon 背景
        LinearLayout icon_bg_layout = view.findViewById(R.id.details_icon_bg_layout);

        // 卷 icon
        ImageView icon_bg_image = view.findViewById(R.id.details_icon_bg_image);

        // 安全订单
        if(order.getPayOrderCommodity().equals(PayCommodityEnum.REAL_TIME_TRIP.getValue())
                || order.getPayOrderCommodity().equals(PayCommodityEnum.ASSIGN_TRIP.getValue())){

            // Real-time and assigned trips share the security style and booking trips get their
            // own. Any other commodity keeps the layout's default icon.
            icon_bg_layout.setBackgroundResource(R.drawable.security_bg);
            icon_bg_image.setImageResource(R.drawable.car_real_time);
        }
        // 预约订单
        else if (order.getPayOrderCommodity()
                .equals(PayCommodityEnum.BOOKING_TIME_TRIP.getValue())) {

            icon_bg_layout.setBackgroundResource(R.drawable.booking_time_bg);
            icon_bg_image.setImageResource(R.drawable.car_booking_time);
        }

        // 商品标题
        TextView details_commodity_title = view.findViewById(R.id.details_commodity_title);
        details_commodity_title.setText("【" + PayCommodityEnum.
                fromValue(order.getPayOrderCommodity()).getName() + "】");

        // 支付方式标题
        TextView payment_type_title = view.findViewById(R.id.details_payment_type_title);
        payment_type_title.setText(PayTypeEnum.fromValue(order.getPayOrderType()).getName());

        // 支付金额标题
        TextView details_price_title = view.findViewById(R.id.details_price_title);
        // A top-up adds money, so it gets a plus sign, two decimals and a fixed opaque text
        // colour. Every other commodity is a payment shown with a minus and the amount as stored.
        // For example, 12.5 shows as "+12.50" for a top-up but as "-12.5" otherwise.
        if(order.getPayOrderCommodity().equals(PayCommodityEnum.WALLET_TOP_UP.getValue())){
            details_price_title.setText("+" + order.getPayOrderAmount().setScale(2));

            details_price_title.setTextColor(0xFFFFB53E);
        }
        else{
            details_price_title.setText("-" + order.getPayOrderAmount());
        }

        // 商品名称
        TextView details_commodity = view.findViewById(R.id.details_commodity);
        details_commodity.setText(PayCommodityEnum.fromValue(order.getPayOrderCommodity()).getName());

        // 支付状态
        TextView details_pay_state = view.findViewById(R.id.details_pay_state);
        details_pay_state.setText(PayStateEnum.fromValue(order.getPayOrderState()).getName());

        // 支付方式
        TextView details_pay_type = view.findViewById(R.id.details_pay_type);
        details_pay_type.setText(PayTypeEnum.fromValue(order.getPayOrderType()).getName());

        // 支付成功时间
        TextView pay_success_time = view.findViewById(R.id.pay_success_time);
        // Shows the success time, not the start time the list row uses, as a full date with
        // seconds in a pattern using Chinese date units.
        pay_success_time.setText(DateUtil.format(order.getPayOrderSuccessTime(), "yyyy年MM月dd日 HH:mm:ss"));

        // 第三方支付订单号
        TextView details_third_party_code = view.findViewById(R.id.details_third_party_code);
        // toStringOrNull gives null for a missing third-party id, and setText(null) leaves the
        // field empty.
        details_third_party_code.setText(StrUtil.toStringOrNull(order.getPayOrderThirdParty()));

        // 支付订单号
        TextView details_pay_order_code = view.findViewById(R.id.details_pay_order_code);
        details_pay_order_code.setText(order.getPayOrderCode());

        // 货币名称
        TextView details_currency = view.findViewById(R.id.details_currency);
        details_currency.setText(order.getPayOrderCurrency());
    }
}
