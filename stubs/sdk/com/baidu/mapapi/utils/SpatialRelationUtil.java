/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.utils.SpatialRelationUtil; not the SDK.
 * Own code written from the app's calls: the nearest point on a polyline, computed in a local plane
 * around the point (longitudes scaled by the cosine of its latitude), which is exact enough for
 * the short segments of a route.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 空间关系计算。
 */
public final class SpatialRelationUtil {
    private SpatialRelationUtil() {
    }

    /**
     * 折线上离点最近的点（垂足落在线段外时取线段端点）；折线为空或点为 null 时返回 null。
     */
    public static LatLng getNearestPointFromLine(List<LatLng> line, LatLng point) {
        if (line == null || line.isEmpty() || point == null) {
            return null;
        }
        double k = Math.cos(Math.toRadians(point.latitude));
        double px = point.longitude * k;
        double py = point.latitude;
        LatLng best = line.get(0);
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < line.size(); i++) {
            LatLng a = line.get(i);
            LatLng b = i + 1 < line.size() ? line.get(i + 1) : a;
            double ax = a.longitude * k;
            double ay = a.latitude;
            double dx = b.longitude * k - ax;
            double dy = b.latitude - ay;
            double length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / length));
            double x = ax + t * dx;
            double y = ay + t * dy;
            double distance = (x - px) * (x - px) + (y - py) * (y - py);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new LatLng(y, x / k);
            }
        }
        return best;
    }
}
