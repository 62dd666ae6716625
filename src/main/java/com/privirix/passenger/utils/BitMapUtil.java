package com.privirix.passenger.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存工具类(下载与缓存见 utils.im.BitMapUtil)
 */
public class BitMapUtil {

    /**
     * 将图片缩放到指定宽高
     * @param bitmap 原图
     * @param width 目标宽(px)
     * @param height 目标高(px)
     * @return 缩放后的图片
     */
    public static Bitmap imageScale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 将图片以JPEG格式保存到文件
     * @param bitmap 图片
     * @param file 目标文件
     * @return 保存后的文件
     */
    public static File saveBitmapFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
