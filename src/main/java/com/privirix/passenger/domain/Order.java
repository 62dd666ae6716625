/*
 * Carries one trip order through JSON. It holds ids, passenger and driver details, depart and
 * arrive places with coordinates, timing, payment and status. Every field uses a wrapper type, so
 * a missing key stays null instead of becoming zero or false. Most fields carry a Gson key equal
 * to their own name. The Date fields also carry one yyyy-MM-dd HH:mm:ss pattern for fastjson2 and
 * Jackson. Accessors only store and return fields, except createTime, which is kept as text and
 * parsed into a Date on each read.
 */
package com.privirix.passenger.domain;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Order implements Serializable {
    /**
     * Gson keys come from these annotations, so renaming a Java field keeps the JSON key
     * unchanged. Editing an annotation value changes the key that is expected on the wire.
     */
    @SerializedName("deliveryTag")
    private Long deliveryTag;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("orderId")
    private Long orderId;
    @SerializedName("orderCode")
    private String orderCode;
    @SerializedName("orderType")
    private Integer orderType;
    /**
     * Gson has no per-field date format, so this pattern is honoured only by fastjson2 and
     * Jackson. With it, 2024-03-05 08:30:00 parses to a Date, while Gson parses with whatever
     * format its own instance uses.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @SerializedName("orderReservationDate")
    private Date orderReservationDate;
    @SerializedName("orderPassengerUserId")
    private Integer orderPassengerUserId;
    @SerializedName("orderPassengerUserName")
    private String orderPassengerUserName;
    @SerializedName("orderPassengerUserPhone")
    private String orderPassengerUserPhone;
    @SerializedName("orderDriverId")
    private Long orderDriverId;
    @SerializedName("orderDriverName")
    private String orderDriverName;
    @SerializedName("orderCarId")
    private Long orderCarId;
    @SerializedName("orderCarCode")
    private String orderCarCode;
    @SerializedName("orderDepartName")
    private String orderDepartName;
    /**
     * Coordinates are BigDecimal, so digits read from JSON are kept exactly rather than rounded to
     * a double. Compare them with compareTo, because equals also compares scale: 1.50 and 1.5 are
     * not equal under equals.
     */
    @SerializedName("orderDepartLongitude")
    private BigDecimal orderDepartLongitude;
    @SerializedName("orderDepartLatitude")
    private BigDecimal orderDepartLatitude;
    @SerializedName("orderArriveName")
    private String orderArriveName;
    @SerializedName("orderArriveLongitude")
    private BigDecimal orderArriveLongitude;
    @SerializedName("orderArriveLatitude")
    private BigDecimal orderArriveLatitude;
    /**
     * The distance and both durations are also BigDecimal and stay null when the reply omits them.
     * Callers must check for null before doing arithmetic.
     */
    @SerializedName("orderKilometer")
    private BigDecimal orderKilometer;
    @SerializedName("orderTimeConsuming")
    private BigDecimal orderTimeConsuming;
    @SerializedName("orderTravelTimeConsuming")
    private BigDecimal orderTravelTimeConsuming;
    /**
     * The actual departure and arrival times use the same pattern and library split as the
     * reservation date.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @SerializedName("orderActualDepartureTime")
    private Date orderActualDepartureTime;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @SerializedName("orderActualArrivalTime")
    private Date orderActualArrivalTime;
    /**
     * The status is an Integer whose values are not interpreted here. Comparing it with == against
     * an int unboxes it and throws NullPointerException when it is null.
     */
    @SerializedName("status")
    private Integer status;
    /**
     * Because the accessors are getCash and setCash, getter-based mappers use the property name
     * cash, while Gson uses isCash through this annotation.
     */
    @SerializedName("isCash")
    private Boolean isCash;
    @SerializedName("orderPaymentReceiptsId")
    private Long orderPaymentReceiptsId;
    /**
     * The payment time follows the same date pattern rule as the other Date fields.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @SerializedName("orderPaymentTime")
    private Date orderPaymentTime;
    @SerializedName("orderIcbcPayChannel")
    private String orderIcbcPayChannel;
    @SerializedName("orderCancelCause")
    private String orderCancelCause;
    @SerializedName("orderEvaluationScore")
    private Integer orderEvaluationScore;
    /**
     * This flag has the same naming split as isCash: the accessors expose needAssign, while Gson
     * keeps isNeedAssign.
     */
    @SerializedName("isNeedAssign")
    private Boolean isNeedAssign;
    @SerializedName("lockMark")
    private String lockMark;
    /**
     * The creation time is kept as a String, unlike the other time fields, so no date pattern
     * applies here. Gson copies the text exactly as received.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("longitude")
    private BigDecimal longitude;
    @SerializedName("latitude")
    private BigDecimal latitude;
    /**
     * Remaining distance and time are whole numbers, unlike the BigDecimal trip distance. This
     * class does not fix their units.
     */
    @SerializedName("remainDistance")
    private Integer remainDistance;
    @SerializedName("remainTime")
    private Integer remainTime;
    @SerializedName("orderCarModelNumber")
    private String orderCarModelNumber;
    @SerializedName("orderDriverPhone")
    private String orderDriverPhone;
    /**
     * Money amounts are BigDecimal, so sums stay exact: 12.30 add 0.70 gives 13.00 with scale 2,
     * where doubles could drift.
     */
    @SerializedName("orderPredictFund")
    private BigDecimal orderPredictFund;
    @SerializedName("orderTaximeterFund")
    private BigDecimal orderTaximeterFund;
    @SerializedName("orderFundType")
    private Integer orderFundType;
    /**
     * The area and city codes are strings, which keeps leading zeros that a numeric type would
     * drop; 010 stays 010, not 10.
     */
    @SerializedName("orderDepartCityCode")
    private String orderDepartCityCode;
    /**
     * These two fields have no annotation, so Gson falls back to the field name. The JSON key is
     * therefore the same text as for the annotated fields.
     */
    private Long orderPassengerRtcUserId;
    private Long orderDriverRtcUserId;
    @SerializedName("orderPassengerUserAreaCode")
    private String orderPassengerUserAreaCode;
    @SerializedName("orderDriverAreaCode")
    private String orderDriverAreaCode;
    @SerializedName("orderDriverSurname")
    private String orderDriverSurname;

    public Long getDeliveryTag() {
        return deliveryTag;
    }

    public void setDeliveryTag(Long deliveryTag) {
        this.deliveryTag = deliveryTag;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    /**
     * Date is mutable, and neither this getter nor its setter copies it. Changing the returned
     * object changes the order it came from.
     */
    public Date getOrderReservationDate() {
        return orderReservationDate;
    }

    public void setOrderReservationDate(Date orderReservationDate) {
        this.orderReservationDate = orderReservationDate;
    }

    public Integer getOrderPassengerUserId() {
        return orderPassengerUserId;
    }

    public void setOrderPassengerUserId(Integer orderPassengerUserId) {
        this.orderPassengerUserId = orderPassengerUserId;
    }

    public String getOrderPassengerUserName() {
        return orderPassengerUserName;
    }

    public void setOrderPassengerUserName(String orderPassengerUserName) {
        this.orderPassengerUserName = orderPassengerUserName;
    }

    public String getOrderPassengerUserPhone() {
        return orderPassengerUserPhone;
    }

    public void setOrderPassengerUserPhone(String orderPassengerUserPhone) {
        this.orderPassengerUserPhone = orderPassengerUserPhone;
    }

    public Long getOrderDriverId() {
        return orderDriverId;
    }

    public void setOrderDriverId(Long orderDriverId) {
        this.orderDriverId = orderDriverId;
    }

    public String getOrderDriverName() {
        return orderDriverName;
    }

    public void setOrderDriverName(String orderDriverName) {
        this.orderDriverName = orderDriverName;
    }

    public Long getOrderCarId() {
        return orderCarId;
    }

    public void setOrderCarId(Long orderCarId) {
        this.orderCarId = orderCarId;
    }

    public String getOrderCarCode() {
        return orderCarCode;
    }

    public void setOrderCarCode(String orderCarCode) {
        this.orderCarCode = orderCarCode;
    }

    public String getOrderDepartName() {
        return orderDepartName;
    }

    public void setOrderDepartName(String orderDepartName) {
        this.orderDepartName = orderDepartName;
    }

    public BigDecimal getOrderDepartLongitude() {
        return orderDepartLongitude;
    }

    public void setOrderDepartLongitude(BigDecimal orderDepartLongitude) {
        this.orderDepartLongitude = orderDepartLongitude;
    }

    public BigDecimal getOrderDepartLatitude() {
        return orderDepartLatitude;
    }

    public void setOrderDepartLatitude(BigDecimal orderDepartLatitude) {
        this.orderDepartLatitude = orderDepartLatitude;
    }

    public String getOrderArriveName() {
        return orderArriveName;
    }

    public void setOrderArriveName(String orderArriveName) {
        this.orderArriveName = orderArriveName;
    }

    public BigDecimal getOrderArriveLongitude() {
        return orderArriveLongitude;
    }

    public void setOrderArriveLongitude(BigDecimal orderArriveLongitude) {
        this.orderArriveLongitude = orderArriveLongitude;
    }

    public BigDecimal getOrderArriveLatitude() {
        return orderArriveLatitude;
    }

    public void setOrderArriveLatitude(BigDecimal orderArriveLatitude) {
        this.orderArriveLatitude = orderArriveLatitude;
    }

    public BigDecimal getOrderKilometer() {
        return orderKilometer;
    }

    public void setOrderKilometer(BigDecimal orderKilometer) {
        this.orderKilometer = orderKilometer;
    }

    public BigDecimal getOrderTimeConsuming() {
        return orderTimeConsuming;
    }

    public void setOrderTimeConsuming(BigDecimal orderTimeConsuming) {
        this.orderTimeConsuming = orderTimeConsuming;
    }

    public BigDecimal getOrderTravelTimeConsuming() {
        return orderTravelTimeConsuming;
    }

    public void setOrderTravelTimeConsuming(BigDecimal orderTravelTimeConsuming) {
        this.orderTravelTimeConsuming = orderTravelTimeConsuming;
    }

    public Date getOrderActualDepartureTime() {
        return orderActualDepartureTime;
    }

    public void setOrderActualDepartureTime(Date orderActualDepartureTime) {
        this.orderActualDepartureTime = orderActualDepartureTime;
    }

    public Date getOrderActualArrivalTime() {
        return orderActualArrivalTime;
    }

    public void setOrderActualArrivalTime(Date orderActualArrivalTime) {
        this.orderActualArrivalTime = orderActualArrivalTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * This returns the wrapper as stored. Writing if (order.getCash()) unboxes it and throws
     * NullPointerException when the key was missing.
     */
    public Boolean getCash() {
        return isCash;
    }

    public void setCash(Boolean cash) {
        isCash = cash;
    }

    public Long getOrderPaymentReceiptsId() {
        return orderPaymentReceiptsId;
    }

    public void setOrderPaymentReceiptsId(Long orderPaymentReceiptsId) {
        this.orderPaymentReceiptsId = orderPaymentReceiptsId;
    }

    public Date getOrderPaymentTime() {
        return orderPaymentTime;
    }

    public void setOrderPaymentTime(Date orderPaymentTime) {
        this.orderPaymentTime = orderPaymentTime;
    }

    public String getOrderIcbcPayChannel() {
        return orderIcbcPayChannel;
    }

    public void setOrderIcbcPayChannel(String orderIcbcPayChannel) {
        this.orderIcbcPayChannel = orderIcbcPayChannel;
    }

    public String getOrderCancelCause() {
        return orderCancelCause;
    }

    public void setOrderCancelCause(String orderCancelCause) {
        this.orderCancelCause = orderCancelCause;
    }

    public Integer getOrderEvaluationScore() {
        return orderEvaluationScore;
    }

    /**
     * The score setter enforces no range and stores any Integer, including null.
     */
    public void setOrderEvaluationScore(Integer orderEvaluationScore) {
        this.orderEvaluationScore = orderEvaluationScore;
    }

    /**
     * The same unboxing rule as getCash applies to this flag.
     */
    public Boolean getNeedAssign() {
        return isNeedAssign;
    }

    public void setNeedAssign(Boolean needAssign) {
        isNeedAssign = needAssign;
    }

    public String getLockMark() {
        return lockMark;
    }

    public void setLockMark(String lockMark) {
        this.lockMark = lockMark;
    }

    /**
     * The stored text is parsed on every call with the yyyy-MM-dd HH:mm:ss layout, and text in any
     * other layout fails to parse; no text gives null. Getter and setter types differ, so
     * getter-based serializers see a Date while Gson fills the String field directly.
     */
    public Date getCreateTime() {
        return createTime == null ? null : DateUtil.parse(createTime, DatePattern.NORM_DATETIME_FORMAT);
    }

    /**
     * Any text is accepted here without checking. A wrongly formatted value fails only later, when
     * getCreateTime parses it.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public Integer getRemainDistance() {
        return remainDistance;
    }

    public void setRemainDistance(Integer remainDistance) {
        this.remainDistance = remainDistance;
    }

    public Integer getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(Integer remainTime) {
        this.remainTime = remainTime;
    }

    public String getOrderCarModelNumber() {
        return orderCarModelNumber;
    }

    public void setOrderCarModelNumber(String orderCarModelNumber) {
        this.orderCarModelNumber = orderCarModelNumber;
    }

    public String getOrderDriverPhone() {
        return orderDriverPhone;
    }

    public void setOrderDriverPhone(String orderDriverPhone) {
        this.orderDriverPhone = orderDriverPhone;
    }

    public BigDecimal getOrderPredictFund() {
        return orderPredictFund;
    }

    public void setOrderPredictFund(BigDecimal orderPredictFund) {
        this.orderPredictFund = orderPredictFund;
    }

    public BigDecimal getOrderTaximeterFund() {
        return orderTaximeterFund;
    }

    public void setOrderTaximeterFund(BigDecimal orderTaximeterFund) {
        this.orderTaximeterFund = orderTaximeterFund;
    }

    public Integer getOrderFundType() {
        return orderFundType;
    }

    public void setOrderFundType(Integer orderFundType) {
        this.orderFundType = orderFundType;
    }

    public String getOrderDepartCityCode() {
        return orderDepartCityCode;
    }

    public void setOrderDepartCityCode(String orderDepartCityCode) {
        this.orderDepartCityCode = orderDepartCityCode;
    }

    public Long getOrderPassengerRtcUserId() {
        return orderPassengerRtcUserId;
    }

    public void setOrderPassengerRtcUserId(Long orderPassengerRtcUserId) {
        this.orderPassengerRtcUserId = orderPassengerRtcUserId;
    }

    public Long getOrderDriverRtcUserId() {
        return orderDriverRtcUserId;
    }

    public void setOrderDriverRtcUserId(Long orderDriverRtcUserId) {
        this.orderDriverRtcUserId = orderDriverRtcUserId;
    }

    public String getOrderPassengerUserAreaCode() {
        return orderPassengerUserAreaCode;
    }

    public void setOrderPassengerUserAreaCode(String orderPassengerUserAreaCode) {
        this.orderPassengerUserAreaCode = orderPassengerUserAreaCode;
    }

    public String getOrderDriverAreaCode() {
        return orderDriverAreaCode;
    }

    public void setOrderDriverAreaCode(String orderDriverAreaCode) {
        this.orderDriverAreaCode = orderDriverAreaCode;
    }

    /**
     * The surname is kept apart from orderDriverName, and nothing in this class derives one from
     * the other.
     */
    public String getOrderDriverSurname() {
        return orderDriverSurname;
    }

    public void setOrderDriverSurname(String orderDriverSurname) {
        this.orderDriverSurname = orderDriverSurname;
    }
}
