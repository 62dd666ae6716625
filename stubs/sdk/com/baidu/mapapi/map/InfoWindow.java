/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.InfoWindow; not the SDK.
 * Own code written from the app's calls: a bubble (a view or an image) drawn above a point or a marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * 信息窗；yOffset 为像素，负值画在点的上方。
 */
public class InfoWindow {
    /**
     * 信息窗点击监听；本替身不派发信息窗点击（应用只传 null）。
     */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final View view;
    final LatLng position;
    final int yOffset;
    private volatile BitmapDescriptor bitmapDescriptor;
    /** 显示在其上的地图，用于重绘 */
    volatile BaiduMap map;

    /**
     * 以视图为内容的信息窗，绘制时按视图当前内容画出。
     */
    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    /**
     * 以位图为内容的信息窗。
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.view = null;
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.yOffset = yOffset;
    }

    /**
     * 更换信息窗的位图，显示中的信息窗随即更新。
     */
    public void setBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
        BaiduMap m = map;
        if (m != null) {
            m.redraw();
        }
    }

    /** 以 (x, bottom) 为底边中点绘制（主线程） */
    void draw(Canvas canvas, float x, float bottom) {
        if (view != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            canvas.translate(x - view.getWidth() / 2f, bottom - view.getHeight());
            view.draw(canvas);
            canvas.restore();
            return;
        }
        BitmapDescriptor d = bitmapDescriptor;
        Bitmap b = d == null ? null : d.bitmap;
        if (b != null && !b.isRecycled()) {
            canvas.drawBitmap(b, x - b.getWidth() / 2f, bottom - b.getHeight(), null);
        }
    }
}
