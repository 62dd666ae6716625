/*
 * Runs the bottom panel of the order-launch screen, where the passenger edits pickup, destination,
 * booking time and a location photo, and sees any existing orders. onCreate reads the PositionData
 * and order list from JSON arguments and caches the host LaunchOrderActivity; onCreateView then
 * needs both to fill its views. Every edit changes the shared positionData and is reported through
 * one reused LaunchEventMsg posted on the default EventBus, with methodName naming the action.
 * onResume measures the panel and reports its height to bottomViewEvent when one was supplied.
 */
package com.privirix.passenger.components.bottom.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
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
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.model.LatLng;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.LaunchOrderActivity;
import com.privirix.passenger.activity.order.OrderList;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.components.dialog.picture.LocationPictureDialog;
import com.privirix.passenger.components.locationSearch.DepartureFragment;
import com.privirix.passenger.components.locationSearch.DestinationFragment;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.SearchingData;
import com.privirix.passenger.eventbus.LaunchEventMsg;
import com.privirix.passenger.service.ISearchingCallBack;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 发单页底部框
 *
 */
public class LaunchSubscribe extends BaseFragment {

    private View view;
    private TextView myStartPoi;
    private TextView myDestPoi;
    private TextView bookingTimeText;
    private CardView locationPictureBtn;
    private ImageButton locationPictureCover;
    private ImageView locationPicture;

    /**
     * Single mutable trip state: the pickup, destination and booking callbacks all edit this
     * object and post it under "changePositionData".
     */
    private PositionData positionData;
    private ImageCacheUtil imageCache;
    /**
     * One message instance is reused for every post, so methodName and obj are always overwritten
     * right before each post.
     */
    private LaunchEventMsg launchEventMsg;
    private LaunchOrderActivity launchOrderActivity;

    private List<Order> orderList;       //列表
    private Button checkBtn;             //查看订单按钮
    private TextView orderTips;          //订单提示
    private Order mOrder;
    /**
     * Holds the file name of the last photo taken; it is the ImageCacheUtil key and is passed back
     * to the dialog on the next open, being null before the first photo.
     */
    private String mImageCacheKey;

    /**
     * The no-argument form lets Android recreate the fragment, but it leaves bottomViewEvent
     * unset, so setViewHeight then does nothing.
     */
    public LaunchSubscribe() {
    }

    public LaunchSubscribe(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments "positionData" and "orderList" must hold JSON, because onCreateView reads
        // both fields without null checks.
        if (getArguments() != null) {
            positionData = GsonUtil.jsonToBean(getArguments().getString("positionData"), PositionData.class);
            //订单列表
            orderList = GsonUtil.jsonStrToBeanList(getArguments().getString("orderList"), Order.class);
        }
        // The cast means this fragment only works inside LaunchOrderActivity, which
        // openSearchPoiFragment needs for swapping fragments.
        if (getActivity() != null) {
            launchOrderActivity = (LaunchOrderActivity) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_launch_booking_bottom, container, false);
        // The init calls below rely on view being inflated first, since each looks up its widgets
        // in this.view.
        this.imageCache = ImageCacheUtil.getInstance();
        this.launchEventMsg = new LaunchEventMsg();
        // 初始化起点poi
        this.initStartPoi();
        // 初始化终点poi
        this.initEndPoi();
        // 初始化预约时间
        this.initSubscribeTime();
        // 初始化上传图片
        this.initLocationPicture();
        //是否显示查看订单
        this.existOrder();

        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measured on every resume so bottomViewEvent gets the current height after the content,
        // such as the order panel, has been laid out.
        this.setViewHeight();
    }

    /**
     * 初始化起点
     */
    private void initStartPoi() {
        this.myStartPoi = this.view.findViewById(R.id.my_start_poi);
        this.myStartPoi.setText(this.positionData.getStartingPoint());

        this.myStartPoi.setOnClickListener(view -> {
            DepartureFragment departureFragment = new DepartureFragment();
            // The search page asks for the city to search in and later returns the picked place
            // through this callback.
            departureFragment.setStartingCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    return positionData.getStartingCity();
                }

                @Override
                public void sendPoiToActivity(SearchingData data) {
                    // City, city code, name and coordinates are all replaced together, so
                    // positionData never mixes an old pickup with a new one.
                    positionData.setStartingCity(data.getCity());
                    positionData.setCityCode(data.getCityCode());
                    positionData.setStartingPoint(data.getKey());
                    positionData.setStartLatLng(new LatLng(data.getLatitude(), data.getLongitude()));
                    myStartPoi.setText(data.getKey());
                    // Two posts in order: first the new positionData under "changePositionData",
                    // then "searchButtonProcess" with no payload.
                    launchEventMsg.setMethodName("changePositionData");
                    launchEventMsg.setObj(positionData);
                    EventBus.getDefault().post(launchEventMsg);
                    launchEventMsg.setMethodName("searchButtonProcess");
                    launchEventMsg.setObj(null);
                    EventBus.getDefault().post(launchEventMsg);
                }
            });

