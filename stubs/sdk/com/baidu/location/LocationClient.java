/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient; not the SDK.
 * A device stand-in written from the app's calls. Each fix is read, when it is reported, from the
 * Java system properties location.lat and location.lng (degrees, GCJ-02); unset, it is the first
 * place of the search stand-in's place list (com/baidu/mapapi/search/core/places.json, 珠海站).
 * Province, city, district and address are those of the nearest listed place; the POI list holds
 * the listed places within NEARBY_METRES, nearest first, and the description names the nearest of
 * them ("在…附近"). Fixes reach the listeners on the main looper: one after start() when the scan
 * span is under 1000 ms, else one every scan span until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LocalPlaces;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位客户端。
 */
public class LocationClient {
    private static final double NEARBY_METRES = 1000;
    private static final float ACCURACY_METRES = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable report = this::report;
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    /**
     * @param context 上下文（本替身不使用）
     */
    public LocationClient(Context context) {
    }

    /** 隐私政策同意状态；本替身不采集任何数据，无需记录 */
    public static void setAgreePrivacy(boolean agree) {
    }

    /** 注册定位监听 */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** 设置定位参数 */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** 开始定位 */
    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    /** 停止定位 */
    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /**
     * 在主线程上报一次定位，按定位间隔安排下一次。
     */
    private void report() {
        if (!started) {
            return;
        }
        BDLocation location = fix();
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
        if (option.scanSpan >= 1000) {
            handler.postDelayed(report, option.scanSpan);
        } else {
            started = false;
        }
    }

    /**
     * 按系统属性取得当前位置，并从地点表补全地址信息。
     */
    private BDLocation fix() {
        LocalPlaces.Place home = LocalPlaces.all().get(0);
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(System.getProperty("location.lat", String.valueOf(home.latitude)));
        location.longitude = Double.parseDouble(System.getProperty("location.lng", String.valueOf(home.longitude)));
        location.radius = ACCURACY_METRES;
        location.locType = option.openGnss ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        LatLng point = new LatLng(location.latitude, location.longitude);
        if (option.needAddress) {
            LocalPlaces.Place nearest = LocalPlaces.nearest(point);
            location.province = nearest.province;
            location.city = nearest.city;
            location.district = nearest.district;
            location.addrStr = nearest.address;
        }
        List<LocalPlaces.Place> nearby = LocalPlaces.within(point, NEARBY_METRES);
        if (option.needLocationDescribe && !nearby.isEmpty()) {
            location.locationDescribe = "在" + nearby.get(0).name + "附近";
        }
        if (option.needPoiList) {
            for (LocalPlaces.Place place : nearby) {
                location.poiList.add(new Poi(place.name));
            }
        }
        return location;
    }
}
