/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker; not the SDK.
 * Own code written from the app's calls: a point overlay with an icon and an optional info window.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图标注；位置、角度、信息窗可在任意线程修改。
 */
public final class Marker extends Overlay {
    private final BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;
    private final Point fixedScreenPosition;
    private volatile LatLng position;
    private volatile float rotate;
    private volatile InfoWindow infoWindow;

    Marker(MarkerOptions options) {
        super(options.zIndex);
        icon = options.icon;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
        fixedScreenPosition = options.fixedScreenPosition;
        position = options.position;
        rotate = options.rotate;
        infoWindow = options.infoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw();
    }

    /**
     * 设置旋转角度（度，逆时针）。
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        redraw();
    }

    /**
     * 移动标注，信息窗随之移动。
     */
    public void setPositionWithInfoWindow(LatLng position) {
        setPosition(position);
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * 在标注上方显示（替换）信息窗。
     */
    public void showInfoWindow(InfoWindow infoWindow) {
        infoWindow.map = map;
        this.infoWindow = infoWindow;
        redraw();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        redraw();
    }

    @Override
    void attach(BaiduMap m) {
        super.attach(m);
        InfoWindow window = infoWindow;
        if (window != null) {
            window.map = m;
        }
    }

    /** 标注锚点的屏幕位置；无位置时为 null */
    private Point screenPoint(Projection projection) {
        if (fixedScreenPosition != null) {
            return fixedScreenPosition;
        }
        LatLng p = position;
        return p == null ? null : projection.toScreenLocation(p);
    }

    private Bitmap bitmap() {
        Bitmap b = icon == null ? null : icon.bitmap;
        return b == null || b.isRecycled() ? null : b;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Point p = screenPoint(projection);
        Bitmap b = bitmap();
        if (p == null || b == null) {
            return;
        }
        canvas.save();
        canvas.rotate(-rotate, p.x, p.y);
        canvas.drawBitmap(b, p.x - anchorX * b.getWidth(), p.y - anchorY * b.getHeight(), null);
        canvas.restore();
    }

    /** 在图标上方画信息窗 */
    void drawInfoWindow(Canvas canvas, Projection projection) {
        InfoWindow window = infoWindow;
        Point p = screenPoint(projection);
        if (window == null || p == null) {
            return;
        }
        Bitmap b = bitmap();
        float top = p.y - (b == null ? 0 : anchorY * b.getHeight());
        window.draw(canvas, p.x, top + window.yOffset);
    }

    /** 屏幕点 (x, y) 是否落在图标上 */
    boolean hit(float x, float y, Projection projection) {
        Point p = screenPoint(projection);
        Bitmap b = bitmap();
        if (p == null || b == null) {
            return false;
        }
        float left = p.x - anchorX * b.getWidth();
        float top = p.y - anchorY * b.getHeight();
        return x >= left && x <= left + b.getWidth() && y >= top && y <= top + b.getHeight();
    }
}
