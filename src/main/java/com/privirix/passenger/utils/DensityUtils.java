package com.privirix.passenger.utils;

import android.content.Context;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtils {

    /**
     * dp转px
     * @param context 上下文
     * @param dp dp值
     * @return 像素值(四舍五入)
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
