/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.CircleOptions; not the SDK.
 * Own code written from the app's calls: the builder of a Circle.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 圆选项；每个设置方法返回自身。
 */
public final class CircleOptions extends OverlayOptions {
    LatLng center;
    int radius;
    int centerColor = 0x4D0000FF;
    int sideColor = 0x4D0000FF;
    boolean gradient;
    Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * 圆心颜色（渐变圆从此色过渡到边缘色；非渐变圆以此色填充）。
     */
    public CircleOptions setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        return this;
    }

    public CircleOptions setSideColor(int sideColor) {
        this.sideColor = sideColor;
        return this;
    }

    public CircleOptions setIsGradientCircle(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    /**
     * 半径（米）。
     */
    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Circle(this);
    }
}
