/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory; not the SDK.
 * Own code written from the app's calls: builds images from a view, a drawable resource or an asset.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 位图描述工厂；资源与 assets 从 SDKInitializer.initialize 传入的 Context 读取。
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * 把（未挂到窗口的）视图测量、布局后画成位图。
     */
    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /**
     * 由 drawable 资源生成；资源不存在时返回 null。
     */
    public static BitmapDescriptor fromResource(int resId) {
        Drawable drawable;
        try {
            drawable = SDKInitializer.getContext().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /**
     * 由 assets 中的图片按原像素生成；文件不存在时返回 null。
     */
    public static BitmapDescriptor fromAsset(String assetName) {
        return fromAsset(assetName, null);
    }

    /**
     * 由 assets 中的图片生成，并按屏幕密度缩放（图片按 xhdpi 绘制）；文件不存在时返回 null。
     */
    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inTargetDensity = SDKInitializer.getContext().getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        return fromAsset(assetName, options);
    }

    private static BitmapDescriptor fromAsset(String assetName, BitmapFactory.Options options) {
        Context context = SDKInitializer.getContext();
        try (InputStream in = context.getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : new BitmapDescriptor(bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
