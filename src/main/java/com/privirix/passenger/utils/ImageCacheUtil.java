/*
 * A singleton that forwards every get and put to the LRU cache of BitMapUtil's instance. Entries
 * set here and entries set by the chat code therefore share one store.
 */
package com.privirix.passenger.utils;

import android.graphics.Bitmap;

import com.privirix.passenger.utils.im.BitMapUtil;

/**
 * 图片内存缓存(按文件名等键存取)，与聊天头像共用 utils.im.BitMapUtil 的LRU缓存
 */
public class ImageCacheUtil {

    private static final ImageCacheUtil INSTANCE = new ImageCacheUtil();

    public static ImageCacheUtil getInstance() {
        return INSTANCE;
    }

    /** 取缓存图片，没有时为null */
    public Bitmap getCache(String key) {
        return BitMapUtil.getInstance().getBitmapFromCache(key);
    }

    /** 是否已缓存该键 */
    public boolean isKey(String key) {
        // Answers by fetching the bitmap, so a key counts as present only while a non-null bitmap
        // is stored under it.
        return getCache(key) != null;
    }

    /** 缓存图片，null不缓存 */
    public void setCache(String key, Bitmap bitmap) {
        BitMapUtil.getInstance().putBitmapToCache(key, bitmap);
    }
}
