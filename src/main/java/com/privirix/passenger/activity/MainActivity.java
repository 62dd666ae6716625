/*
 * The passenger home screen: a Baidu map with a bottom drawer fragment and buttons for the
 * personal and safety centers. On create it restores the stored passenger JSON, starts the update
 * check and error-log upload, logs in to the call kit, and opens the netty IM connection. The
 * drawer's ready callback sizes the map and drawer, then fetches current orders in the background
 * and passes them to the callback set through setMainBottomCallBack. Other screens drive it with
 * sticky EventBus MainEventMsg events that are dispatched by method name, and the map view's pause
 * and resume are forwarded from the activity lifecycle.
 */
package com.privirix.passenger.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.map.MapManager;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.base.FragmentBackHandler;
import com.privirix.passenger.components.bottom.main.MainBottom;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.constant.im.Constants;
import com.privirix.passenger.constant.im.ImNettyTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.eventbus.MainEventMsg;
import com.privirix.passenger.netty.client.NettyClient;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.service.IMainBottomCallBack;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.FileUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.TUICallKitUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

	/**
	 * 地图控件
	 */
	private MapView mMapView;
	private BaiduMap baiduMap;
	private MapManager mapManager;
	private MainBottom mainBottom;
	/** 乘客信息 */
	private PassengerInfo passenger;
	/**
	 * Extra drawer height for the existing-order and booking-time layouts, added into bottomHeight
	 * by initHeight; 0 means that layout adds nothing.
	 */
	private int subscribeTimeLayoutHeight = 0, existOrderLayoutHeight = 0;
	private ImageButton personalCenter;
	private PositionData mPositionData;
	/**
	 * Must be set before existOrder posts its result or a changeOrderStatus event arrives, because
	 * both call it directly.
	 */
	private IMainBottomCallBack mainBottomCallBack;
	/** 存在的订单 */
	List<Order> orderList;
	/**退出时间*/
	private Long mExitTime=0L;
	/** netty */
	private final NettyClient nettyClient = NettyClient.getInstance();

	public MapManager getMapManager() {
		return mapManager;
	}

	public void setMainBottomCallBack(IMainBottomCallBack mainBottomCallBack) {
		this.mainBottomCallBack = mainBottomCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//订阅事件总线
		EventBus.getDefault().register(this);
		String passengerInfo = ShareUtils.getString(this, SysConstants.PASSENGER_DATA);
		passenger = GsonUtil.jsonToBean(passengerInfo, PassengerInfo.class);

		appUpdateUtil.getUsableAppUpdate(false,true, super.getApkVersion());
		//日志上传
		super.uploadErrorRecord();

		// Defaults to real-time and must be set before loadBottomFragment, which serializes
		// mPositionData into the fragment's arguments.
		mPositionData = new PositionData();
		mPositionData.setOrderType(OrderTypeEnum.REAL_TIME.getValue());
		initMapView();
		personalCenter();
		securityCenter();
		//加载fragment
		loadBottomFragment();
		//初始化rtc
		initRtc(passenger.getRtcUserId(), passenger.getPassengerName());
		//连接netty
		openNettyChat();
	}

	/**
	 * 初始化登录rtc账号
	 * @param userId
	 * @param userName
	 */
	private void initRtc(Long userId, String userName) {
		// Kept in a static SysConstants field so other code reaches the same logged-in call kit;
		// String.valueOf turns a null id into "null".
		SysConstants.TRTC_CALL_KIT_UTILS = new TUICallKitUtils(this);
		SysConstants.TRTC_CALL_KIT_UTILS.login(this,String.valueOf(userId),userName);
	}

	/**
	 * 初始化地图
	 */
	private void initMapView() {
		// 获取地图控件引用
		mMapView = findViewById(R.id.main_mapview);
		// 获取 baiduMap 实例
		baiduMap = mMapView.getMap();
		//管理类地图
		mapManager = new MapManager(this, baiduMap, mMapView);
		mapManager.initMapView();
		//底部抽屉、地图、搜索位置等
		mapManager.statusChangeListener();
		mapManager.onClickListener(findViewById(R.id.im_location_btn));
	}

	/**
	 * 查询正在使用的订单
	 */
	private void existOrder(){
		// getSync blocks, so it runs on the cached pool and only the view work is posted back with
		// runOnUiThread.
		ThreadPoolUnit.getCachedThreadPool().execute(() -> {
			String result=ApiUtils.getSync(this, "/passengerClient/order/client/currentExistOrder",
					ApiUtils.setTokenHeader(this),true);
			JsonResult jsonResult =JsonResult.getInstance(result);
			// On failure or blank data, orderList keeps its earlier value (null at first), and
			// skipLaunchOrderPage serializes whatever is there.
			if (jsonResult.isSuccess() && StrUtil.isNotBlank(jsonResult.getDataJson())){
				orderList = GsonUtil.jsonStrToBeanList(jsonResult.getDataJson(),Order.class);
				runOnUiThread(()->{
					// The drawer returns the list it accepted; only a non-empty result measures
					// the existOrder view and re-lays out the drawer, otherwise
					// existOrderLayoutHeight is left unchanged.
					if (CollUtil.isNotEmpty(mainBottomCallBack.existOrderListData(orderList))) {
						existOrderLayoutHeight=CommonUtils.getViewHeight(MainActivity.this, R.id.existOrder);
						initHeight();
					}
				});
			}
		});
	}
	/**
	 * 个人中心
	 */
	private void personalCenter() {
		personalCenter =this.findViewById(R.id.personal_center);
		personalCenter.setOnClickListener(view -> {
			startActivity(new Intent(this, UserCenter.class));
		});
		//异步拉取用户头像
		ThreadPoolUnit.getCachedThreadPool().submit(() -> {

			String personInfo = ShareUtils.getString(MainActivity.this, SysConstants.PASSENGER_DATA);
			PassengerInfo passengerInfo = GsonUtil.jsonToBean(personInfo, PassengerInfo.class);
			Bitmap nativePhoto = FileUtil.userProfilePhoto(MainActivity.this, passengerInfo.getAvatar());
			runOnUiThread(()->{
				personalCenter.setImageBitmap(nativePhoto);
			});
		});
	}
	/**
	 * 安全中心
	 */
	private void securityCenter(){
		ImageButton security=this.findViewById(R.id.security_btn);
		// One SafeCenter instance is created here and reused for every click.
		SafeCenter safeCenter=new SafeCenter();
		security.setOnClickListener(view -> {
			replaceFragment(safeCenter, R.id.layout_frame);
		});
	}

	/**
	 * 底部管理者
	 */
	private void loadBottomFragment() {
		//底部抽屉筐
		mainBottom = new MainBottom((value) -> {
			//初次加载获取底部抽屉高度，从而计算地图高度和抽屉位置
			initHeight();
			// Runs after initHeight, so the order query starts only once the drawer has reported
			// it is ready; the callback's value is ignored.
			existOrder();
		});
		//组建fragment传参
		Bundle bundle = new Bundle();
		// Passed as a JSON string under "positionData" for the fragment to parse.
		bundle.putString("positionData", GsonUtil.toJsonStr(mPositionData));
		mainBottom.setArguments(bundle);
		// 开始一个新的Fragment事务
		super.replaceFragment(mainBottom, R.id.main_bottom_fragment, false);
	}

	/**
	 * 初始化和更改view高度
	 */
	private void initHeight() {
		//获取底部抽屉高度，从而计算地图高度和抽屉位置
		int personalHeight= CommonUtils.getViewHeight(this, R.id.imageView) / 3;
		// Example: trip layout 300, imageView 150 (personalHeight 50), no extra layouts gives
		// bottomHeight 300+50+20 = 370; on a 2000 screen mapViewHeight = 2000-370+150+50+20 = 1850
		// and iconHeight = 370-50 = 320.
		bottomHeight = mainBottom.getTripLayoutHeight() + personalHeight + 20 + existOrderLayoutHeight + subscribeTimeLayoutHeight;
		mapViewHeight=CommonUtils.getScreenHeight(this) - bottomHeight + CommonUtils.getViewHeight(this, R.id.imageView) +
				(CommonUtils.getViewHeight(this, R.id.imageView) / 3) + 20;
		iconHeight = bottomHeight - personalHeight;
		setHeight();
	}
	/**
	 *  设置抽屉高度、地图高度
	 */
	private void setHeight(){
		// Applies the three derived heights; called again whenever an extra layout appears or
		// disappears.
		mapManager.overrideBottomSheet(R.id.ll_content_bottom_sheet, findViewById(R.id.personal),bottomHeight,mapViewHeight);
		mapManager.setIcon(R.id.security_relativeLayout,30, 0, 0,iconHeight);
		mapManager.setIcon(R.id.location_icon_btn,0, 0, 30,iconHeight);
	}

	/**
	 * EventBus，专门用于监听其它子页面的改变
	 *
	 * @param msg
	 */
	@Subscribe(threadMode = ThreadMode.MainThread, sticky = true)
	public void listenerEventbus(MainEventMsg msg) {
		// Sticky delivery means an event posted before register still reaches this method; names
		// not listed fall to default and are ignored.
		switch (msg.getMethodName()) {
			case "changeOrderStatus":
				// The payload's toString must be numeric, or parseInt throws
				// NumberFormatException.
				changeOrderStatus(Integer.parseInt(msg.getObj().toString()));
				break;
			case "changePositionData":
				changePositionData((PositionData) msg.getObj());
				break;
			case "skipLaunchOrderPage":
				skipLaunchOrderPage();
				break;
			case "changeMapStatus":
				changeMapStatus((LatLng)msg.getObj());
				break;
			case "settingSubscribeTime":
				// Adds a twentieth of the booking-time layout's height to the drawer, which
				// closeSubscribeTime resets to 0.
				subscribeTimeLayoutHeight= CommonUtils.getViewHeight(MainActivity.this, R.id.booking_time_layout) / 20;
				initHeight();
				break;
			case "closeSubscribeTime":
				subscribeTimeLayoutHeight = 0;
				initHeight();
				break;
			case "jumpPage":
				jumpPage((Order) msg.getObj());
				break;
			default:
				break;
		}
	}

	/**
	 * 提供其他地方中对地图状态进行更改
	 * @param latLng
	 */
	public void changeMapStatus(LatLng latLng){
		// 设置地图中心点
		MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(latLng);
		// 使用setMapStatus完成地图状态的更新
		baiduMap.setMapStatus(mapStatus);
	}
	/**
	 * 暴露更改订单状态(依赖于当前页面启动的抽屉)
	 * @param orderStatus
	 */
	public void changeOrderStatus(Integer orderStatus) {
		// The status is forwarded to the drawer only when existActivity reports MainActivity as
		// present.
		if (super.existActivity(MainActivity.class)) {
			//依赖于当前mainActivity抽屉的使用
			mainBottomCallBack.existSingleOrder(orderStatus);
		}
	}

	/**
	 * 暴露更改起点终点数据
	 *
	 * @param positionData
	 */
	public void changePositionData(PositionData positionData) {
		// Replaces the reference only; the new data is used on the next skipLaunchOrderPage.
		this.mPositionData = positionData;
	}

	/**
	 * 跳转页面
	 */
	public void skipLaunchOrderPage() {
		Intent intent = new Intent();
		// Position data is sent as an extra object, while the order list is sent as a JSON string.
		intent.putExtra("positionData", mPositionData);
		intent.putExtra("orderList",GsonUtil.toJsonStr(orderList));
		skipPageWithParams(LaunchOrderActivity.class, intent,false);
	}

	/**
	 * 初始化连接聊天室
	 */
	private void openNettyChat(){
		String userPhone=ShareUtils.getString(this, SysConstants.USER_PHONE);
		// With no stored phone, no connection is made and the chat-listener flag is left
		// untouched.
		if (StringUtils.isNotBlank(userPhone)){
			//连接长链接开始聊天
			String nettyImId="passenger:" + ImNettyTypeEnum.UNIDIRECTIONAL.getValue() + ":" + userPhone;
			// The same id, of the form "passenger:<type value>:<phone>", is passed for both id
			// arguments.
			nettyClient.startNetty(this, ApiConstants.NETTY_IM_PORT, nettyImId, nettyImId, NettyMessageTypeEnum.IM_CHAT);
			//打开聊天信息监听器
			Constants.IS_OPEN_CHAT_LISTENER=true;
		}
	}
	/**
	 * 重写返回方法
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Fragments get the back press first; the exit logic runs only if none of them handles
			// it.
			if (!FragmentBackHandler.handlerBackPress(MainActivity.this)) {
				// Example: with mExitTime 0, a press at 10000 shows the tip and stores 10000; a
				// press at 11500 (gap 1500) removes all activities, while one at 12500 shows the
				// tip again.
				if (System.currentTimeMillis() - mExitTime > 2000) {
					DialogUtil.showWarnPopTip("再按一次退出程序");
					mExitTime = System.currentTimeMillis();
				}else{
					//删除所有界面
					AppManager.getInstance().removeAllActivity();
				}
			}
			// The back key is always consumed here, so the default finish never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		ImageCacheUtil instance = ImageCacheUtil.getInstance();
		// If the image cache holds the portrait key, that bitmap replaces whatever the background
		// avatar load set.
		if (instance.isKey("head:portrait:cache:key")){
			Bitmap cache = instance.getCache("head:portrait:cache:key");
			personalCenter.setImageBitmap(cache);
		}
		if (Objects.nonNull(mMapView)){
			//在activity执行onResume时必须调用mMapView. onResume ()
			mMapView.onResume();
		}
		appUpdateUtil.resume();
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// Any exception thrown while restoring state is caught and dropped, so the activity
			// carries on with its fresh state.
			super.onRestoreInstanceState(savedInstanceState);
		}catch (Exception e){

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		if (Objects.nonNull(mMapView)){
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before teardown to match the register call in onCreate.
		EventBus.getDefault().unregister(this);
		//销毁管理类
		mapManager.onDestroy();
		appUpdateUtil.destroy();
		super.onDestroy();
	}
}
