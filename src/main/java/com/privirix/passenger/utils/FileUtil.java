/*
 * Resolves a gallery content Uri to a file path by reading the media store's data column through
 * the current activity's content resolver. Also loads a user avatar: it checks the shared image
 * cache first, then downloads from the server, then falls back to a bundled image. The final
 * bitmap is also stored under the avatar cache key.
 */
package com.privirix.passenger.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.privirix.passenger.R;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.domain.im.ActivityUtil;
import com.privirix.passenger.utils.im.BitMapUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件路径与用户头像工具类
 */
public class FileUtil {

    /**
     * 将相册返回的content Uri解析为图片文件路径
     * @param uri 图片Uri
     * @return 文件路径，查不到时为null
     */
    public static String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path, including the early return inside
        // the if.
        try (Cursor cursor = ActivityUtil.getActivity().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * 获取用户头像：按头像路径取缓存，没有时从服务器下载，没有头像时用默认头像；
     * 结果同时缓存在 SysConstants.AVATAR_CACHE_KEY 下。需在子线程调用
     * @param context 上下文
     * @param avatarPath 服务器上的头像路径，如 /upload/a/b.jpg
     * @return 头像图片
     */
    public static Bitmap userProfilePhoto(Context context, String avatarPath) {
        ImageCacheUtil imageCache = ImageCacheUtil.getInstance();
        Bitmap avatar = null;
        if (StringUtils.isNotBlank(avatarPath)) {
            avatar = imageCache.getCache(avatarPath);
            if (avatar == null) {
                // The server base is joined with the relative path, e.g. LOCATION +
                // "/upload/a/b.jpg". If the download gives null, the bundled default below is used
                // and nothing usable is stored under avatarPath.
                avatar = BitMapUtil.getBitMapFromUrl(ApiConstants.LOCATION + avatarPath);
                imageCache.setCache(avatarPath, avatar);
            }
        }
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.head);
        }
        // Runs for a cached, downloaded or default image alike, so this key always holds the
        // avatar last returned.
        imageCache.setCache(SysConstants.AVATAR_CACHE_KEY, avatar);
        return avatar;
    }
}