            openSearchPoiFragment(departureFragment);
        });
    }

    /**
     * 初始化终点
     */
    private void initEndPoi() {
        this.myDestPoi = this.view.findViewById(R.id.my_dest_poi);
        this.myDestPoi.setText(this.positionData.getDestinationPoint());

        this.myDestPoi.setOnClickListener(view -> {
            DestinationFragment destinationFragment = new DestinationFragment();
            // Works like the pickup callback, but only sets city, name and coordinates; the city
            // code is left unchanged.
            destinationFragment.setDestinationCallBack(new ISearchingCallBack() {
                @Override
                public String sendCityToSearching() {
                    return positionData.getDestinationCity();
                }

                @Override
                public void sendPoiToActivity(SearchingData data) {
                    positionData.setDestinationCity(data.getCity());
                    positionData.setDestinationPoint(data.getKey());
                    positionData.setDestinationLatLng(new LatLng(data.getLatitude(), data.getLongitude()));

                    myDestPoi.setText(data.getKey());
                    launchEventMsg.setMethodName("changePositionData");
                    launchEventMsg.setObj(positionData);
                    EventBus.getDefault().post(launchEventMsg);
                    launchEventMsg.setMethodName("searchButtonProcess");
                    launchEventMsg.setObj(null);
                    EventBus.getDefault().post(launchEventMsg);
                }
            });

            openSearchPoiFragment(destinationFragment);
        });
    }

    /**
     * 初始化预约时间
     */
    private void initSubscribeTime() {
        this.bookingTimeText = this.view.findViewById(R.id.booking_time_text);

        // A stored booking time is shown as "MM月dd日 HH:mm" in blue inside the booking_time format
        // string; with none, the choose-time prompt is shown in blue instead.
        if (StrUtil.isNotBlank(this.positionData.getBookingTime())) {
            // The stored value is written as "yyyy-MM-dd HH:mm:ss" by the picker callback below,
            // and DateUtil.parse reads that form back.
            Date date = DateUtil.parse(this.positionData.getBookingTime());
            String dateStr = DateUtil.format(date, "MM月dd日 HH:mm");
            String string = this.getResources().getString(R.string.booking_time);
            String dateString = "<font color=\"#59ADF8\">" + dateStr + "</font>";
            String timeText = String.format(string, dateString);
            this.bookingTimeText.setText(Html.fromHtml(timeText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            String string = this.getString(R.string.choose_booking_time);
            String timeText = "<font color=\"#59ADF8\">" + string + "</font>";
            this.bookingTimeText.setText(Html.fromHtml(timeText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        LinearLayout bookingTimeClick = this.view.findViewById(R.id.booking_time_click);

        bookingTimeClick.setOnClickListener(view -> {
            // 预约时间
            Date setDate = DateUtil.offsetMinute(DateUtil.date(), 25);
            Date maxDate = DateUtil.offsetDay(DateUtil.date(), 6);
            CardDatePickerDialog.Builder builder =
                    new CardDatePickerDialog.Builder(this.view.getContext())
                            .setTitle(this.getString(R.string.booking_trip))
                            .showBackNow(false)
                            .setDefaultTime(setDate.getTime())
                            .setMinTime(setDate.getTime())
                            .setMaxTime(maxDate.getTime())
                            .setDisplayType(1, 2, 3, 4)
                            .setLabelText("年", "月", "日", "点", "分", "秒")
                            .setBackGroundModel(R.drawable.shape)
                            .setThemeColor(ContextCompat.getColor(this.view.getContext(), R.color.tot_blue))
                            .setOnChoose(this.getString(R.string.ok), time -> {
                                // The chosen millisecond time is formatted twice: for display here
                                // and in full seconds form for positionData below.
                                String timeText = String.format(this.getResources().getString(R.string.booking_time), "<font color=\"#59ADF8\">" + DateUtil.format(DateUtil.date(time), "MM月dd日 HH:mm") + "</font>");
                                this.bookingTimeText.setText(Html.fromHtml(timeText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                // Picking a time makes the order a reservation; nothing here
                                // switches it back.
                                this.positionData.setOrderType(OrderTypeEnum.RESERVATION.getValue());
                                this.positionData.setBookingTime(DateUtil.format(DateUtil.date(time), "yyyy-MM-dd HH:mm:ss"));

                                launchEventMsg.setMethodName("changePositionData");
                                launchEventMsg.setObj(positionData);
                                EventBus.getDefault().post(launchEventMsg);
                                // The choose callback must return a value, so null is returned
                                // once the change has been posted.
                                return null;
                            });

            builder.build().show();
        });
    }

    /**
     * 初始化上传上传图片
     */
    private void initLocationPicture() {
        this.locationPictureCover = this.view.findViewById(R.id.location_picture_cover);
        this.locationPicture = this.view.findViewById(R.id.location_picture);
        this.locationPictureBtn = this.view.findViewById(R.id.location_picture_btn);
        // Each tap builds a new dialog and sets its callback before showing it, so the result
        // always reaches this fragment's views.
        this.locationPictureBtn.setOnClickListener(view -> {
            // 弹出拍照框
            LocationPictureDialog locationPictureDialog = new LocationPictureDialog();
            locationPictureDialog.setCameraPictureCallBack(filePath -> {
                // 拍照回调
                File file = new File(filePath);
                // Only the file name is the cache key, so two paths with the same name share one
                // cached bitmap.
                mImageCacheKey = file.getName();
                Bitmap bitmapCache = this.imageCache.getCache(this.mImageCacheKey);

                this.locationPicture.setImageBitmap(bitmapCache);
                // Hiding the cover lets the captured image show in place of the placeholder
                // button.
                this.locationPictureCover.setVisibility(View.GONE);
                // The full path, not the cache key, is posted under "getFilePath".
                launchEventMsg.setObj(filePath);
                launchEventMsg.setMethodName("getFilePath");
                EventBus.getDefault().post(launchEventMsg);
            });

            Bundle bundle = new Bundle();
            bundle.putString("imageCacheKey", mImageCacheKey);
            locationPictureDialog.setArguments(bundle);
            locationPictureDialog.show(this.getChildFragmentManager(), "LocationPictureDialog");
        });
    }


    /**
     * 打开搜索页
     */
    private void openSearchPoiFragment(Fragment fragment) {
        // Replaces whatever is in take_taxi_frame with the search page; the callbacks above write
        // their result into this fragment's positionData.
        this.launchOrderActivity.replaceFragment(fragment, R.id.take_taxi_frame);
    }

    /**
     * 是否显示查看订单
     */
    public void existOrder() {
        // With no orders the order panel is left as laid out and no click handlers are set.
        if (this.orderList.size() <= 0) {
            return;
        } else {
            LinearLayout linearLayout = this.view.findViewById(R.id.route_exist_order);
            linearLayout.setVisibility(View.VISIBLE);
            this.orderTips = this.view.findViewById(R.id.route_order_tips);
            this.checkBtn = this.view.findViewById(R.id.route_btn_check_order);
            NestedScrollView nestedScrollView = this.view.findViewById(R.id.route_scroll_view);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nestedScrollView.getLayoutParams();
            // setMargins takes pixels, so the scroll view is pushed down 120 px to leave room for
            // the order panel.
            layoutParams.setMargins(0, 120, 0, 0);
            nestedScrollView.setLayoutParams(layoutParams);
            // Exactly one order gets its status text and opens that order; two or more show a
            // count and open the order list, e.g. 3 orders format moreOrderTips with "3".
            if (this.orderList.size() == 1) {
                Order order = this.orderList.get(0);
                this.singleOrder(order);
            } else {
                String string = this.getResources().getString(R.string.moreOrderTips);
                String statusDesc = String.format(string, String.valueOf(this.orderList.size()));
                this.orderTips.setText(statusDesc);
                this.clickMoreOrder();
            }
        }
    }

    /**
     * 仅一条订单
     *
     * @param order 当前订单
     */
    private void singleOrder(Order order) {
        // mOrder is set before the status check, so it holds the order even when that order is
        // cancelled or finished.
        this.mOrder = order;
        // Cancelled or finished orders get no tip text and no click handlers here.
        if (order.getStatus().equals(OrderStatusDescEnum.CANCEL.getValue()) || order.getStatus().equals(OrderStatusDescEnum.FINISHED.getValue())) {
            return;
        } else {
            // fromValue maps the status to an enum whose getName gives a string resource id, which
            // getString turns into the tip text.
            String string = this.getResources().getString(OrderStatusDescEnum.fromValue(order.getStatus()).getName());
            this.orderTips.setText(string);
            this.orderTips.setOnClickListener(view -> {
                this.jumpPage();
            });
            this.checkBtn.setOnClickListener(view -> {
                this.jumpPage();
            });
        }
    }

    /**
     * 查看更多订单
     */
    private void clickMoreOrder() {
        // The tip text and the check button both open OrderList, so either can be tapped.
        this.orderTips.setOnClickListener(view -> {
            Intent intent = new Intent(this.view.getContext(), OrderList.class);
            startActivity(intent);
        });

        this.checkBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this.view.getContext(), OrderList.class);
            startActivity(intent);
        });
    }

    private void jumpPage() {
        // Posts the single stored order under "jumpPage"; mOrder is only set by singleOrder, so
        // this runs only in the one-order case.
        this.launchEventMsg.setObj(this.mOrder);
        this.launchEventMsg.setMethodName("jumpPage");
        EventBus.getDefault().post(this.launchEventMsg);
    }

    public void setViewHeight() {
        // With no bottomViewEvent, as after the no-argument constructor, no height is measured or
        // reported.
        if (this.bottomViewEvent != null) {
            LinearLayout linearLayout = this.view.findViewById(R.id.route_layout_view);
            // Requesting layout makes sure a layout pass follows, so the listener below runs and
            // sees a current height.
            linearLayout.requestLayout();
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 移除布局变化监听器，避免多次触发
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // 进行高度变化后的操作
                    int height = linearLayout.getHeight();
                    // Reports the height in pixels from the first layout pass after this call; the
                    // listener has already removed itself, so each onResume reports once.
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }

}
