/*
 * Draws a trip onto a Baidu map: a dotted, textured route polyline, paired node-and-pin markers
 * for the start and the destination, and a text bubble built from an inflated layout. Each method
 * adds overlays to the map passed to the constructor. Markers use z-index 10 and 11, above the
 * route's 0, so they are drawn over the line. Only drawRouteLine hands back what it adds, so
 * callers can keep the polyline.
 */
package com.privirix.passenger.activity.map;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.privirix.passenger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawMapMark {
    private BaiduMap mBaiduMap;

    private Polyline mPolyline;

    public DrawMapMark(BaiduMap mBaiduMap) {
        if (mBaiduMap == null) {
            return;
        }
        this.mBaiduMap = mBaiduMap;
    }

    /**
     * Index 1 is the second asset in the texture list, the green arrow. Alpha 178 of 255 makes the
     * fallback color about 70% opaque.
     */
    public Polyline drawRouteLine(List<LatLng> points) {
        // textureIndex selects an entry of getCustomTextureList()
        PolylineOptions mOverlayOptions = new PolylineOptions().points(points)
                .width(20).textureIndex(Collections.singletonList(1))
                .dottedLine(true).focus(true).customTextureList(getCustomTextureList())
                .color(Color.argb(178, 0, 78, 255)).zIndex(0);
        return (Polyline) mBaiduMap.addOverlay(mOverlayOptions);
    }

    /**
     * Builds new descriptors on each call; the order of the list sets the index values that
     * textureIndex uses.
     */
    public List<BitmapDescriptor> getCustomTextureList() {
        List<BitmapDescriptor> list = new ArrayList<>();
        //蓝色1
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_blue_arrow.png"));
        //绿色2
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png"));
        //黄色3
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_yellow_arrow.png"));
        //红色4
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png"));
        //路线未选中
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_nofocus.png"));
        return list;
    }

    /**
     * Two markers share the point: a node icon centered on it at z-index 10, and a pin with the
     * default anchor at z-index 11 so the pin draws over the node.
     */
    public void drawStartingMark(LatLng point) {
        mBaiduMap.addOverlay(new MarkerOptions().position(point).anchor(.5f, .5f)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_start_node.png")));//初始点
        mBaiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png"))
                .zIndex(11));
    }

    public void drawDestinationMark(LatLng point) {
        mBaiduMap.addOverlay(new MarkerOptions().position(point).anchor(.5f, .5f)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("location_end_node.png")));//终止点
        mBaiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png"))
                .zIndex(11));
    }

    /**
     * The layout must contain R.id.bubble_text whenever text is not blank; a blank text keeps the
     * layout's own text.
     */
    public void drawMarkInfoWindow(Activity activity, LatLng point, Integer layoutId, String text) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View mMarkInfoView = inflater.inflate(layoutId, null);

        if (StrUtil.isNotBlank(text)) {
            TextView tv_info = mMarkInfoView.findViewById(R.id.bubble_text);
            tv_info.setText(text);
        }

        // The view becomes a bitmap offset -80 from the point, and the null listener means taps on
        // it are not handled.
        InfoWindow mInfoWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(mMarkInfoView),
                point, -80, null);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

}
