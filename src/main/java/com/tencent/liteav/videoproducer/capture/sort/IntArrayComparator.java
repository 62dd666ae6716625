/*
 * Orders int arrays by handing each comparison to SortResolutionWrapper.compareResolutions,
 * through one shared stateless instance.
 */
package com.tencent.liteav.videoproducer.capture.sort;

import java.util.Comparator;

final class IntArrayComparator implements Comparator<int[]> {
    private static final IntArrayComparator instance = new IntArrayComparator();

    /**
     * Private so callers reuse the shared instance returned by getInstance.
     */
    private IntArrayComparator() {
    }

    public static Comparator<int[]> getInstance() {
        return instance;
    }

    @Override
    public final int compare(int[] o1, int[] o2) {
        return SortResolutionWrapper.compareResolutions(o1, o2);
    }
}
