/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.PolylineOptions; not the SDK.
 * Own code written from the app's calls: the builder of a Polyline.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 折线选项；每个设置方法返回自身。
 */
public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points;
    int width = 5;
    int color = 0xFF000000;
    int zIndex;
    boolean textured;
    List<Integer> textureIndex;
    List<BitmapDescriptor> textures;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    /**
     * 线宽（像素）。
     */
    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    /**
     * 每段所用纹理在 customTextureList 中的下标。
     */
    public PolylineOptions textureIndex(List<Integer> textureIndex) {
        this.textureIndex = textureIndex;
        return this;
    }

    /**
     * 为 true 时按纹理分段绘制。
     */
    public PolylineOptions dottedLine(boolean dottedLine) {
        this.textured = dottedLine;
        return this;
    }

    /**
     * 选中状态；本替身只画一条路线，总是按选中绘制。
     */
    public PolylineOptions focus(boolean focus) {
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
        this.textures = textures;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Polyline(this);
    }
}
