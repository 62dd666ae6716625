/*
 * Fetches a string resource through the context's Resources; an unknown id throws
 * Resources.NotFoundException.
 */
package com.privirix.passenger.constant.im;

import android.content.Context;

/**
 * 资源读取工具
 */
public class ResourcesUtils {

    /**
     * 读取字符串资源，可在任意线程调用
     */
    public static String getResourcesString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
