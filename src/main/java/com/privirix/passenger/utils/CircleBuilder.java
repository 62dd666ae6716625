/*
 * Adds a gradient circle overlay of the given radius to a Baidu map and returns it cast to Circle.
 * The fill shades from a translucent pinkish centre (alpha 100 of 255) to the teal side colour
 * (alpha 150), with a width-1 outline in that same teal.
 */
package com.privirix.passenger.utils;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

public class CircleBuilder {
    public static final int strokeWidth = 1;
    public static final int strokeColor = Color.argb(150, 93, 232, 204);
   
    public static Circle addCircle(LatLng latLng, int radius, BaiduMap mBaiduMap) {
        CircleOptions circleOptions = new CircleOptions().center(latLng).setCenterColor(Color.argb(100, 255, 225, 255));
        return (Circle) mBaiduMap.addOverlay(circleOptions.setSideColor(CircleBuilder.strokeColor).setIsGradientCircle(true).stroke(new Stroke(CircleBuilder.strokeWidth,  CircleBuilder.strokeColor)).radius(radius));
    }
}
