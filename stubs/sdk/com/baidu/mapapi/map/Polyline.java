/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Polyline; not the SDK.
 * Own code written from the app's calls: a line through points, in one colour or coloured per segment.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 折线；点可在任意线程替换。纹理段以纹理图不透明像素的平均色绘制。
 */
public final class Polyline extends Overlay {
    private final int width;
    private final int color;
    private final List<Integer> textureIndex;
    /** 各纹理的颜色；无纹理时为 null */
    private final int[] textureColors;
    private volatile List<LatLng> points;

    Polyline(PolylineOptions options) {
        super(options.zIndex);
        width = options.width;
        color = options.color;
        boolean textured = options.textured && options.textures != null && options.textureIndex != null;
        textureIndex = textured ? new ArrayList<>(options.textureIndex) : null;
        textureColors = textured ? new int[options.textures.size()] : null;
        for (int i = 0; textured && i < textureColors.length; i++) {
            BitmapDescriptor texture = options.textures.get(i);
            textureColors[i] = averageColor(texture == null ? null : texture.bitmap, color);
        }
        points = copy(options.points);
    }

    /**
     * A null list becomes an empty list here and any number of points is accepted, so fewer than
     * two points simply draw nothing; the Baidu SDK instead throws IllegalArgumentException for
     * null points or fewer than two.
     */
    private static List<LatLng> copy(List<LatLng> points) {
        return Collections.unmodifiableList(points == null ? new ArrayList<>() : new ArrayList<>(points));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * 替换折线的点（复制一份保存）。
     */
    public void setPoints(List<LatLng> points) {
        this.points = copy(points);
        redraw();
    }

    /** 位图不透明像素的平均色；无图或全透明时为 fallback */
    private static int averageColor(Bitmap bitmap, int fallback) {
        if (bitmap == null || bitmap.isRecycled()) {
            return fallback;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        long r = 0, g = 0, b = 0, n = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) > 0) {
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                n++;
            }
        }
        return n == 0 ? fallback : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** 第 segment 段的颜色：有纹理时取其纹理色（下标不足时沿用最后一个，越界时取最近的纹理），否则为线色 */
    private int segmentColor(int segment) {
        if (textureColors == null || textureColors.length == 0 || textureIndex.isEmpty()) {
            return color;
        }
        int index = textureIndex.get(Math.min(segment, textureIndex.size() - 1));
        return textureColors[Math.max(0, Math.min(textureColors.length - 1, index))];
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        List<LatLng> list = points;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i + 1 < list.size(); i++) {
            Point a = projection.toScreenLocation(list.get(i));
            Point b = projection.toScreenLocation(list.get(i + 1));
            paint.setColor(segmentColor(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
