/*
 * Bottom panel of the ride-launch screen, hosted by LaunchOrderActivity. It shows the start and
 * destination from a PositionData argument, the expected mileage, a location photo and a banner
 * for existing orders. Tapping a place opens a search fragment in the host's frame. The chosen
 * place is written into the shared positionData and sent to the host as EventBus messages named
 * changePositionData, searchButtonProcess, getFilePath or jumpPage. onCreate must parse the
 * arguments and cast the activity before initView uses them, and onResume reports the panel height
 * to bottomViewEvent.
 */
package com.privirix.passenger.components.bottom.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.baidu.mapapi.model.LatLng;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.components.dialog.picture.LocationPictureDialog;
import com.privirix.passenger.components.locationSearch.DepartureFragment;
import com.privirix.passenger.components.locationSearch.DestinationFragment;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.SearchingData;
import com.privirix.passenger.eventbus.LaunchEventMsg;
import com.privirix.passenger.service.ISearchingCallBack;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class LaunchRealTime extends BaseFragment {
    private View view;
    /**
     * Cast in onCreate; attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private LaunchOrderActivity launchOrderActivity;
    /**
     * Route state shared with the search callbacks, which overwrite its start or destination
     * fields before posting it to the host.
     */
    private PositionData positionData;
    private TextView myStartPoi;
    private TextView myDestPoi;
    private TextView realTimeDesc;
    private ImageView locationPicture;
    private ImageButton locationPictureCover;
    /**
     * One message instance reused for every EventBus post; only methodName and obj change between
     * posts.
     */
    private LaunchEventMsg launchEventMsg;
    /**
     * File name of the latest location photo: it is the key for reading the bitmap from
     * ImageCacheUtil and tells the next dialog which picture is current. It is null until a photo
     * is taken.
     */
    private String mImageCacheKey;
    private ImageCacheUtil imageCache;
    private TextView orderTips;
    private Button checkBtn;
    /**
     * Its size picks between the single-order status banner and the order-count banner.
     */
    private List<Order> orderList;
    private Order mOrder;

    /**
     * Keeps the callback that setViewHeight notifies; setViewHeight does nothing while it is null.
     */
    public LaunchRealTime(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    public LaunchRealTime() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //接收主页面的数据并转化为PostionData方便使用
        if (getArguments() != null) {
            // Both arguments arrive as JSON strings, and both must be present: initView reads
            // positionData, and existOrder calls orderList.size() without a null check.
            positionData = GsonUtil.jsonToBean(getArguments().getString("positionData"), PositionData.class);
            orderList=GsonUtil.jsonStrToBeanList(getArguments().getString("orderList"), Order.class);
        }
        if (getActivity() != null) {
            launchOrderActivity = (LaunchOrderActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_launch_real_time_bottom, container, false);
        // Created before initView, so every click and camera callback registered there shares this
        // one message.
        launchEventMsg = new LaunchEventMsg();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measured on each resume, when the view exists, so the host gets the panel's current
        // height.
        setViewHeight();
    }

    /**
     * view组件初始化
     */
    private void initView() {
        imageCache = ImageCacheUtil.getInstance();
        //初始化出发点
        initStartPoi();
        //初始化目的地
        initEndPoi();
        //初始化接驾实时信息id
        realTimeDesc = view.findViewById(R.id.real_time_desc);
        //定位初始化
        locationPictureCover = view.findViewById(R.id.location_picture_cover);
        locationPicture = view.findViewById(R.id.location_picture);
        //初始化定位拍摄组件
        initLocationPicture();
        //已存在订单
        existOrder();
        //launchOrderActivity callBack
        launchOrderCallBack();
    }

    private void initStartPoi() {
        //出发点poi
        myStartPoi = view.findViewById(R.id.my_start_poi);
        //设置出发地点初始化内容
        myStartPoi.setText(positionData.getStartingPoint());
        // Opening the departure search swaps this panel out of take_taxi_frame; the callback below
        // carries the chosen place back.
        myStartPoi.setOnClickListener(view -> {
            DepartureFragment departureFragment = new DepartureFragment();
            //设置回调
            departureFragment.setStartingCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    // Scopes the search to the current starting city.
                    return positionData.getStartingCity();
                }

                @Override
                public void sendPoiToActivity(SearchingData searchingData) {
                    //设置给主页面回调的数据
                    positionData.setStartingCity(searchingData.getCity());
                    // Only a departure pick updates cityCode; destination picks leave it
                    // unchanged.
                    positionData.setCityCode(searchingData.getCityCode());
                    positionData.setStartingPoint(searchingData.getKey());
                    positionData.setStartLatLng(new LatLng(searchingData.getLatitude(), searchingData.getLongitude()));
                    //右侧的poi关键词
                    myStartPoi.setText(searchingData.getKey());
                    //触发事件改变launchOrderActivity地图的数据

                    launchEventMsg.setMethodName("changePositionData");
                    // Two posts in a row: first the updated positionData, then a route replan with
                    // no payload. Because one message object is changed between them, receivers
                    // must read its fields while handling each post.
                    launchEventMsg.setObj(positionData);
                    EventBus.getDefault().post(launchEventMsg);

                    //重新规划路线
                    launchEventMsg.setMethodName("searchButtonProcess");
                    launchEventMsg.setObj(null);
                    EventBus.getDefault().post(launchEventMsg);
                }
            });
            openSearchPoiFragment(departureFragment);
        });
    }

    private void initEndPoi() {
        //初始化目的地
        myDestPoi = view.findViewById(R.id.my_dest_poi);
        myDestPoi.setText(positionData.getDestinationPoint());
        myDestPoi.setOnClickListener(view -> {
            DestinationFragment destinationFragment = new DestinationFragment();
            //设置回调
            destinationFragment.setDestinationCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    return positionData.getDestinationCity();
                }

                @Override
                public void sendPoiToActivity(SearchingData searchingData) {
                    // Same two-post sequence as the departure callback, but writing the
                    // destination fields.
                    positionData.setDestinationCity(searchingData.getCity());
                    positionData.setDestinationPoint(searchingData.getKey());
                    positionData.setDestinationLatLng(new LatLng(searchingData.getLatitude(), searchingData.getLongitude()));
                    myDestPoi.setText(searchingData.getKey());

                    //触发事件改变launchOrderActivity地图的数据
                    launchEventMsg.setMethodName("changePositionData");
                    launchEventMsg.setObj(positionData);
                    EventBus.getDefault().post(launchEventMsg);
                    //重新规划路线
                    launchEventMsg.setMethodName("searchButtonProcess");
                    launchEventMsg.setObj(null);
                    EventBus.getDefault().post(launchEventMsg);
                }
            });
            openSearchPoiFragment(destinationFragment);
        });
    }

    /**
     * 初始化接驾实时界面拍摄定位组件
     */
    private void initLocationPicture() {
        CardView locationPictureBtn = view.findViewById(R.id.location_picture_btn);
        locationPictureBtn.setOnClickListener(view -> {
            LocationPictureDialog locationPictureDialog = new LocationPictureDialog();
            // 退出相机的回调
            locationPictureDialog.setCameraPictureCallBack(absolutePath -> {
                //相机返回的乘车定位照片的路径，转换为文件名
                mImageCacheKey = new File(absolutePath).getName();
                //设置乘车时的定位图片
                locationPicture.setImageBitmap(imageCache.getCache(mImageCacheKey));
                //设置覆盖层不再显示
                locationPictureCover.setVisibility(View.GONE);
                // The full path goes to the host in a getFilePath event, while only the file name
                // is kept here as the cache key.
                launchEventMsg.setObj(absolutePath);
                launchEventMsg.setMethodName("getFilePath");
                EventBus.getDefault().post(launchEventMsg);
            });
            // Gives the dialog the current key so it knows the existing photo; the key is null
            // before the first capture.
            Bundle bundle = new Bundle();
            // 传入当前定位图片的缓存key
            bundle.putString("imageCacheKey", mImageCacheKey);
            locationPictureDialog.setArguments(bundle);
            // Shown through the child manager, so the dialog's lifecycle is bound to this
            // fragment.
            locationPictureDialog.show(getChildFragmentManager(), "LocationPictureDialog");
        });


    }

    /**
     * 开启搜索组件
     */
    private void openSearchPoiFragment(Fragment locationSearchBottom) {
        // The host swaps the given fragment into take_taxi_frame, replacing this panel.
        launchOrderActivity.replaceFragment(locationSearchBottom, R.id.take_taxi_frame);
    }

    /**
     * launchOrderActivity callBack
     */
    private void launchOrderCallBack() {
        launchOrderActivity.setLaunchOrderBottomCallBack(distance -> {
            // The distance is rounded to two decimals with HALF_DOWN before it fills
            // expected_mileage. For example, 3.125 becomes 3.12, while 3.126 becomes 3.13 because
            // the discarded part exceeds one half.
            realTimeDesc.setText(String.format(getString(R.string.expected_mileage), new BigDecimal(distance).setScale(2, RoundingMode.HALF_DOWN).toString()));
        });
    }

    public void existOrder(){
        // With no orders the method returns before looking up the banner views, so orderTips and
        // checkBtn stay null.
        if(orderList.size()==0)
            return;
        LinearLayout linearLayout=view.findViewById(R.id.route_exist_order);
        linearLayout.setVisibility(View.VISIBLE);
        orderTips=view.findViewById(R.id.route_order_tips);
        checkBtn=view.findViewById(R.id.route_btn_check_order);
        NestedScrollView scrollView=view.findViewById(R.id.route_scroll_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // setMargins takes pixels, so the scroll view moves down 120 px to make room for the
        // banner now shown.
        params.setMargins(0, 120, 0, 0); scrollView.setLayoutParams(params);
        // One order shows its status, and two or more show a count. For example, 3 orders fill
        // moreOrderTips with "3", and taps then open OrderList.
        if(orderList.size()==1){
            singleOrder(orderList.get(0));
        }
        else{
            String noConfirmOrderTips=String.format(getResources().getString(R.string.moreOrderTips),String.valueOf(orderList.size()));
            orderTips.setText(noConfirmOrderTips);
            clickMoreOrder();
        }
    }

    private void singleOrder(Order order){
        // Stored before the status check, so it is set even for a cancelled or finished order.
        mOrder=order;
        // For cancelled or finished orders the method returns before setting the tips text or
        // either click listener, while the banner stays visible.
        if(order.getStatus().equals(OrderStatusDescEnum.CANCEL.getValue())||order.getStatus().equals(OrderStatusDescEnum.FINISHED.getValue()))
        {
            return;
        }
        // The status value is looked up in OrderStatusDescEnum, whose getName gives the string
        // resource id shown in the banner.
        String orderStatus=getResources().getString(OrderStatusDescEnum.fromValue(order.getStatus()).getName());
        orderTips.setText(orderStatus);
        orderTips.setOnClickListener(v -> {
            jumpPage();
        });
        checkBtn.setOnClickListener(v -> {
            jumpPage();
        });
    }

    private void jumpPage(){
        // The host receives the stored order in the shared message, under the name jumpPage.
        launchEventMsg.setObj(mOrder);
        launchEventMsg.setMethodName("jumpPage");
        EventBus.getDefault().post(launchEventMsg);
    }

    private void clickMoreOrder(){
        orderTips.setOnClickListener(v -> {
            // The tips text and the button both open the order list activity.
            startActivity(new Intent(view.getContext(),OrderList.class));
        });
        checkBtn.setOnClickListener(v -> {
            startActivity(new Intent(view.getContext(),OrderList.class));
        });
    }

    /**
     * 设置底部布局的高度
     */
    public void setViewHeight() {
        if (bottomViewEvent != null) {
            //获取接驾实时界面底部的容器
            LinearLayout linearLayout = view.findViewById(R.id.route_layout_view);
            // Forces a fresh layout pass, so the global-layout listener below fires even when
            // nothing else has changed.
            linearLayout.requestLayout();
            ViewTreeObserver vto2 = linearLayout.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so each setViewHeight reports the height once
                    // rather than on every later layout pass.
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // getHeight is in pixels and is only valid after layout, which is why the read
                    // waits for this callback.
                    int height = linearLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }


}
