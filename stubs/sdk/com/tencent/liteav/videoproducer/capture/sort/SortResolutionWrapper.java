/*
 * Stand-in for Tencent LiteAV's com.tencent.liteav.videoproducer.capture.sort.SortResolutionWrapper; not the SDK.
 * Own code written from its one caller (IntArrayComparator): orders camera resolutions.
 */
package com.tencent.liteav.videoproducer.capture.sort;

/**
 * 分辨率排序。
 */
public class SortResolutionWrapper {
    private SortResolutionWrapper() {
    }

    /**
     * 比较两个分辨率 {宽, 高}：先比像素数，再比宽，再比高；升序。
     */
    public static int compareResolutions(int[] a, int[] b) {
        int byArea = Long.compare((long) a[0] * a[1], (long) b[0] * b[1]);
        if (byArea != 0) {
            return byArea;
        }
        int byWidth = Integer.compare(a[0], b[0]);
        return byWidth != 0 ? byWidth : Integer.compare(a[1], b[1]);
    }
}
