/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.model.LatLng; not the SDK.
 * Own code written from the app's calls: a plain coordinate pair (degrees, GCJ-02 as the app uses it).
 */
package com.baidu.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 经纬度坐标点；Gson 按字段名 latitude/longitude 存取，可经 Parcel 传递。
 */
public class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    /**
     * @param latitude  纬度
     * @param longitude 经度
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 由 BigDecimal 纬度、经度构造（订单坐标以 BigDecimal 保存）。
     */
    public LatLng(BigDecimal latitude, BigDecimal longitude) {
        this(latitude.doubleValue(), longitude.doubleValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
