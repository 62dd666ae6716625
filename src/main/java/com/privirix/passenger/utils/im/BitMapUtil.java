/*
 * Downloads images over HTTP and decodes them into Bitmaps, and a lazily created singleton holds
 * an in-memory LRU cache of Bitmaps keyed by URL. The static download methods never read or fill
 * the cache, so callers check getBitmapFromCache first and call putBitmapToCache after a download
 * themselves. Every download path catches any exception, prints it and returns null.
 */
package com.privirix.passenger.utils.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitMapUtil {
    private static BitMapUtil bitMapUtil;
    private LruCache<String ,Bitmap> mLruCache;

    public static BitMapUtil getInstance(){
        // The instance is built on the first call, and the second check inside the lock keeps two
        // racing threads from each building a cache.
        if (bitMapUtil == null){
            synchronized(BitMapUtil.class){
                if (bitMapUtil == null){
                    bitMapUtil = new BitMapUtil();
                }
            }
        }
        return bitMapUtil;
    }

    private BitMapUtil(){
        // The capacity is in bytes because sizeOf returns each Bitmap's byte count, so a 256 MB
        // heap limit gives a 32 MB cache budget.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static Bitmap getBitMapFromUrl(String filePath) {
        Bitmap bm = null;
        try {
            URL url = new URL(filePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream input = con.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so a null result
            // can come from either bad data or a caught exception.
            bm = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * The handler gets the message only if no exception is thrown first, and it then gets it even
     * if the decoded bitmap is null.
     */
    public static Bitmap getBitMapFromUrl(String filePath, Handler mHandler) {
        Bitmap mBitmap = null;
        try {
            URL url = new URL(filePath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream input = con.getInputStream();
            mBitmap = BitmapFactory.decodeStream(input);
            Message msg = new Message();
            msg.obj = mBitmap;
            msg.what = 200;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Posts a bitmap the caller already has, with the same what code 200 that the download method
     * sends.
     */
    public static void sendBitMapHandle(Bitmap avatarMini, Handler mHandler) {
        try {
            Message msg = new Message();
            msg.obj = avatarMini;
            msg.what = 200;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmapFromCache(String url){
        // A miss returns null.
        return mLruCache.get(url);
    }

    public void putBitmapToCache(String url, Bitmap bitmap){
        // LruCache does not accept null values, so a failed download is skipped here rather than
        // stored.
        if (bitmap != null) {
            mLruCache.put(url, bitmap);
        }
    }

}
