/*
 * Shrinks an image file before upload using two decodes. The first reads only the dimensions, then
 * a power-of-two sample size is chosen so the long side fits within 1280. The second decodes at
 * that size. The result is written as JPEG into the cache directory under a "compress_" name, and
 * the bitmap is recycled.
 */
package com.privirix.passenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩工具类
 */
public class PictureCompressUtil {

    /** 压缩后长边的最大像素 */
    private static final int MAX_SIDE = 1280;
    /** JPEG压缩质量 */
    private static final int QUALITY = 80;

    /**
     * 按比例缩小(长边不超过1280px)并以JPEG质量80重新保存到缓存目录
     * @param context 上下文
     * @param source 原图文件
     * @return 压缩后的文件，图片无法解码时为null
     * @throws IOException 写文件失败
     */
    public static File shouhengCompressImage(Context context, File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sampleSize = 1;
        // Doubles until the long side fits. For a 4000x3000 photo: 4000, then 2000, then 1000, so
        // sampleSize is 4 and the output is about 1000x750. If the bounds could not be read,
        // outWidth is -1 and sampleSize stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        // Sources with the same file name write to the same target and overwrite earlier output.
        File target = new File(context.getCacheDir(), "compress_" + source.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs even when writing throws, so the bitmap memory is freed before the IOException
            // reaches the caller.
            bitmap.recycle();
        }
        return target;
    }
}
