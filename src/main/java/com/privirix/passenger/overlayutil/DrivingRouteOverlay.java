/*
 * Draws one driving route on a Baidu map and records every overlay it adds in mOverlayList, so
 * each redraw removes the old overlays first and clicked markers can be matched to this route.
 * Callers pass the route to setData and then call addToMap. That method joins the way points of
 * all steps into one polyline, picks either a solid colour or traffic textures, and adds the start
 * and end dots and pins. zoomToSpan fits the camera to all way points, and onMarkerClick calls it
 * only for this overlay's own markers. Subclasses can override the colour, the textures and the
 * pin icons.
 */
package com.privirix.passenger.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：在地图上画出一条驾车路线（折线、起终点圆点和起终点图标），点击其中的标注时缩放到整条路线。
 * 子类可覆写 getStartMarker/getTerminalMarker 更换起终点图标，返回 null 则不画该图标。
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    /** 缩放到路线时四边留出的像素 */
    private static final int SPAN_PADDING = 120;
    private final BaiduMap mBaiduMap;
    /**
     * Owns every overlay this class has added. The list is emptied on each addToMap and is used
     * both to remove old drawings and to recognise clicked markers.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();
    /**
     * Null until setData is called; while it is null, addToMap only clears and zoomToSpan does
     * nothing.
     */
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /**
     * 设置要画的路线
     */
    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    /**
     * 把路线加到地图上，替换本图层之前画的内容。
     * 预约单在将来出行，当前路况对它没有意义：折线用纯色；其它订单按各段路况选用纹理。
     *
     * @param orderType 订单类型 {@link OrderTypeEnum}
     */
    public void addToMap(Integer orderType) {
        // Removal runs before the empty-route check, so calling addToMap with a null or empty
        // route still clears the previous drawing.
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
        if (mRouteLine == null || mRouteLine.getAllStep() == null || mRouteLine.getAllStep().isEmpty()) {
            return;
        }
        List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();
        List<LatLng> points = new ArrayList<>();
        List<Integer> traffics = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            List<LatLng> wayPoints = steps.get(i).getWayPoints();
            // 相邻路段共用交界点，除最后一段外去掉末点
            points.addAll(i == steps.size() - 1 ? wayPoints : wayPoints.subList(0, wayPoints.size() - 1));
            // Traffic values from every step are appended in step order and become the texture
            // indices; a step with a null list adds none.
            int[] trafficList = steps.get(i).getTrafficList();
            if (trafficList != null) {
                for (int traffic : trafficList) {
                    traffics.add(traffic);
                }
            }
        }
        // Example: a reservation order, or a route without any traffic values, gets textured =
        // false and a solid line in getLineColor; any other order with traffic values gets
        // textures. Because equals is called on the enum value, a null orderType counts as a
        // non-reservation order.
        boolean textured = !OrderTypeEnum.RESERVATION.getValue().equals(orderType) && !traffics.isEmpty();
        // zIndex 0 keeps the line beneath the dots at 10 and the pins at 11.
        PolylineOptions polylineOptions = new PolylineOptions().points(points).width(20)
                .dottedLine(textured).focus(true).color(getLineColor()).zIndex(0);
        if (textured) {
            // Each traffic value picks its texture by position in getCustomTextureList, so values
            // 0 to 4 map to the five entries.
            polylineOptions.textureIndex(traffics).customTextureList(getCustomTextureList());
        }
        mOverlayList.add(mBaiduMap.addOverlay(polylineOptions));

        // The start and end points come from the first step's entrance and the last step's exit,
        // not from the polyline points.
        LatLng start = steps.get(0).getEntrance().getLocation();
        LatLng end = steps.get(steps.size() - 1).getExit().getLocation();
        // Dots are added before the pins, and their zIndex of 10 is below the pins' 11, so each
        // pin sits on top of its dot.
        addNode(start, BitmapDescriptorFactory.fromAssetWithDpi("location_start_node.png"));
        addNode(end, BitmapDescriptorFactory.fromAssetWithDpi("location_end_node.png"));
        addPin(start, getStartMarker());
        addPin(end, getTerminalMarker());
    }

    /** 起终点圆点，中心对准坐标 */
    private void addNode(LatLng position, BitmapDescriptor icon) {
        // Anchor 0.5, 0.5 centres the dot image on the coordinate.
        mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                .zIndex(10).icon(icon)));
    }

    /** 起终点图标，画在圆点之上；icon 为 null 时不画 */
    private void addPin(LatLng position, BitmapDescriptor icon) {
        if (icon != null) {
            // No anchor is set, so the pin uses the SDK default anchor rather than the dot's
            // centred one.
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(position).icon(icon).zIndex(11)));
        }
    }

    /**
     * 缩放地图以显示整条路线
     */
    public void zoomToSpan() {
        // An empty list means addToMap has not drawn anything, or has just cleared an empty route,
        // so the camera is left as it is.
        if (mRouteLine == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds cover every way point of every step; points shared between steps appear twice
        // but do not change the box.
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            builder.include(step.getWayPoints());
        }
        // A 120 px margin on every side keeps the route away from the screen edges.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(),
                SPAN_PADDING, SPAN_PADDING, SPAN_PADDING, SPAN_PADDING));
    }

    /**
     * 路线颜色（不用纹理时）
     */
    public int getLineColor() {
        // An alpha of 178 out of 255 makes the blue line about 70 percent opaque.
        return Color.argb(178, 0, 78, 255);
    }

    /**
     * 路况纹理，按路况值取用：0 未知（蓝），1 畅通（绿），2 缓行（黄），3 拥堵、4 严重拥堵（红）
     */
    public List<BitmapDescriptor> getCustomTextureList() {
        // A new list of descriptors is built on every call, so each textured addToMap loads these
        // assets again.
        List<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_blue_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_yellow_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png"));
        return list;
    }

    /**
     * 起点图标
     */
    public BitmapDescriptor getStartMarker() {
        // An override that returns null makes addPin skip the pin, while the start dot is still
        // drawn.
        return BitmapDescriptorFactory.fromAssetWithDpi("map_mark_starting.png");
    }

    /**
     * 终点图标
     */
    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromAssetWithDpi("map_mark_destination.png");
    }

    /**
     * 点击本图层的标注时缩放到整条路线并消费该点击；其它标注不处理
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The stored overlays include the polyline, the dots and the pins; a marker that is not
        // among them leaves the click unconsumed by returning false.
        if (!mOverlayList.contains(marker)) {
            return false;
        }
        zoomToSpan();
        return true;
    }
}
