/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap; not the SDK.
 * Own code written from the app's calls: keeps the overlays, the info window, the my-location data,
 * the listeners and the camera of one MapView, and draws them over a plain background (no tiles,
 * no traffic layer). Any thread may add, change or remove overlays and move the camera: the state is
 * thread-safe, redraws go through View.postInvalidate, and listeners are called on the main thread.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图控制器：覆盖物、信息窗、定位图层、地图状态与监听。
 */
public class BaiduMap {
    /** 状态变化原因：手势 */
    static final int REASON_GESTURE = 1;
    /** 状态变化原因：代码设置 */
    static final int REASON_CODE = 2;
    private static final float MIN_ZOOM = 4;
    private static final float MAX_ZOOM = 21;

    /**
     * 地图加载完成回调（首次布局后在主线程调用一次）。
     */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * 地图状态变化监听（主线程调用）。
     */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    /**
     * 标注点击监听（主线程调用）。
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /** 当前中心点与级别（不可变对象整体替换） */
    private volatile MapStatus camera = new MapStatus(new LatLng(39.915, 116.404), 12, null, null);
    private volatile int[] viewPadding = new int[4];
    private volatile InfoWindow infoWindow;
    private volatile boolean myLocationEnabled;
    private volatile MyLocationConfiguration myLocationConfiguration;
    private volatile MyLocationData myLocationData;
    private volatile OnMapLoadedCallback mapLoadedCallback;
    private volatile OnMapStatusChangeListener statusChangeListener;
    private volatile OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * 按选项添加覆盖物，返回 Marker、Polyline 或 Circle。
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.attach(this);
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    /**
     * 清除所有覆盖物和信息窗。
     */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        redraw();
    }

    /**
     * 改变地图状态；监听在主线程收到开始、变化、结束。
     */
    public void setMapStatus(MapStatusUpdate update) {
        synchronized (this) {
            camera = resolve(update, camera);
        }
        changed(REASON_CODE, true, true);
    }

    /**
     * 以动画改变地图状态；本替身直接到达终点，监听与 setMapStatus 相同。
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * 当前地图状态，含可见范围与窗口范围。
     */
    public MapStatus getMapStatus() {
        MapStatus now = camera;
        int width = view.mapWidth();
        int height = view.mapHeight();
        Projection projection = projection(now);
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(0, 0))
                .include(projection.fromScreenLocation(width, height))
                .build();
        return new MapStatus(now.target, now.zoom, bound, new WinRound(0, 0, width, height));
    }

    /**
     * 当前地图状态下的投影。
     */
    public Projection getProjection() {
        return projection(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        // New location data only moves the drawn dot; the camera is never re-centred, unlike the
        // SDK's following and compass location modes, which keep the map on the reported position.
        myLocationData = data;
        redraw();
    }

    /**
     * 路况图层开关；本替身没有路况数据，不画路况。
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * 地图四边留白（像素）；中心点移到留白内区域的中心。
     */
    public void setViewPadding(int left, int top, int right, int bottom) {
        viewPadding = new int[]{left, top, right, bottom};
        redraw();
    }

    /**
     * 显示独立的信息窗（同时只显示一个）。
     */
    public void showInfoWindow(InfoWindow window) {
        window.map = this;
        infoWindow = window;
        redraw();
    }

    /**
     * 设置地图加载完成回调（以最后设置的为准）。
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** 请求重绘（任意线程） */
    void redraw() {
        view.postInvalidate();
    }

    /** 首次布局后在主线程回调加载完成 */
    void loaded() {
        mainHandler.post(() -> {
            OnMapLoadedCallback callback = mapLoadedCallback;
            if (callback != null) {
                callback.onMapLoaded();
            }
        });
    }

    /** 手势拖动 (dx, dy) 像素，地图内容随手指移动 */
    void panBy(float dx, float dy, boolean first) {
        synchronized (this) {
            MapStatus now = camera;
            Point centre = centre();
            camera = new MapStatus(projection(now).fromScreenLocation(centre.x + dx, centre.y + dy), now.zoom, null, null);
        }
        changed(REASON_GESTURE, first, false);
    }

    /** 拖动手势结束 */
    void panFinished() {
        changed(REASON_GESTURE, false, true);
    }

    /** 双击：允许时以中心点放大一级 */
    void doubleTap() {
        // When centre enlargement on double click is switched off, a double tap here does nothing
        // at all, whereas the SDK then zooms in around the tapped point instead of the map centre.
        if (uiSettings.enlargeCenterWithDoubleClick) {
            synchronized (this) {
                camera = new MapStatus(camera.target, clampZoom(camera.zoom + 1), null, null);
            }
            changed(REASON_GESTURE, true, true);
        }
    }

    /** 单击：把最上层被点中的标注交给标注点击监听 */
    void tap(float x, float y) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener == null) {
            return;
        }
        Projection projection = getProjection();
        List<Overlay> list = sorted();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay overlay = list.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).hit(x, y, projection)) {
                listener.onMarkerClick((Marker) overlay);
                return;
            }
        }
    }

    /** 地图销毁：丢弃覆盖物、监听和尚未执行的回调 */
    void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        overlays.clear();
        infoWindow = null;
        myLocationEnabled = false;
        mapLoadedCallback = null;
        statusChangeListener = null;
        markerClickListener = null;
    }

    /** 状态已变：重绘，并在主线程通知调用时登记的监听 */
    private void changed(int reason, boolean start, boolean finish) {
        redraw();
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener == null) {
            return;
        }
        MapStatus status = getMapStatus();
        mainHandler.post(() -> {
            if (start) {
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChangeStart(status, reason);
            }
            listener.onMapStatusChange(status);
            if (finish) {
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** 中心点像素位置（视图留白内区域的中心） */
    private Point centre() {
        int[] p = viewPadding;
        return new Point((p[0] + view.mapWidth() - p[2]) / 2, (p[1] + view.mapHeight() - p[3]) / 2);
    }

    private Projection projection(MapStatus status) {
        Point centre = centre();
        return new Projection(status.target, status.zoom, centre.x, centre.y);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** 计算变更后的状态 */
    private MapStatus resolve(MapStatusUpdate update, MapStatus now) {
        if (update.bounds == null) {
            return new MapStatus(update.target != null ? update.target : now.target,
                    Float.isNaN(update.zoom) ? now.zoom : clampZoom(update.zoom), null, null);
        }
        // 目标框（屏幕像素）
        Point centre = centre();
        int[] fit = update.fit;
        double left, top, right, bottom;
        if (fit.length == 2) {
            left = centre.x - fit[0] / 2.0;
            right = centre.x + fit[0] / 2.0;
            top = centre.y - fit[1] / 2.0;
            bottom = centre.y + fit[1] / 2.0;
        } else {
            left = fit[0];
            top = fit[1];
            right = view.mapWidth() - fit[2];
            bottom = view.mapHeight() - fit[3];
        }
        LatLng ne = update.bounds.northeast;
        LatLng sw = update.bounds.southwest;
        double spanX = Projection.x(ne.longitude) - Projection.x(sw.longitude);
        double spanY = Projection.y(sw.latitude) - Projection.y(ne.latitude);
        double scale = Math.min(spanX > 0 ? Math.max(1, right - left) / spanX : Double.MAX_VALUE,
                spanY > 0 ? Math.max(1, bottom - top) / spanY : Double.MAX_VALUE);
        float zoom = clampZoom((float) (Math.log(scale / 256) / Math.log(2)));
        double world = Projection.worldPixels(zoom);
        // 范围中心落在目标框中心，由此反推地图中心点
        double x = (Projection.x(ne.longitude) + Projection.x(sw.longitude)) / 2 + (centre.x - (left + right) / 2) / world;
        double y = (Projection.y(ne.latitude) + Projection.y(sw.latitude)) / 2 + (centre.y - (top + bottom) / 2) / world;
        return new MapStatus(new LatLng(Projection.latitude(y), Projection.longitude(x)), zoom, null, null);
    }

    /** 按层级排序的覆盖物（同层按加入顺序） */
    private List<Overlay> sorted() {
        List<Overlay> list = new ArrayList<>(overlays);
        list.sort(Comparator.comparingInt(o -> o.zIndex));
        return list;
    }

    /** 绘制（主线程）：覆盖物、定位图层、标注的信息窗、独立信息窗 */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        List<Overlay> list = sorted();
        for (Overlay overlay : list) {
            overlay.draw(canvas, projection);
        }
        drawMyLocation(canvas, projection);
        for (Overlay overlay : list) {
            if (overlay instanceof Marker) {
                ((Marker) overlay).drawInfoWindow(canvas, projection);
            }
        }
        InfoWindow window = infoWindow;
        if (window != null && window.position != null) {
            Point p = projection.toScreenLocation(window.position);
            window.draw(canvas, p.x, p.y + window.yOffset);
        }
    }

    /** 定位图层：精度圈、蓝点（或自定义图标）与方向箭头 */
    private void drawMyLocation(Canvas canvas, Projection projection) {
        MyLocationData data = myLocationData;
        if (!myLocationEnabled || data == null) {
            return;
        }
        MyLocationConfiguration configuration = myLocationConfiguration;
        Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
        float dot = 8 * view.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x332196F3);
        canvas.drawCircle(p.x, p.y, projection.metresToPixels(data.accuracy, data.latitude), paint);
        if (configuration != null && configuration.enableDirection) {
            Path arrow = new Path();
            arrow.moveTo(p.x, p.y - 2.2f * dot);
            arrow.lineTo(p.x - dot, p.y);
            arrow.lineTo(p.x + dot, p.y);
            arrow.close();
            canvas.save();
            canvas.rotate(data.direction, p.x, p.y);
            paint.setColor(0xCC2196F3);
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }
        BitmapDescriptor marker = configuration == null ? null : configuration.customMarker;
        if (marker != null && marker.bitmap != null && !marker.bitmap.isRecycled()) {
            canvas.drawBitmap(marker.bitmap, p.x - marker.bitmap.getWidth() / 2f, p.y - marker.bitmap.getHeight() / 2f, null);
            return;
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(p.x, p.y, dot, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawCircle(p.x, p.y, dot * 0.7f, paint);
    }
}
