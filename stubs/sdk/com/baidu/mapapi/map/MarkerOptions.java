/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MarkerOptions; not the SDK.
 * Own code written from the app's calls: the builder of a Marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 标注选项；每个设置方法返回自身。
 */
public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1f;
    int zIndex;
    float rotate;
    InfoWindow infoWindow;
    Point fixedScreenPosition;

    /**
     * 标注出现时的动画类型。
     */
    public enum MarkerAnimateType {
        /**
         * The SDK's MarkerAnimateType also has none, drop and grow. This stub defines only jump.
         */
        jump
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 图标锚点（0~1，默认底边中点）落在标注位置上。
     */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * 平贴地图；本替身的地图不倾斜，标注总是正对屏幕。
     */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    /**
     * 近大远小；本替身的地图不倾斜，无透视。
     */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    /**
     * 旋转角度（度，逆时针）。
     */
    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    /**
     * 随标注显示的信息窗。
     */
    public MarkerOptions infoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        return this;
    }

    /**
     * 与其他标注重叠时仍显示；本替身不做避让，标注总是显示。
     */
    public MarkerOptions isForceDisPlay(boolean forceDisplay) {
        return this;
    }

    /**
     * 出现动画；本替身的标注直接出现。
     */
    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    /**
     * 把标注固定在屏幕像素点上，地图在其下移动。
     */
    public MarkerOptions fixedScreenPosition(Point point) {
        this.fixedScreenPosition = point;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(this);
    }
}
