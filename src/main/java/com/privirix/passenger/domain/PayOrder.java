/*
 * Holds one payment transaction record as a plain mutable bean: amount and currency, the owning
 * user, the transaction type and state codes, and start, success and refund timestamps. Fields are
 * private, and each has a getter and setter that neither checks nor converts the value, so any
 * code, null or amount passes through as given. Gson maps the fields by their @SerializedName
 * keys, and the three timestamps also carry one shared date pattern that fastjson2 and Jackson
 * read.
 */
package com.privirix.passenger.domain;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * adding or removing members changes it for instances serialized earlier.
 */
public class PayOrder implements Serializable {

    /**
     * 主键Id
     */
    @SerializedName(value = "payOrderId")
    private Long payOrderId;

    /**
     * 订单号
     */
    @SerializedName(value = "payOrderCode")
    private String payOrderCode;

    /**
     * 第三方交易号
     */
    @SerializedName(value = "payOrderThirdParty")
    private Long payOrderThirdParty;

    /**
     * 交易金额
     */
    @SerializedName(value = "payOrderAmount")
    private BigDecimal payOrderAmount;

    /**
     * 币种
     */
    @SerializedName(value = "payOrderCurrency")
    private String payOrderCurrency;

    /**
     * 用户Id
     */
    @SerializedName(value = "payOrderUserId")
    private Long payOrderUserId;

    /**
     * 账户类型0充值 1提现 2订单
     */
    @SerializedName(value = "payOrderType")
    private Integer payOrderType;
    /**
     * 交易状态 0待发起 1处理中 2成功 3失败 4已取消
     */
    @SerializedName(value = "payOrderState")
    private Integer payOrderState;

    /**
     * 商品
     */
    @SerializedName(value = "payOrderCommodity")
    private Integer payOrderCommodity;

    /**
     * 交易开始时间
     */
    @SerializedName(value = "payOrderStartTime")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payOrderStartTime;

    /**
     * 交易成功时间
     */
    @SerializedName(value = "payOrderSuccessTime")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payOrderSuccessTime;

    /**
     * 退款时间
     */
    @SerializedName(value = "payOrderRefundTime")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payOrderRefundTime;

    /**
     * 交易关联退款支付流水主键Id
     */
    private String payOrderRefId;

    /**
     * 退款渠道，1：支付宝，2：微信，3：银行卡，4：现金
     */
    private Integer payOrderRefType;

    /**
     * PayOrder创建者工程
     * 0:打车乘客，1：打车司机
     */
    private Integer payOrderUserType;

    /**
     * Jackson and fastjson2 build an instance through this no-argument constructor before they
     * fill its properties.
     */
    public PayOrder() {
    }

    public Long getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(Long payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getPayOrderCode() {
        return payOrderCode;
    }

    public void setPayOrderCode(String payOrderCode) {
        this.payOrderCode = payOrderCode;
    }

    public Long getPayOrderThirdParty() {
        return payOrderThirdParty;
    }

    public void setPayOrderThirdParty(Long payOrderThirdParty) {
        this.payOrderThirdParty = payOrderThirdParty;
    }

    /**
     * BigDecimal equality also compares scale: new BigDecimal("10.0").equals(new
     * BigDecimal("10.00")) is false while compareTo returns 0, so compare amounts with compareTo.
     */
    public BigDecimal getPayOrderAmount() {
        return payOrderAmount;
    }

    public void setPayOrderAmount(BigDecimal payOrderAmount) {
        this.payOrderAmount = payOrderAmount;
    }

    public String getPayOrderCurrency() {
        return payOrderCurrency;
    }

    public void setPayOrderCurrency(String payOrderCurrency) {
        this.payOrderCurrency = payOrderCurrency;
    }

    public Long getPayOrderUserId() {
        return payOrderUserId;
    }

    public void setPayOrderUserId(Long payOrderUserId) {
        this.payOrderUserId = payOrderUserId;
    }

    public Integer getPayOrderType() {
        return payOrderType;
    }

    public void setPayOrderType(Integer payOrderType) {
        this.payOrderType = payOrderType;
    }

    /**
     * The state is a boxed Integer that stays null until set, so compare it with equals or a
     * null-checked intValue rather than unboxing it directly.
     */
    public Integer getPayOrderState() {
        return payOrderState;
    }

    public void setPayOrderState(Integer payOrderState) {
        this.payOrderState = payOrderState;
    }

    public Integer getPayOrderCommodity() {
        return payOrderCommodity;
    }

    public void setPayOrderCommodity(Integer payOrderCommodity) {
        this.payOrderCommodity = payOrderCommodity;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that mutates it also changes this
     * order; the success and refund getters below work the same way.
     */
    public Date getPayOrderStartTime() {
        return payOrderStartTime;
    }

    public void setPayOrderStartTime(Date payOrderStartTime) {
        this.payOrderStartTime = payOrderStartTime;
    }

    public Date getPayOrderSuccessTime() {
        return payOrderSuccessTime;
    }

    public void setPayOrderSuccessTime(Date payOrderSuccessTime) {
        this.payOrderSuccessTime = payOrderSuccessTime;
    }

    public Date getPayOrderRefundTime() {
        return payOrderRefundTime;
    }

    public void setPayOrderRefundTime(Date payOrderRefundTime) {
        this.payOrderRefundTime = payOrderRefundTime;
    }

    /**
     * Held as a String although payOrderId is a Long, so matching this value against an id needs a
     * conversion such as Long.valueOf, which throws on non-numeric text.
     */
    public String getPayOrderRefId() {
        return payOrderRefId;
    }

    public void setPayOrderRefId(String payOrderRefId) {
        this.payOrderRefId = payOrderRefId;
    }

    public Integer getPayOrderRefType() {
        return payOrderRefType;
    }

    public void setPayOrderRefType(Integer payOrderRefType) {
        this.payOrderRefType = payOrderRefType;
    }

    public Integer getPayOrderUserType() {
        return payOrderUserType;
    }

    public void setPayOrderUserType(Integer payOrderUserType) {
        this.payOrderUserType = payOrderUserType;
    }
}
