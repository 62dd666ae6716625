/*
 * Wraps a Baidu map view for the passenger screens: it centres the map, shows the user's position
 * and heading, keeps a centre marker whose address comes from reverse geocoding, lays out a bottom
 * sheet and icons over the map, and requests route share links. initMapView must run first, since
 * it creates the handler, sensor listener, share search and location client that later calls use;
 * statusChangeListener then wires map movement. Location fixes and sensor readings both write the
 * shared latitude, longitude, accuracy and direction fields and rebuild the location dot from
 * them. Each finished map move can trigger a reverse geocode of the centre, whose result is posted
 * to the main-thread handler and reported through IPoiInfoCallBack; onDestroy releases the
 * resources.
 */
package com.privirix.passenger.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.hutool.core.util.ObjectUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.RouteShareURLOption;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.privirix.passenger.R;
import com.privirix.passenger.service.IPoiInfoCallBack;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DensityUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.wxapi.service.WeChatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于百度地图API二次封装的自定义地图类，地址定位、行程分享等功能按照业务需求设计开发
 *
 */
public class MapManager implements SensorEventListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
    private DrawMapMark drawMapMark;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Latitude and longitude of the latest fix, read by the sensor update and the recenter button;
     * both stay 0.0 until the first fix arrives.
     */
    private double latitude;
    private double longitude;
    private Activity mActivity;
    private SensorManager sensorManager;
    private Handler handler;
    private TextView startPoiStr;
    private List<PoiInfo> poiInfoList;
    private Marker mMarker;
    private View bubbleView;
    private ShareUrlSearch mShareUrlSearch;

    /**
     * Static, so all instances share it; updateLocation widens it by 15 on empty results and puts
     * it back to 20 on success or give-up.
     */
    private static int sDefaultRGCRadius = 20;
    /**
     * Current map centre: the saved or fallback point from initMapView, then each new target from
     * onMapStatusChangeFinish; both reverse geocoding and the marker use it.
     */
    private LatLng latLng;
    private LocationClient locationClient;


    int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
    int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    Point screenPoint = new Point(screenWidth, screenHeight);
    private GeoCoder geoCoder = null;

    private boolean statusChangeByItemClick = false;

    // 定位相关变量
    public boolean isFirstLoc = false; // 是否首次定位
    public boolean isContinueLoc = false; // 是否持续定位

    /**
     * Shared by the location listener and onSensorChanged, so each rebuild of the dot keeps the
     * other's latest values.
     */
    private MyLocationData locationData;
    private float currentAccuracy;
    private float currentDirection;

    private IPoiInfoCallBack poiInfoCallBack;

    public IPoiInfoCallBack getPoiInfoCallBack() {
        return poiInfoCallBack;
    }

    public void setPoiInfoCallBack(IPoiInfoCallBack poiInfoCallBack) {
        this.poiInfoCallBack = poiInfoCallBack;
    }

    /**
     * MapManager 地图管理器
     *
     * @param mActivity 传递Activity对象
     * @param mBaiduMap BaiduMap对象初始化
     * @param mMapView  MapView视图初始化
     */
    public MapManager(Activity mActivity, BaiduMap mBaiduMap, MapView mMapView) {
        // With any null argument every field stays null, drawMapMark included, and later calls
        // have nothing to work on.
        if (mActivity == null || mBaiduMap == null || mMapView == null) {
            return;
        }
        this.mBaiduMap = mBaiduMap;
        this.mMapView = mMapView;
        this.mActivity = mActivity;
        drawMapMark = new DrawMapMark(mBaiduMap);
    }


    /**
     * Initialize MapView
     */
    public void initMapView() {
        // 去除地图缩放控件
        mMapView.showZoomControls(false);

        // 初始化百度地图
        mBaiduMap = mMapView.getMap();

        // Bound to the main looper so geocode results posted from onGetReverseGeoCodeResult update
        // views on the UI thread.
        handler = new Handler(mActivity.getMainLooper());


        // 获取上次定位位置值，如果为默认位置，就定位到中关村
        // 北京中关村经纬度[39.963175, 116.400244]
        latLng = new LatLng(ShareUtils.getFloat(mActivity, "currentLatitude"), ShareUtils.getFloat(mActivity, "currentLongitude"));
        // A stored pair equal to (1.0, 1.0) counts as no saved position and is replaced by the
        // fallback centre.
        if (CommonUtils.isLatlngEqual(new LatLng(1.0, 1.0), latLng)) {
            latLng = new LatLng(39.963175, 116.400244);
        }
        // BaiDuMap显示到当前纬度位置
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18f);
        // Applied at once, not animated, so the first frame already shows the starting point at
        // zoom 18.
        mBaiduMap.setMapStatus(mapStatusUpdate);
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        //是否允许双点击
        mUiSettings.setEnlargeCenterWithDoubleClickEnable(true);
        //禁止地图旋转
        mUiSettings.setRotateGesturesEnabled(false);
        //是否开启交通图
        mBaiduMap.setTrafficEnabled(true);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The true flag enables the direction arrow, and the null icon leaves the default location
        // marker in place.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfiguration(config);

        // Initialize orientation Sensor
        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // This object receives the readings in onSensorChanged; onDestroy unregisters it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);

        // 初始化 Share Url Search
        mShareUrlSearch = ShareUrlSearch.newInstance();
        // Share link results arrive at shareUrlResultListener, not as a return value of
        // shareRoute.
        mShareUrlSearch.setOnGetShareUrlResultListener(shareUrlResultListener);

        // 启动地图的定位监听
        startLocation();
    }


    /**
     * Get Handler
     */
    public Handler getHandler() {
        return handler;
    }


    /**
     * Needs mActivity, so it only runs from initMapView; if client creation throws, no location
     * updates happen at all.
     */
    private void startLocation() {
        try {
            locationClient = new LocationClient(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a client there is nothing to listen to or start.
            return;
        }

        // 设置定位监听
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02"); // 使用 gcj02 坐标系
        option.setScanSpan(1000); // 设置 1000 ms请求更新一次地理位置 小于1000 ms发起单次定位
        option.setOpenGnss(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedNewVersionRgc(true);
        option.setIsNeedLocationPoiList(true);

        locationClient.setLocOption(option);
        // Fixes then arrive about once per second at locationListener.
        locationClient.start();

    }

    // 设置监听
    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix or a missing map view is ignored without touching any state.
            if (bdLocation == null || mMapView == null) {

            } else {
                latitude = bdLocation.getLatitude();    //获取纬度信息
                longitude = bdLocation.getLongitude();    //获取经度信息
                currentAccuracy = bdLocation.getRadius();    //获取定位精度，默认值为0.0f

                locationData = new MyLocationData.Builder()
                        .accuracy(currentAccuracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(currentDirection)
                        .latitude(latitude)
                        .longitude(longitude)
                        .build();
                // The dot is refreshed on every fix, whatever its type.
                mBaiduMap.setMyLocationData(locationData);

                // 首次定位
                if ((bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)
                        && isFirstLoc) {
                    // 获取定位结果
                    LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    // Cleared so only the first GPS, network or offline fix after the map loads
                    // recentres; statusChangeListener's load callback sets it true.
                    isFirstLoc = false;
                    // 显示用户位置信息
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }

                // 持续定位
                if (isContinueLoc) {
                    // poiInfoCallBack must be set before a caller turns isContinueLoc on, since
                    // every fix is reported here.
                    poiInfoCallBack.sendLatLngCallBack(new LatLng(latitude, longitude));
                }
            }
        }

    };

    /**
     * 百度地图行程分享链接
     */
    public void shareRoute(LatLng startLng, LatLng endLng) {
        // The route request is asynchronous; mShareUrlSearch exists only after initMapView.
        PlanNode stNode = PlanNode.withLocation(startLng);
        PlanNode enNode = PlanNode.withLocation(endLng);
        mShareUrlSearch.requestRouteShareUrl(new RouteShareURLOption().from(stNode).to(enNode).routMode(RouteShareURLOption.RouteShareMode.CAR_ROUTE_SHARE_MODE));
    }


    /**
     * Orientation sensor
     */
    private float lastX; // 上次方向

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Azimuth in degrees from the orientation sensor, used as the dot's heading.
        float x = event.values[SensorManager.DATA_X];

        // 获取方向传感器的方向x
        if (Math.abs(x - lastX) > 1.0) {
            // Only a jump of more than one degree from the previous reading rebuilds the dot: 90.0
            // to 91.5 updates it, 90.0 to 90.6 does not.
            currentDirection = x;
            locationData = new MyLocationData.Builder()
                    .accuracy(currentAccuracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(currentDirection)
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();
            mBaiduMap.setMyLocationData(locationData);
        }

        // Stored on every event, so the test compares consecutive readings rather than the last
        // applied heading.
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Click reset location ImageButton and return to center map point
     *
     * @param centerBtn ImageButton for reset location
     */
    public void onClickListener(ImageButton centerBtn) {
        // Recentres on the last fix at zoom 18; before any fix that is (0.0, 0.0).
        centerBtn.setOnClickListener(view -> {
            // 地图更新到经纬度
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(latitude, longitude)).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        });
    }

    /**
     * Reset center map point
     *
     * @param latLng LatLng coordinates of new center map point
     */
    public void centralPoint(LatLng latLng) {
        // 地图更新到经纬度
        MapStatus.Builder builder = new MapStatus.Builder();
        // Always zooms to 18, whatever the current zoom.
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Introducing bottom BottomSheet for Homepage
     *
     * @param bottomSheetId xml id of bottom sheet
     * @param button        button view
     */
    public void bottomSheet(int bottomSheetId, View button) {
        // Defaults: peek at 1.8 quarters of the screen height and a map 2.7 quarters tall, with no
        // extra offset.
        bottomSheet(bottomSheetId, button, 1.8f, 2.7f);
    }


    public void bottomSheet(int bottomSheetId, View button, float bottomSheetHeight, float mapViewSize) {
        bottomSheet(bottomSheetId, button, bottomSheetHeight, mapViewSize, 0);
    }


    /**
     * Introducing bottom BottomSheet for Homepage
     *
     * @param bottomSheetId     xml id of bottom sheet
     * @param button            button view
     * @param bottomSheetHeight relative measurement of bottom sheet height and 1/4 - 1/2 height of screen
     * @param mapViewSize       relative measurement of bottom sheet height and screenHeight/4 - 1/4 height of screen
     */
    public void bottomSheet(int bottomSheetId, View button, float bottomSheetHeight, float mapViewSize, float subtraction) {

        // The sheet must be inside mActivity's layout and be a child using BottomSheetBehavior.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mActivity.findViewById(bottomSheetId));

        int height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
        // Example: heightPixels 2000 gives height 500, so with 1.8 and subtraction 0 the peek is
        // 900 plus the font-size compensation.
        bottomSheetBehavior.setPeekHeight((int) (height * bottomSheetHeight + subtraction) + CommonUtils.compensationFontSizeHeightPx(mActivity));

        ViewGroup.LayoutParams params = mMapView.getLayoutParams();
        // With 2.7 and a 2000 px screen the map is 1350 px plus the same compensation.
        params.height = (int) (height * mapViewSize) + CommonUtils.compensationFontSizeHeightPx(mActivity);
        mMapView.setLayoutParams(params);

        // Each call adds another callback to the behavior; the state branch only logs.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("Bottom Sheet Behaviour", "STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (button == null) {
                    return;
                }
                // Above 90 percent expansion the button is hidden, and it comes back as soon as
                // the sheet drops to 0.9 or below.
                if (slideOffset > 0.9f) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Unlike bottomSheet, peek and map heights are taken as given pixels with no screen fraction
     * or font compensation.
     */
    public void overrideBottomSheet(int bottomSheetId, View button, int peekHeight, int height) {

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mActivity.findViewById(bottomSheetId));

        bottomSheetBehavior.setPeekHeight(peekHeight);

        ViewGroup.LayoutParams params = mMapView.getLayoutParams();
        params.height = height;
        mMapView.setLayoutParams(params);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("Bottom Sheet Behaviour", "STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (button == null) {
                    return;
                }
                if (slideOffset > 0.9f) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void setIcon(int iconDrawId) {
        // Uses the same 1.8 factor as the default bottom sheet peek, so the icon lines up with it.
        setIcon(iconDrawId, 1.8f);
    }


    /**
     * 根据bottomSheetHeight的数值更改图标高度位置
     *
     * @param iconDrawId xml id of the view Or xml id of icon
     * @param size       relative measurement of bottom sheet height and 1/4 - 1/2 height of screen
     */
    public void setIcon(int iconDrawId, float size) {
        View iconDraw = mActivity.findViewById(iconDrawId);

        int mapHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int halfScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        int sheetHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 4;

        // Example: heightPixels 2000 and size 1.8 give sheetHeight 500 and temp 1100; minus the
        // 1000 half-height leaves 100, passed to dp2px as the top margin.
        int temp = mapHeight - (int) (sheetHeight * size);
        int tmp = DensityUtils.dp2px(mActivity, temp - halfScreenHeight);

        // The margins are changed in place with no setLayoutParams or requestLayout call here; the
        // view must sit in a parent whose params are MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconDraw.getLayoutParams();
        marginLayoutParams.setMargins(0, tmp, 0, 0);
    }


    public void setIcon(int iconDrawId, float size, float left, float right) {
        View iconDraw = mActivity.findViewById(iconDrawId);

        int mapHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int halfScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        int sheetHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 4;

        int temp = mapHeight - (int) (sheetHeight * size);
        // Same top as the two-argument overload plus the font compensation; left and right are
        // converted from dp as well.
        int tmp = DensityUtils.dp2px(mActivity, temp - halfScreenHeight) + CommonUtils.compensationFontSizeHeightPx(mActivity);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconDraw.getLayoutParams();
        marginLayoutParams.setMargins(DensityUtils.dp2px(mActivity, left), tmp, DensityUtils.dp2px(mActivity, right), 0);
    }


    public void setIcon(int iconDrawId, int left, int top, int right, int bottom) {
        View iconDraw = mActivity.findViewById(iconDrawId);
        // All four margins are applied as given, with no conversion.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconDraw.getLayoutParams();
        marginLayoutParams.setMargins(left, top, right, bottom);
    }


    public void setIcon(int iconDrawId, int left, int right, int bottomSheetHeight) {
        View iconDraw = mActivity.findViewById(iconDrawId);

        int mapHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int halfScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2;

        // Example: heightPixels 2000 and bottomSheetHeight 300 give 2000 minus 1000 minus 300, so
        // 700 goes to dp2px; left and right are not converted.
        int tmp = DensityUtils.dp2px(mActivity, mapHeight - halfScreenHeight - bottomSheetHeight);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconDraw.getLayoutParams();
        marginLayoutParams.setMargins(left, tmp, right, 0);
    }


    /**
     * 地图滑动监听器，滑动地图时显示当前地址详情
     */
    public void statusChangeListener() {
        //方法设置地图状态监听回调接口，
        mBaiduMap.setOnMapStatusChangeListener(this);
        // The marker needs a projection, which is only ready after the map loads, so marker
        // creation, the first geocode and enabling first-fix recentring all wait for this
        // callback.
        mBaiduMap.setOnMapLoadedCallback(() -> {
            // 创建中心mark
            createCenterMarker();
            // 反定位请求
            reverseRequest(latLng);
            isFirstLoc = true;
        });
    }

    /**
     * GeoCode
     *
     * @param latLng LatLng 经纬度
     */
    public void reverseRequest(LatLng latLng) {
        // 地址反定位使用
        if (latLng == null) {
            // A null point sends no request, so the bubble keeps its previous text.
            return;
        }

        // Requests up to 100 POIs within the current shared radius, 20 unless a retry has widened
        // it.
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng).newVersion(1).radius(sDefaultRGCRadius).pageSize(100);

        // Created once and reused for every request, including retries; onDestroy destroys it.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }

        // 反馈监听回调
        geoCoder.setOnGetGeoCodeResultListener(this);
        // The answer arrives asynchronously at onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(option);

    }


    /**
     * Create central marker overlay
     */
    private void createCenterMarker() {
        Projection projection = mBaiduMap.getProjection();
        if (projection == null) {
            // Without a projection no marker is made, mMarker stays null, and updateLocation then
            // skips the bubble but still reports.
            return;
        }
        // The screen point of the starting centre, used below to pin the marker to that spot.
        Point screenPoint = projection.toScreenLocation(latLng);

        initBubble();
        // The text is set before the bubble is turned into a bitmap, which the marker shows.
        startPoiStr.setText(mActivity.getString(R.string.loading_dialog));
        InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(bubbleView), latLng, 0, null);

        // Without the drawable nothing is added and mMarker stays null.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.mark);
        if (descriptor == null) {
            return;
        }
        // fixedScreenPosition keeps the marker at that screen point while the map pans under it,
        // so it always marks the spot whose address onMapStatusChangeFinish looks up.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(descriptor).flat(false).isForceDisPlay(true).infoWindow(infoWindow)
                .animateType(MarkerOptions.MarkerAnimateType.jump)
                .fixedScreenPosition(screenPoint);
        mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);

        // Recycled once the overlay has been added.
        descriptor.recycle();

    }


    /**
     * Init marker bubble contain text view
     */
    private void initBubble() {
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        // A new bubble is inflated each time because BitmapDescriptorFactory.fromView turns its
        // current text into a fixed bitmap.
        bubbleView = inflater.inflate(R.layout.bubble_start, null);
        startPoiStr = bubbleView.findViewById(R.id.bubble_text);
    }


    /**
     * --------------------------------------------------Listener--------------------------------------------------
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // The bubble is hidden while the map moves; updateLocation shows a new one after the
        // geocode.
        if (mMarker != null) {
            mMarker.hideInfoWindow();
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    /**
     * 地图滑动结束监听，滑动后获取中心点坐标
     * 中心点变化时发起反定位，请求中心点信息，并回调中心点坐标
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

        // Only a changed centre starts a new geocode, so a gesture that ends where it began sends
        // no request.
        LatLng latLng = mapStatus.target;
        if (!CommonUtils.isLatlngEqual(this.latLng, latLng)) {
            this.latLng = latLng;
            reverseRequest(latLng);
        }

        // Reported on every finished move, changed or not; poiInfoCallBack must already be set.
        poiInfoCallBack.startLatLngCallBack(this.latLng);

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null) {
            return;
        }
        // Hands the result to the main thread because updateLocation inflates views and changes
        // the marker.
        handler.post(() -> updateLocation(result));
    }

    private void updateLocation(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A fresh list on each result, holding at most the single chosen POI.
        poiInfoList = new ArrayList<>();
        PoiInfo poiInfo = new PoiInfo();
        List<ReverseGeoCodeResult.PoiRegionsInfo> poiRegionsInfoList = reverseGeoCodeResult.getPoiRegionsInfoList();
        List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();

        // Uses the result's adcode as the category reported to the callback, or 0 when it is
        // empty.
        int poiCategory = ObjectUtil.isNotEmpty(reverseGeoCodeResult.getAdcode()) ? reverseGeoCodeResult.getAdcode() : 0;

        if (poiRegionsInfoList != null && !poiRegionsInfoList.isEmpty()) {
            // Region hits come first: the name is the first region plus 附近, and the other fields
            // are taken from the overall result.
            poiInfo.name = poiRegionsInfoList.get(0).getRegionName() + "附近";
            poiInfo.location = reverseGeoCodeResult.getLocation();
            poiInfo.city = reverseGeoCodeResult.getAddressDetail().city;
            poiInfo.address = reverseGeoCodeResult.getAddress();
            poiInfo.direction = reverseGeoCodeResult.getAddressDetail().direction;
            sDefaultRGCRadius = 20;
        } else if (poiList != null && poiList.size() > 0) {
            sDefaultRGCRadius = 20;
            // This reuses the SDK's first POI object, so the suffix is appended to that object
            // itself.
            poiInfo = poiList.get(0);
            poiInfo.name = poiList.get(0).name + "附近";
        } else {
            // 获取不到时每次扩大15m搜索范围重新反定位，超过300m则重置半径
            boolean radiusOver300 = (sDefaultRGCRadius += 15) > 300;
            if (!radiusOver300) {
                // The retry uses this.latLng, the centre at the time of retry, and its result
                // returns through the same handler path.
                reverseRequest(latLng);
            } else {
                sDefaultRGCRadius = 20;
            }
        }

        // Reports only while the radius is at most 20. That holds after a region or POI-list hit,
        // or after retries are given up (then poiInfo is empty and the bubble shows the no-aboard
        // text).
        if (sDefaultRGCRadius <= 20) {
            if (mMarker != null) {
                String poiName = poiInfo.name != null ? poiInfo.name : mActivity.getString(R.string.no_aboard_nearby);
                initBubble();
                startPoiStr.setText(poiName);
                // The -30 offset puts the new bubble above the marker, unlike the 0 used for the
                // first one.
                InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(bubbleView), latLng, -30, null);
                mMarker.showInfoWindow(infoWindow);
            }
            poiInfoList.add(poiInfo);
            // Called on the UI thread with one entry, which has no name when all retries were used
            // up.
            poiInfoCallBack.poiListCallBack(poiInfoList, poiCategory);
        }

    }


    /**
     * 百度地图行程分享监听，用户自定义方式
     */
    OnGetShareUrlResultListener shareUrlResultListener = new OnGetShareUrlResultListener() {
        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
        }

        @Override

        public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
            // A failed request shows the failure in place of the wait dialog and shares nothing.
            if (shareUrlResult == null || shareUrlResult.error != SearchResult.ERRORNO.NO_ERROR) {
                DialogUtil.showError(mActivity.getString(R.string.share_fail));
                return;
            }
            // The success dialog replaces the wait dialog before the link is handed on for
            // sharing.
            DialogUtil.showSuccess(mActivity.getString(R.string.load_finish));
            String url = shareUrlResult.getUrl();

            Log.e("百度地图短串分享======", "链接:" + url);

            // Shares the link with the localized trip title and 出行中 as the description.
            WeChatService.getWeChatInstance().openWeChatShare(mActivity.getString(R.string.amy_trip_share),
                    "出行中", url);

        }

        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
        }

    };

    /**
     * Fits all given points, immediately and not animated; latLngList must contain at least one
     * point to build the bounds.
     */
    public void setBounds(List<LatLng> latLngList, int paddingBottom) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLngList);
        int top = 120;
        int bottom = 120;
        // The four padding arguments are 120, 120, 120 and paddingBottom, so the points stay clear
        // of the sheet.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), top, bottom, bottom, paddingBottom);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        // The same bottom padding is applied to the view, so later status changes also treat that
        // strip as covered.
        mBaiduMap.setViewPadding(0,0,0,paddingBottom);
    }


    /**
     * Each resource is released only if the calls that create it have run, so this is also safe to
     * call when initMapView never ran.
     */
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        if(mBaiduMap != null){
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();

        }
        if(mMapView != null){
            mMapView.onDestroy();
        }
        if (geoCoder != null){
            geoCoder.destroy();
        }
        if (mShareUrlSearch != null){
            mShareUrlSearch.destroy();
        }
        if (handler != null){
            // Drops posted updateLocation calls so none run against a destroyed map.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
