/*
 * Runs the safety page: back navigation, an emergency-contact screen, a police-call screen and
 * sharing the passenger's current location. On first view creation it sets up a Baidu share-URL
 * search and starts a single location request. The location listener fills the latLng, poiName and
 * position fields. Tapping the share button reads those fields to request a short location URL,
 * and the result callback forwards that URL to WeChat sharing. The root view is cached, so setup
 * runs once per fragment instance, and onDestroy stops the location client if one was created.
 */
package com.privirix.passenger.activity.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.hutool.core.util.StrUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privirix.passenger.R;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.emergency.ManageEmergencyContact;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.wxapi.service.WeChatService;

/**
 * 安全中心
 */
public class SafeCenter extends BaseFragment {

    /**
     * Cached inflated view; the null check in onCreateView uses it so inflation and listener
     * wiring run only once per fragment instance.
     */
    private View root;
    private LocationClient locationClient;
    private ShareUrlSearch mShareUrlSearch;
    /**
     * Filled by the location listener; together with poiName it becomes the snippet of the shared
     * location.
     */
    private String position = "";
    private String poiName = "";
    /**
     * Stays null until an accepted location result arrives, which is the case shareLocation checks
     * for.
     */
    private LatLng latLng = null;

    /**
     * Only the location callback does anything, because requestLocationShareUrl is the only
     * request this class issues.
     */
    OnGetShareUrlResultListener shareUrlResultListener = new OnGetShareUrlResultListener() {

        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {
        }

        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
            String url = shareUrlResult.getUrl();
            Log.e("百度地图短串分享======", "链接:" + url);
            // The generated URL becomes the link of the WeChat share, with two string resources as
            // its title and description.
            WeChatService.getWeChatInstance().openWeChatShare(getString(R.string.location_share), getString(R.string.check_detail), url);
        }

        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == root) {
            root = inflater.inflate(R.layout.fragment_security_center, container, false);
            // initView must run first, because it creates mShareUrlSearch, which the share
            // button's handler dereferences.
            initView();
            callThePoliceListener();
            shareClickListener();
        }
        return root;
    }

    private void initView() {
        // The result listener is attached before any request can be made, so the first share URL
        // is not lost.
        mShareUrlSearch = ShareUrlSearch.newInstance();
        mShareUrlSearch.setOnGetShareUrlResultListener(shareUrlResultListener);
        // Needs root's context, so it only works after root is inflated.
        startLocation();
        // 返回
        LinearLayout li = root.findViewById(R.id.topLayout);
        li.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // 紧急联系人
        LinearLayout linearLayout = root.findViewById(R.id.emergency_contact);
        // Swaps the emergency-contact screen into the security_center_layout container.
        linearLayout.setOnClickListener(v -> replaceFragment(new ManageEmergencyContact(), R.id.security_center_layout));
    }

    private void callThePoliceListener() {
        Button btn = root.findViewById(R.id.call_the_police);
        btn.setOnClickListener(v -> replaceFragment(new CallThePolice(), R.id.security_center_layout));
    }

    /**
     * Uses whatever the last accepted location callback stored. Before any fix arrives there is
     * nothing to share, and a weak-signal tip shows instead.
     */
    public void shareLocation() {
        if (latLng == null) {
            DialogUtil.showErrorPopTip(getString(R.string.weak_signal));
            return;
        }
        // After a district of "A" and a first POI named "B", the request carries name "B" and
        // snippet "AB".
        mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption().location(latLng).name(poiName).snippet(position));
    }

    private void startLocation() {
        try {
            // If construction throws, locationClient stays null, no fix ever arrives, latLng stays
            // null and sharing shows the weak-signal tip.
            locationClient = new LocationClient(root.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The listener is registered before start() so the requested result is delivered to it.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // gcj02(国测局加密坐标)
        option.setCoorType("gcj02");
        // 仅定位一次
        option.setScanSpan(0);
        // 使用gnss
        option.setOpenGnss(true);
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 需要位置语义化描述
        option.setIsNeedLocationDescribe(true);
        // 需要最新地址接口
        option.setNeedNewVersionRgc(true);
        // 需要poi数据
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result is ignored and leaves any earlier values untouched.
            if (null == bdLocation) {
                return;
            }

            // 仅处理GPS、网络及离线定位成功的结果
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                    || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                // 获取经纬度
                latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // 获取当前区县
                position = position + bdLocation.getDistrict();
                // 获取poi点
                if (bdLocation.getPoiList() != null && bdLocation.getPoiList().size() > 0) {
                    // Only the first entry of the POI list is used, both as the name and in the
                    // snippet.
                    position = position + bdLocation.getPoiList().get(0).getName();
                    poiName = bdLocation.getPoiList().get(0).getName();
                } else if (StrUtil.isNotBlank(bdLocation.getLocationDescribe())) {
                    // Used only when there are no POIs; a blank or null description falls through
                    // to the fixed defaults below.
                    position = position + bdLocation.getLocationDescribe();
                    poiName = bdLocation.getLocationDescribe();
                } else {
                    poiName = "我的位置";
                    position = position + "未知地点";
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁时停止定位
        if (this.locationClient != null) {
            // The null check covers the case where the LocationClient constructor failed.
            this.locationClient.stop();
        }
    }

    /**
     * These values are stored as item tags and compared in a switch, so they must be compile-time
     * constants.
     */
    final int TAG_SHARE_WECHAT_FRIEND = 0;
    final int TAG_SHARE_WECHAT_MOMENT = 1;

    private void shareClickListener() {
        Button btn = root.findViewById(R.id.share_trip);
        // Only the location share is triggered here; the bottom sheet below is not opened by this
        // button.
        btn.setOnClickListener(v -> shareLocation());
    }

    private void showBottomSheetWithShare() {
        new QMUIBottomSheet.BottomGridSheetBuilder(root.getContext()).addItem(R.drawable.icon_wechat, getString(R.string.share_wechat), TAG_SHARE_WECHAT_FRIEND, 0).addItem(R.drawable.icon_whatsapp, "whatsapp", TAG_SHARE_WECHAT_MOMENT, 0).setAddCancelBtn(true).setSkinManager(QMUISkinManager.defaultInstance(root.getContext())).setOnSheetItemClickListener((dialog, itemView) -> {
            dialog.dismiss();
            // Each tag is the int passed to addItem above, so the cast matches what was stored.
            int tag = (int) itemView.getTag();
            switch (tag) {
                case TAG_SHARE_WECHAT_FRIEND:
                    Toast.makeText(root.getContext(), getString(R.string.share_wechat), Toast.LENGTH_SHORT).show();
                    break;
                case TAG_SHARE_WECHAT_MOMENT:
                    Toast.makeText(root.getContext(), getString(R.string.share_whatsApp), Toast.LENGTH_SHORT).show();
                    break;
            }
        }).build().show();
    }

}
