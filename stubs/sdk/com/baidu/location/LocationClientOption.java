/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption; not the SDK.
 * Own code written from the app's calls: how often to report and what to fill in.
 */
package com.baidu.location;

/**
 * 定位参数。
 */
public class LocationClientOption {
    int scanSpan;
    boolean openGnss;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;

    /**
     * 定位模式（拼写与 SDK 一致）。
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    /** 定位模式；本替身只有一种 */
    public void setLocationMode(LocationMode mode) {
    }

    /** 坐标类型；本替身的坐标总是 gcj02 */
    public void setCoorType(String coorType) {
    }

    /** 定位间隔，毫秒；小于 1000 时只定位一次 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** 使用卫星定位：结果类型为 GPS，否则为网络定位 */
    public void setOpenGnss(boolean openGnss) {
        this.openGnss = openGnss;
    }

    /** 需要省、市、区县和详细地址 */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** 需要位置描述 */
    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    /** 新版地址格式；本替身只有一种 */
    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
    }

    /** 需要附近兴趣点列表 */
    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }
}
