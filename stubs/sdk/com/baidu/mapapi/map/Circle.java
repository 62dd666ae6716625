/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Circle; not the SDK.
 * Own code written from the app's calls: a circle of a radius in metres, plain or with a radial gradient.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上的圆；半径可在任意线程修改。
 */
public final class Circle extends Overlay {
    private final LatLng center;
    private final int centerColor;
    private final int sideColor;
    private final boolean gradient;
    private final Stroke stroke;
    private volatile int radius;

    Circle(CircleOptions options) {
        super(0);
        center = options.center;
        centerColor = options.centerColor;
        sideColor = options.sideColor;
        gradient = options.gradient;
        stroke = options.stroke;
        radius = options.radius;
    }

    /**
     * 设置半径（米）。
     */
    public void setRadius(int radius) {
        this.radius = radius;
        redraw();
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (center == null) {
            return;
        }
        Point c = projection.toScreenLocation(center);
        float r = projection.metresToPixels(radius, center.latitude);
        if (r <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (gradient) {
            paint.setShader(new RadialGradient(c.x, c.y, r, centerColor, sideColor, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(centerColor);
        }
        canvas.drawCircle(c.x, c.y, r, paint);
        if (stroke != null && stroke.strokeWidth > 0) {
            Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
            edge.setStyle(Paint.Style.STROKE);
            edge.setStrokeWidth(stroke.strokeWidth);
            edge.setColor(stroke.color);
            canvas.drawCircle(c.x, c.y, r, edge);
        }
    }
}
