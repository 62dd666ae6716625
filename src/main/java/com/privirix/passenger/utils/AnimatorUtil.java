/*
 * Starts a linear ValueAnimator that counts from one integer to another over two seconds and
 * restarts without end, reporting each frame to the caller's listener.
 */
package com.privirix.passenger.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * 动画工具类
 */
public class AnimatorUtil {

    /** 一次扩散的时长(毫秒) */
    private static final long DURATION = 2000;

    /**
     * 创建并启动一个无限循环的数值动画(地图水波纹扩散)
     * @param from 起始值
     * @param to 结束值
     * @param listener 每帧回调
     * @return 已启动的动画，调用方可以cancel停止
     */
    public static ValueAnimator getValueAnimator(int from, int to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Linear timing makes the value grow at an even rate through each cycle.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(listener);
        // The animator is already running when it is returned, and because it repeats without end
        // it stops only when the caller cancels it.
        animator.start();
        return animator;
    }
}
