/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView; not the SDK.
 * Own code written from the app's calls: a FrameLayout that draws its BaiduMap over a plain
 * background (no tiles), pans on drag, zooms on double tap, reports marker taps, and holds three
 * decoration children (logo 0, scale bar 1, zoom controls 2) that the app may remove by index.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 地图视图；首次布局后在主线程回调 OnMapLoadedCallback。
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View zoomControls;
    private final GestureDetector gestures;
    private boolean laidOut;
    private boolean panning;

    /**
     * 由布局文件创建。
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Unlike the Baidu SDK, which draws map tiles under the overlays, this stub shows only
        // this flat colour beneath what BaiduMap.draw paints.
        setBackgroundColor(0xFFF2EFE9);
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);

        // The logo is a plain text view here, not the SDK's own logo image.
        TextView logo = new TextView(context);
        logo.setText("map stand-in");
        logo.setTextSize(10);
        logo.setTextColor(Color.GRAY);
        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        logoParams.setMargins(margin, margin, margin, margin);
        addView(logo, logoParams);

        View scaleBar = new View(context);
        scaleBar.setBackgroundColor(Color.DKGRAY);
        LayoutParams scaleParams = new LayoutParams((int) (40 * density), (int) (2 * density), Gravity.BOTTOM | Gravity.START);
        scaleParams.setMargins(margin, 0, 0, (int) (28 * density));
        addView(scaleBar, scaleParams);

        // The zoom control is a blank translucent box with no buttons and no touch handling,
        // unlike the SDK's control, whose buttons zoom the map.
        zoomControls = new View(context);
        zoomControls.setBackgroundColor(0xCCFFFFFF);
        LayoutParams zoomParams = new LayoutParams((int) (32 * density), (int) (64 * density), Gravity.BOTTOM | Gravity.END);
        zoomParams.setMargins(margin, margin, margin, margin);
        addView(zoomControls, zoomParams);

        // Only drag, double tap and single tap are handled; unlike the SDK, there is no pinch zoom
        // or rotation gesture.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                map.panBy(distanceX, distanceY, !panning);
                panning = true;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.doubleTap();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * 本视图的地图控制器（每次返回同一实例）。
     */
    public BaiduMap getMap() {
        return map;
    }

    /**
     * 随 Activity 恢复；本替身没有后台渲染，无需恢复。
     */
    public void onResume() {
    }

    /**
     * 随 Activity 暂停；本替身没有后台渲染，无需暂停。
     */
    public void onPause() {
    }

    /**
     * 销毁地图：清除覆盖物、监听和未执行的回调。
     */
    public void onDestroy() {
        map.destroy();
    }

    /**
     * 显示或隐藏缩放控件。
     */
    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** 地图宽度；尚未布局时取屏幕宽度 */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /** 地图高度；尚未布局时取屏幕高度 */
    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            map.loaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
            panning = false;
            map.panFinished();
        }
        return true;
    }
}
