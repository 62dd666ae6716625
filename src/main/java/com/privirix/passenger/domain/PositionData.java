/*
 * Carries the trip locations and timing of an order between Android components: city, start and
 * destination coordinates and names, order type and an optional booking time. An instance starts
 * empty and is filled either by copying same-named properties from another bean or from an Order,
 * whose depart and arrive fields map onto the start and destination fields. As a Parcelable it
 * writes ten values in a fixed order, and CREATOR reads them back in that same order.
 */
package com.privirix.passenger.domain;

import android.os.Parcel;
import android.os.Parcelable;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * 订单流程 位置信息
 */
public class PositionData implements Parcelable {

    /**
     * 发单城市
     */
    private String cityText;

    /**
     * 城市编码
     */
    private Integer cityCode;

    /**
     * 出发地经纬度
     *
     */
    private LatLng startLatLng;

    /**
     * 出发地城市
     *
     */
    private String startingCity;

    /**
     * 出发地名称
     *
     */
    private String startingPoint;

    /**
     * 目的地经纬度
     *
     */
    @SerializedName(value = "destinationLatLng")
    private LatLng destinationLatLng;

    /**
     * 目的地城市
     *
     */
    @SerializedName(value = "destinationCity")
    private String destinationCity;


    /**
     * 目的地名称
     *
     */
    @SerializedName(value = "destinationPoint")
    private String destinationPoint;

    /**
     * 订单类型
     * 0实时 1预约
     */
    @SerializedName(value = "orderType")
    private Integer orderType;

    /**
     * 预约时间，格式 yyyy-MM-dd HH:mm:ss
     */
    @SerializedName(value = "bookingTime")
    private String bookingTime;

    /**
     * Hutool copies each readable property of source onto the PositionData property with the same
     * name; properties whose names don't match stay null.
     */
    public static PositionData copyProperties(Object source) {
        PositionData positionData = new PositionData();
        BeanUtil.copyProperties(source, positionData);
        return positionData;
    }

    /**
     * Sets only order type, city code, booking time, both coordinates and both point names;
     * cityText, startingCity and destinationCity stay null in the result.
     */
    public static PositionData OrderToPositionData(Order order) {
        PositionData positionData = new PositionData();
        positionData.setOrderType(order.getOrderType());
        // Integer.parseInt throws NumberFormatException when the depart city code is null or not a
        // decimal integer, so such an order cannot be converted.
        positionData.setCityCode(Integer.parseInt(order.getOrderDepartCityCode()));
        // Hutool's isNotEmpty is false for null, so an order without a reservation date leaves
        // bookingTime null; otherwise the date is formatted with the pattern the bookingTime field
        // documents.
        if (ObjectUtil.isNotEmpty(order.getOrderReservationDate()))
            positionData.setBookingTime(DateUtil.format(order.getOrderReservationDate(), "yyyy-MM-dd HH:mm:ss"));
        // LatLng takes latitude first and longitude second; calling doubleValue means all four
        // coordinates of the order must be non-null.
        positionData.setStartLatLng(new LatLng(order.getOrderDepartLatitude().doubleValue(), order.getOrderDepartLongitude().doubleValue()));
        positionData.setDestinationLatLng(new LatLng(order.getOrderArriveLatitude().doubleValue(), order.getOrderArriveLongitude().doubleValue()));
        positionData.setStartingPoint(order.getOrderDepartName());
        positionData.setDestinationPoint(order.getOrderArriveName());
        return positionData;
    }

    public String getCityText() {
        return cityText;
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }

    public void setStartLatLng(LatLng startLatLng) {
        this.startLatLng = startLatLng;
    }

    public String getStartingCity() {
        return startingCity;
    }

    public void setStartingCity(String startingCity) {
        this.startingCity = startingCity;
    }

    public String getStartingPoint() {
        return startingPoint;
    }

    public void setStartingPoint(String startingPoint) {
        this.startingPoint = startingPoint;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public String getDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(String destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel; adding, removing or
        // reordering a field in one place without the other shifts every value read after it.
        dest.writeString(this.cityText);
        // writeInt unboxes cityCode, so it must be set before parcelling, and orderType must be
        // set as well; the String and LatLng fields may be null.
        dest.writeInt(this.cityCode);
        // writeParcelable records the object's class name before its data, so a null LatLng is
        // written as a null marker and reads back as null.
        dest.writeParcelable(this.startLatLng, flags);
        dest.writeString(this.startingCity);
        dest.writeString(this.startingPoint);
        dest.writeParcelable(this.destinationLatLng, flags);
        dest.writeString(this.destinationCity);
        dest.writeString(this.destinationPoint);
        dest.writeInt(this.orderType);
        dest.writeString(this.bookingTime);
    }

    /**
     * Android finds this factory through a public static field that must be named CREATOR.
     */
    public static final Parcelable.Creator<PositionData> CREATOR = new Parcelable.Creator<PositionData>() {
        @Override
        public PositionData createFromParcel(Parcel source) {
            PositionData positionData = new PositionData();
            // Fields are assigned directly, bypassing the setters, in exactly the order
            // writeToParcel wrote them.
            positionData.cityText = source.readString();
            positionData.cityCode = source.readInt();
            // LatLng's class loader lets readParcelable load the class named in the parcel.
            positionData.startLatLng = source.readParcelable(LatLng.class.getClassLoader());
            positionData.startingCity = source.readString();
            positionData.startingPoint = source.readString();
            positionData.destinationLatLng = source.readParcelable(LatLng.class.getClassLoader());
            positionData.destinationCity = source.readString();
            positionData.destinationPoint = source.readString();
            positionData.orderType = source.readInt();
            positionData.bookingTime = source.readString();
            return positionData;
        }

        @Override
        public PositionData[] newArray(int size) {
            // Used when a whole array of PositionData is read from a parcel; the slots start as
            // null.
            return new PositionData[size];
        }
    };

    public Integer getCityCode() {
        return cityCode;
    }

    public void setCityCode(Integer cityCode) {
        this.cityCode = cityCode;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

}
