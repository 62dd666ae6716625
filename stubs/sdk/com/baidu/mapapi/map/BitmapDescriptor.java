/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptor; not the SDK.
 * Own code written from the app's calls: an image for markers, info windows and line textures.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * 覆盖物使用的位图。
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 释放位图描述。已用它建好的覆盖物仍保留图像（与 SDK 一致），位图由垃圾回收释放，故此处无事可做。
     */
    public void recycle() {
    }
}
