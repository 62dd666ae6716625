/*
 * Runs the bottom panel of the main screen, where the passenger picks a trip time, a start and a
 * destination, and sees announcements and any open orders. The fragment reports each change to the
 * host MainActivity through EventBus, reusing one MainEventMsg whose methodName tells the receiver
 * what happened. positionData gathers the start, destination, city, order type and booking time;
 * the pickers, the map callback and the time dialog all write to it. onCreate registers callbacks
 * on the activity and its map manager. onCreateView inflates the layout, wires the click listeners
 * and starts the background advert load. onResume reports the panel's height to the listener.
 */
package com.privirix.passenger.components.bottom.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.adapter.advert.AdvertItemAdapter;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.MainBottomViewEvent;
import com.privirix.passenger.components.locationSearch.DepartureFragment;
import com.privirix.passenger.components.locationSearch.DestinationFragment;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.enums.AdvertSourceTypeEnum;
import com.privirix.passenger.constant.enums.AdvertisementPoiEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.AdvertisementFileVo;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.SearchingData;
import com.privirix.passenger.eventbus.MainEventMsg;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.service.IMainBottomCallBack;
import com.privirix.passenger.service.IPoiInfoCallBack;
import com.privirix.passenger.service.ISearchingCallBack;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;
import com.privirix.passenger.utils.im.BitMapUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainBottom extends BaseFragment {
    private final String TAG = "MainBottom";
    private View view;
    private MainActivity mainActivity;
    /**
     * One message object is reused for every post, and setObj and setMethodName overwrite the
     * previous values, so posts without a payload first reset obj to null.
     */
    private MainEventMsg mainEventMsg;

    private LinearLayout bookingTimeLayout;
    private TextView bookingTime; // 预约行程时间
    private TextView presentText; // 当前所在地
    private AdvertItemAdapter advertItemAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Built from the "positionData" JSON argument, filled in by the pickers and the map callback,
     * and sent whole in the changePositionData event.
     */
    private PositionData positionData;
    private TextView orderTips;
    private Button checkBtn;
    /**
     * The order last passed to singleOrder. It is kept even for cancelled or finished orders so
     * existSingleOrder can update its status later.
     */
    private Order mOrder;
    /**
     * The list from the last existOrderListData call; existSingleOrder uses its size to check that
     * exactly one order is shown.
     */
    List<Order> mOrderList;

    public MainBottom() {
    }
    /**
     * Stores the listener that setViewHeight reports to. With the no-argument constructor it stays
     * unset, so setViewHeight does nothing.
     */
    public MainBottom(MainBottomViewEvent mainBottomViewEvent) {
        this.mainBottomViewEvent = mainBottomViewEvent;
    }

    /**
     * Runs before onCreateView. mainCallBack is registered only when the activity has a map
     * manager, because it calls setPoiInfoCallBack on that manager.
     */
    public void onCreate(Bundle savedInstanceState) {
        // 查找MainActivity上下文获取传递的值
        if (super.getArguments() != null) {
            positionData = GsonUtil.jsonToBean(super.getArguments().getString("positionData"), PositionData.class);
        }
        if (super.getActivity() != null) {
            mainActivity = (MainActivity) super.getActivity();
            if (mainActivity.getMapManager() != null) {
                mainCallBack();
            }
        }
        super.onCreate(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainEventMsg is created before any listener is installed, because every listener posts
        // through it. closeSubscribeTime only installs the close-button listener; it does not
        // clear a time at startup.
        view = inflater.inflate(R.layout.fragment_main_bottom, container, false);
        mainEventMsg = new MainEventMsg();
        initView();
        closeSubscribeTime();
        departureClick();
        destinationOnClick();
        bannerAdvertList();
        return view;
    }

    private void initView() {
        bookingTimeLayout = view.findViewById(R.id.booking_time_layout);
        // 出行时间
        view.findViewById(R.id.booking_view).setOnClickListener(v -> {
            // When CommonUtils.intercept returns true, the picker is not opened and a warning
            // string is shown instead. The same check guards both the booking_view and
            // booking_time clicks.
            boolean intercept = CommonUtils.intercept();
            if (!intercept) {
                setSubscribeTime();
            }else {
                DialogUtil.showWarn(mainActivity.getString(R.string.please_other_often_click));
            }
        });
        bookingTime = view.findViewById(R.id.booking_time);
        bookingTime.setOnClickListener(v -> {
            boolean intercept = CommonUtils.intercept();
            if (!intercept) {
                setSubscribeTime();
            }else {
                DialogUtil.showWarn(mainActivity.getString(R.string.please_other_often_click));
            }
        });
    }

    // 预约行程
    private void setSubscribeTime() {
        // The window starts 25 minutes after now and ends 6 days after now at the same time of
        // day. For example, opened at 10:00, the earliest pick is 10:25 today and the latest is
        // 10:00 six days later.
        Date date25Minute = DateUtil.offsetMinute(DateUtil.date(), 25);
        Date afterDate = DateUtil.offsetDay(DateUtil.date(), 6);
        new CardDatePickerDialog.Builder(view.getContext())
                .setTitle(getString(R.string.booking_trip))
                .showBackNow(false)
                .setDefaultTime(date25Minute.getTime()) // 默认为当前时间+25分钟
                .setMinTime(date25Minute.getTime())    // 最小的时间
                .setMaxTime(afterDate.getTime())    // 最大的时间
                .setDisplayType(1, 2, 3, 4)
                .setLabelText("年", "月", "日", "点", "分", "秒")
                .setBackGroundModel(R.drawable.shape)
                .setThemeColor(ContextCompat.getColor(view.getContext(), R.color.tot_blue))
                .setOnChoose(getString(R.string.ok), v -> {
                    // 出行时间
                    bookingTime.setText(getResources().getString(R.string.booking_time_text, DateUtil.format(DateUtil.date(v), "MM月dd日 HH:mm")));
                    // 显示订阅时间布局
                    bookingTimeLayout.setVisibility(View.VISIBLE);
                    // 订阅时间
                    positionData.setOrderType(OrderTypeEnum.RESERVATION.getValue());
                    // The label uses the short "MM月dd日 HH:mm" form, while positionData stores the
                    // full "yyyy-MM-dd HH:mm:ss" form. The order type is switched to RESERVATION
                    // before settingSubscribeTime is posted, so the receiver sees both values
                    // already set.
                    positionData.setBookingTime(DateUtil.format(DateUtil.date(v), "yyyy-MM-dd HH:mm:ss"));
                    mainEventMsg.setObj(null);
                    mainEventMsg.setMethodName("settingSubscribeTime");
                    EventBus.getDefault().post(mainEventMsg);
                    // The dialog's choose callback must return a value, so it returns null after
                    // posting.
                    return null;
                }).build().show();
    }

    // 关闭订阅时间
    private void closeSubscribeTime() {
        ImageButton timeClose = view.findViewById(R.id.booking_time_close);
        timeClose.setOnClickListener(v -> {
            // 出行时间
            bookingTime.setText("");
            // 隐藏订阅时间布局
            bookingTimeLayout.setVisibility(View.GONE);
            // 订阅时间
            positionData.setOrderType(OrderTypeEnum.REAL_TIME.getValue());
            // Undoes setSubscribeTime: the order type goes back to REAL_TIME and the booking time
            // is cleared before closeSubscribeTime is posted.
            positionData.setBookingTime(null);
            mainEventMsg.setObj(null);
            mainEventMsg.setMethodName("closeSubscribeTime");
            EventBus.getDefault().post(mainEventMsg);
        });
    }

    // 设置当前所在地 - 起点
    private void departureClick() {
        presentText = view.findViewById(R.id.present_location);
        presentText.setOnClickListener(v -> {
            Log.e(TAG, "你点击了起点");
            DepartureFragment departureFragment = new DepartureFragment();
            // The search fragment asks sendCityToSearching for the city to search in, which is
            // cityText set by the map callback, and calls sendPoiToActivity with the place the
            // user chose.
            departureFragment.setStartingCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    return positionData.getCityText();
                }
                @Override
                public void sendPoiToActivity(SearchingData searchingData) {
                    // A chosen start overwrites the start coordinates, name, city and city code,
                    // but not cityText, so later searches still use the city reported by the map.
                    positionData.setStartLatLng(new LatLng(searchingData.getLatitude(), searchingData.getLongitude()));
                    positionData.setStartingPoint(searchingData.getKey());
                    positionData.setStartingCity(searchingData.getCity());
                    positionData.setCityCode(searchingData.getCityCode());
                    // 显示选中的起点名称
                    String color="#15cf2c";
                    // The place name is wrapped in a green font tag and inserted into the
                    // present_text format string; Html.fromHtml turns the tag into colored text.
                    String s = "<font color=\""+color+"\">"+ positionData.getStartingPoint() +"</font>";
                    String changePositionText = String.format(getResources().getString(R.string.present_text), s);
                    presentText.setText(Html.fromHtml(changePositionText, Html.FROM_HTML_MODE_LEGACY));
                    // 携带起点位置通知改变地图状态
                    mainEventMsg.setObj(positionData.getStartLatLng());
                    mainEventMsg.setMethodName("changeMapStatus");
                    EventBus.getDefault().post(mainEventMsg);
                }
            });
            openSearchPoiFragment(departureFragment);
        });
    }


    // 设置目的地 - 终点
    private void destinationOnClick() {
        TextView destinationText = view.findViewById(R.id.destination_location);
        destinationText.setOnClickListener(v -> {
            Log.e(TAG, "你点击了终点");
            DestinationFragment destinationFragment = new DestinationFragment();
            destinationFragment.setDestinationCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    return positionData.getCityText();
                }
                @Override
                public void sendPoiToActivity(SearchingData searchingData) {
                    // 判断起点是否选中
                    if (StrUtil.isBlank(positionData.getStartingPoint())) {
                        String alerDialog = getResources().getString(R.string.getLocationFail);
                        showErrorDialogAndClose(alerDialog);
                        return;
                    }
                    // 将选中的终点数据赋值给 positionData
                    positionData.setDestinationLatLng(new LatLng(searchingData.getLatitude(), searchingData.getLongitude()));
                    positionData.setDestinationPoint(searchingData.getKey());
                    positionData.setDestinationCity(searchingData.getCity());
                    // 把赋值过的对象传递出去
                    mainEventMsg.setObj(positionData);
                    mainEventMsg.setMethodName("changePositionData");
                    EventBus.getDefault().post(mainEventMsg);
                    // 请求跳转下单页面
                    mainEventMsg.setObj(null);
                    mainEventMsg.setMethodName("skipLaunchOrderPage");
                    EventBus.getDefault().post(mainEventMsg);
                }
            });
            openSearchPoiFragment(destinationFragment);
        });
    }

    // 跳转检索界面
    private void openSearchPoiFragment(Fragment fragment) {
        // Both search fragments are shown in the activity's layout_frame container through
        // MainActivity.replaceFragment.
        mainActivity.replaceFragment(fragment, R.id.layout_frame);
    }

    // 广告位
    private void initBanner(List<AdvertisementFileVo> list) {
        Banner banner = view.findViewById(R.id.banner);
        // Only items sorted as urgent reach this banner. Each slide shows the bitmap already
        // downloaded on the worker thread, loaded through Glide with 30-pixel rounded corners.
        banner.setAdapter(new BannerImageAdapter<AdvertisementFileVo>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, AdvertisementFileVo advertisementFileVo, int position, int size) {
                Glide.with(holder.itemView)
                        .load(advertisementFileVo.getBitmap())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
            }
        });
        banner.setIndicator(new CircleIndicator(view.getContext()));
        // A click on a slide only logs its position and the advertisement link.
        banner.setOnBannerListener((data, position) -> Log.e(TAG, "你点击了第" + position + "张图片,广告链接-> " + list.get(position).getAdvertisementLink()));
    }

    // 公告列表
    private void initAdvert(List<AdvertisementFileVo> list) {
        mRecyclerView = view.findViewById(R.id.advert_list_view);
        // Returns without changes when the layout has no advert list view or no list was given.
        if (mRecyclerView == null || list == null) {
            return;
        }
        LinearLayoutManager laymanager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(laymanager);
        advertItemAdapter = new AdvertItemAdapter(list);
        mRecyclerView.setAdapter(advertItemAdapter);
    }

    // 广告列表
    private void bannerAdvertList() {
        // The request runs on a pooled worker thread because ApiUtils.postSync blocks. It asks for
        // up to 5 passenger-announcement items with status 1, sending the token header built from
        // mainActivity.
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("advertisementChannel", AdvertSourceTypeEnum.ANNOUNCEMENT_PASSENGER.getValue());
            params.put("status", 1);
            params.put("limit", 5);
            JsonResult jsonResult = JsonResult.getInstance(ApiUtils.postSync(mainActivity, "/motoristClient/advertisement/list", params, ApiUtils.setTokenHeader(mainActivity), true));
            if (jsonResult.isSuccess()) {
                List<AdvertisementFileVo> advertisementList = GsonUtil.jsonStrToBeanList(jsonResult.getDataJson(), AdvertisementFileVo.class);
                // 按广告位类型分组
                List<AdvertisementFileVo> bannerList = new ArrayList<>();
                List<AdvertisementFileVo> noticeList = new ArrayList<>();
                // Items without a file are dropped. For each other item the image URL is built as
                // LOCATION + "/upload/" + folder + "/" + updateFileName and downloaded here, so
                // the banner binds a ready bitmap. Urgent items go to the banner, activity items
                // go to the list, and items of any other position are ignored.
                advertisementList.forEach(item -> {
                    if (item.getFileVo() != null) {
                        // 从服务器加载广告图片
                        String bmp = item.getFileVo().getFolder();
                        String filePath = ApiConstants.LOCATION + "/upload/" + bmp + "/" + item.getFileVo().getUpdateFileName();
                        item.setBitmap(BitMapUtil.getBitMapFromUrl(filePath));
                        // 过滤广告位类型
                        if (item.getAdvertisementPosition().equals(AdvertisementPoiEnum.ANNOUNCEMENT_URGENT.getValue())) {
                            bannerList.add(item); // 加急通知
                        } else if (item.getAdvertisementPosition().equals(AdvertisementPoiEnum.ANNOUNCEMENT_ACTIVITY.getValue())) {
                            noticeList.add(item); // 活动通知
                        }
                    }
                });
                // 主线程更新UI
                mainActivity.runOnUiThread(() -> initBanner(bannerList));
                // 主线程更新UI
                mainActivity.runOnUiThread(() -> initAdvert(noticeList));
            }
        });
    }

    // 回调获取值
    public void mainCallBack() {
        // Registers two callbacks: the activity reports existing orders through the first, and the
        // map manager reports nearby POIs and the current location through the second.
        mainActivity.setMainBottomCallBack(new IMainBottomCallBack() {

            @Override
            public List<Order> existOrderListData(List<Order> list) {
                // A null or empty list returns a new empty list and leaves the order section
                // hidden. Otherwise the existOrder section is shown and the scroll area is pushed
                // down. One order gets status text from singleOrder; for example, 3 orders fill
                // moreOrderTips with "3" and send taps to OrderList.
                mOrderList = list;
                if (CollUtil.isEmpty(mOrderList)) {
                    return new ArrayList<>();
                }
                // 判断是否有订单,有则UI变更
                view.findViewById(R.id.existOrder).setVisibility(View.VISIBLE);
                // 提示语
                orderTips = view.findViewById(R.id.order_tips);
                // 查看订单
                checkBtn = view.findViewById(R.id.btn_check_order);
                // 调整滚动区域上边距
                NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                // setMargins takes pixels, so the 120 top margin is in raw pixels and is not
                // scaled to screen density.
                marginLayoutParams.setMargins(0, 120, 0, 0);
                scrollView.setLayoutParams(marginLayoutParams);
                // 判断单个订单和多个订单
                if (list.size() == 1) {
                    // 获取订单返回
                    singleOrder(list.get(0));
                } else {
                    // 多个订单
                    String orderTipsText = String.format(getResources().getString(R.string.moreOrderTips), String.valueOf(list.size()));
                    orderTips.setText(orderTipsText);
                    clickMoreOrder();
                }
                return mOrderList;
            }
            @Override
            public void existSingleOrder(Integer orderStatus) {
                // 回调更新状态
                if (mOrderList.size() == 1 && mOrder != null) {
                    mOrder.setStatus(orderStatus);
                    singleOrder(mOrder);
                }
            }
        });
        // 地图回调
        mainActivity.getMapManager().setPoiInfoCallBack(new IPoiInfoCallBack() {
            @Override
            public void poiListCallBack(List<PoiInfo> poiList, int cityCode) {
                // Ignored when the fragment is not attached, because getString and getResources
                // below need its context, or when MainActivity is no longer open.
                if (!isAdded()) {
                    return;
                }
                if (!AppManager.getInstance().existActivity(MainActivity.class)){
                    return;
                }
                String startPointName;
                boolean setPositionData = true;
                // Picks the start name from the first POI. An empty list, a blank name or the
                // literal text "null" shows the no_aboard_nearby text instead and skips the
                // positionData update. For example, a first name of "null" clears startingPoint,
                // so choosing a destination then shows the error dialog.
                if (poiList.size() <= 0) {
                    startPointName = getString(R.string.no_aboard_nearby);
                    setPositionData = false;
                } else {
                    if (StrUtil.isNotBlank(poiList.get(0).name) && !poiList.get(0).name.equals("null")) {
                        startPointName = poiList.get(0).name;
                    } else {
                        startPointName = getString(R.string.no_aboard_nearby);
                        setPositionData = false;
                    }
                }
                // 设置当前所在位置
                String color="#15cf2c";
                String s = "<font color=\""+color+"\">"+ startPointName +"</font>";
                String changePositionText = String.format(getResources().getString(R.string.present_text), s);
                presentText.setText(Html.fromHtml(changePositionText, Html.FROM_HTML_MODE_LEGACY));
                // Only a valid POI sets cityText. Both search fragments read cityText, so it
                // always comes from the map and never from a manual start choice.
                if (setPositionData) {
                    positionData.setCityText(poiList.get(0).city);
                    positionData.setStartingPoint(poiList.get(0).name);
                    positionData.setStartingCity(poiList.get(0).city);
                    positionData.setCityCode(cityCode);
                }else {
                    positionData.setStartingPoint(null);
                }
            }
            @Override
            public void startLatLngCallBack(LatLng latLng) {
                // The current location from the map becomes the start coordinates. It can be
                // replaced later by a manual departure choice.
                positionData.setStartLatLng(latLng);
            }
            @Override
            public void sendLatLngCallBack(LatLng latLng) {

            }
        });
    }

    // 只有一个订单状态
    private void singleOrder(Order order) {
        // The order is stored before the status check, so cancelled and finished orders are still
        // recorded but keep the previous tips and listeners. Other statuses are turned into their
        // enum, and its getName resource id supplies the text.
        mOrder = order;
        if (order.getStatus().equals(OrderStatusDescEnum.CANCEL.getValue()) || order.getStatus().equals(OrderStatusDescEnum.FINISHED.getValue())) {
            return;
        }
        // 获取订单状态描叙
        OrderStatusDescEnum orderStatusDescEnum = OrderStatusDescEnum.fromValue(order.getStatus());
        String orderStatusDescName = getResources().getString(orderStatusDescEnum.getName());
        orderTips.setText(orderStatusDescName);
        orderTips.setOnClickListener(v -> jumpPage());
        checkBtn.setOnClickListener(v -> jumpPage());
    }

    // 点击一个订单跳转页面
    private void jumpPage() {
        // Opens the order's Netty connection through NettyManage before posting jumpPage with the
        // order as payload.
        NettyManage.openOrderNetty(mainActivity, mOrder);
        mainEventMsg.setObj(mOrder);
        mainEventMsg.setMethodName("jumpPage");
        EventBus.getDefault().post(mainEventMsg);
    }


    // 点击多个订单跳转
    private void clickMoreOrder() {
        // With several orders, both the tips text and the check button open the OrderList activity
        // instead of a single order.
        orderTips.setOnClickListener(v -> {
            // 如果有多个订单查询多个订单列表
            Intent intent = new Intent(view.getContext(), OrderList.class);
            startActivity(intent);
        });
        checkBtn.setOnClickListener(v -> {
            // 如果有多个订单查询多个订单列表
            Intent intent = new Intent(view.getContext(), OrderList.class);
            startActivity(intent);
        });
    }

    public int getTripLayoutHeight(){
        LinearLayout tripView = view.findViewById(R.id.trip_layout);
        // measure(0,0) passes an UNSPECIFIED spec for width and height, so each layout reports its
        // natural height. The result is the trip layout plus the order section, added together.
        tripView.measure(0,0);
        int tripHeight = tripView.getMeasuredHeight();

        LinearLayout orderView = view.findViewById(R.id.existOrder);
        orderView.measure(0,0);
        int orderHeight = orderView.getMeasuredHeight();
        return tripHeight + orderHeight;
    }

    /**
     * Reports the height on each onResume; nothing happens when no listener was given to the
     * constructor.
     */
    public void setViewHeight(){
        if (mainBottomViewEvent!=null){
            mainBottomViewEvent.getViewLayoutHeight(getTripLayoutHeight());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setViewHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
