/*
 * Base activity for the passenger app. In onCreate it makes the status bar translucent, registers
 * the page with AppManager, and connects the Google Play in-app update result to AppUpdateUtil.
 * getResources applies the saved language and font scale on every lookup. The back key closes the
 * page through AppManager unless a fragment handles it first, and the navigation helpers also open
 * and close pages through AppManager. Passenger info and the chat list are fetched on
 * ThreadPoolUnit's pool. A permission result either notifies RequestPermissions or opens a
 * follow-up prompt. onCreate must run first, because it sets the activity field and the update
 * launcher that the other methods use.
 */
package com.privirix.passenger.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baidu.location.LocationClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.AcceptBookingActivity;
import com.privirix.passenger.activity.AcceptRealTimeActivity;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.PayCompleteActivity;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.components.dialog.permission.DialogCameraPermission;
import com.privirix.passenger.components.dialog.permission.DialogCoarseLocationPermission;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.LanguageEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusDescEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PassengerInfo;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.domain.im.ImChatListVo;
import com.privirix.passenger.exception.UploadErrorUtils;
import com.privirix.passenger.netty.utils.NettyManage;
import com.privirix.passenger.permission.RequestPermissions;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.AppUpdateUtil;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.QMuiUnit;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/** PassengerApp的基础类，提供app中activity、fragment公共的组件 */
public class BaseActivity extends AppCompatActivity implements Application.ActivityLifecycleCallbacks {
    /**
     * Set to this in onCreate. The pool tasks in getPassenger and loadImChatList, and
     * onRequestPermissionsResult, read it, so they depend on onCreate having run.
     */
    private Activity activity;
    /**
     * Registered in onCreate, because androidx requires registerForActivityResult to be called
     * before the activity is STARTED. AppUpdateUtil starts the update flow through it, and the
     * result comes back to the lambda below.
     */
    protected ActivityResultLauncher<IntentSenderRequest> launcher;
    protected AppUpdateManager mAppUpdateManager;
    /**
     * Written on a pool thread inside getPassenger. Callers should take the value from the
     * returned Future rather than read this field, which may still be unset.
     */
    protected PassengerInfo passengerInfo;
    protected AppUpdateUtil appUpdateUtil;
    protected QMuiUnit muiUnit;

    protected int bottomHeight = 0;
    protected int mapViewHeight = 0;
    protected int iconHeight = 0;
    /**
     * Started callbacks minus stopped callbacks reported through ActivityLifecycleCallbacks. When
     * a stop takes it to zero or below, the app is logged as being in the background.
     */
    private int activityCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything else, because QMuiUnit on the next line and the later pool
        // tasks need the instance.
        activity =this;
        muiUnit = new QMuiUnit(activity);
        //设置状态栏沉浸，颜色为透明色，状态栏字体设置为黑色
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        //同意百度定位隐私政策
        LocationClient.setAgreePrivacy(true);
        //设置activity没有标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering here is what lets existActivity, removeActivity and removeAllActivity find
        // and close this page later.
        AppManager.getInstance().addActivity(this);

        //GooglePlay应用内更新
        //初始化AppUpdateManager
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        //注册监听 -> 注册监听结果
        launcher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            // RESULT_OK only records the "AppUpdate" flag in shared preferences. RESULT_CANCELED
            // takes a branch that depends on the update type. Any other code is reported as a
            // failed update.
            if (result.getResultCode() == RESULT_OK) {
                //跳转后 选择更新状态
                Log.e("Google Play App Update", "用户同意更新!");
                ShareUtils.putBoolean(getApplicationContext(), "AppUpdate", true);
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                //用户点击取消按钮，关闭应用内更新的处理，根据不同的更新类型进行不同的操作。
                appCancelUpdateResult();
                Log.e("Google Play App Update", "用户取消更新!");
            } else {
                //更新失败！
                DialogUtil.showError(getString(R.string.update_error));
            }
        });
        // Built after launcher exists, because it needs both the manager and the launcher.
        // appCancelUpdateResult reads the update type back from it.
        appUpdateUtil= new AppUpdateUtil(this,mAppUpdateManager,launcher);
    }

    /**
     * 修改app字体大小及语言
     * @return resources
     */
    @Override
    public Resources getResources()
    {
        // The font scale and language index come from shared preferences on every call. The
        // language index falls back to position 0 when nothing has been saved.
        float fontScale = ShareUtils.getFloat(this, "font_size");
        int position = ShareUtils.getInteger(this, "languagePosition", 0);
        if (!ObjectUtils.isNotEmpty(fontScale)) {
            fontScale = SysConstants.DEFAULT_SIZE;
        }

        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // The saved position is mapped through LanguageEnum, so a stored 0 selects whichever
        // language that enum lists at value 0.
        config.setLocale(LanguageEnum.fromValue(position).getName());
        if (config.fontScale != fontScale) {
            config.fontScale = fontScale;
        }
        // The configuration is pushed into the shared Resources each time, so getString and every
        // layout inflated afterwards see the saved locale and font scale.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 禁用app自带的后退功能
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is not passed to super, which keeps Activity's default key-up handling from
        // finishing the page. Back is handled entirely in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is acted on only when no fragment consumed it. If MainActivity is not in the
        // AppManager list, it is opened and this page closed; otherwise only this page closes,
        // exposing the one below. Returning true stops the default behaviour.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && !FragmentBackHandler.handlerBackPress(this)){
            if (!existActivity(MainActivity.class)) {
                skipPage(MainActivity.class, true);
            } else {
                AppManager.getInstance().removeActivity(this);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 异步方式获取乘客信息
     */
    protected Future<PassengerInfo> getPassenger(){
        // The blocking HTTP call runs on the cached pool, so Future.get blocks until the request
        // finishes. The path is built from the saved area code and phone; area "86" and phone
        // "12345" give "/passengerClient/common/getPhone/86/12345".
        return ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            String phoneArea = ShareUtils.getString(activity, SysConstants.AREA_CODE);
            String phoneNumber = ShareUtils.getString(activity, SysConstants.USER_PHONE);
            String result = ApiUtils.getSync(activity, "/passengerClient/common/getPhone" +
                    "/" + phoneArea + "/" + phoneNumber, ApiUtils.setTokenHeader(activity));
            JsonResult jsonResult= JsonResult.getInstance(result);
            if(jsonResult.isSuccess()){
                // On success the parsed bean is stored in the field and the raw JSON is cached
                // under "PASSENGER_INFO". An unsuccessful result makes the Future yield null, and
                // the field and cache are left as they were.
                passengerInfo = GsonUtil.jsonToBean(jsonResult.getDataJson(), PassengerInfo.class);
                ShareUtils.putString(activity,"PASSENGER_INFO",jsonResult.getDataJson());
                return passengerInfo;
            }
            return null;
        });
    }

    /**
     * 加载聊天列表信息
     */
    protected void loadImChatList(Consumer<Map<Long,ImChatListVo>> consumer){
        // The cached map is handed back at once on the calling thread; only the request path
        // is asynchronous, and its wait lasts until the answer is in.
        if(Hawk.contains("CHAT_IM_KEY")){
            // A cached map under CHAT_IM_KEY wins outright. The network branch below passes its
            // result only to the consumer and does not write it to this key.
            consumer.accept(Hawk.get("CHAT_IM_KEY"));
        }else{
            DialogUtil.showWait(getString(R.string.load_data));
            ThreadPoolUnit.getCachedThreadPool().execute(() -> {

                Map<String,Object> params = new HashMap<>();
                params.put("chatSourceUserType", UserTypeEnum.PASSENGER.getValue());
                // The query window runs from 90 days before now up to now, both formatted by
                // DateUtil as date-time strings.
                params.put("createStartTime", DateUtil.formatDateTime(DateUtil.offsetDay(new Date(),-90)));
                params.put("createEndTime",DateUtil.formatDateTime(new Date()));

                String result = ApiUtils.postSync(activity,"/im/chat/getChatList",
                        params,ApiUtils.setTokenHeader(activity),true);
                // The wait dialog is closed before the result is inspected, so it closes on both
                // success and failure.
                DialogUtil.closeWait();

                JsonResult jsonResult= JsonResult.getInstance(result);
                if(jsonResult.isSuccess()){
                    // A LinkedHashMap keeps the server's order keyed by chatId. If a chatId
                    // repeats, the later entry replaces the value but keeps the earlier position.
                    Map<Long, ImChatListVo> temp = new LinkedHashMap<>();
                    GsonUtil.jsonStrToBeanList(jsonResult.getDataJson(),ImChatListVo.class).forEach(it -> temp.put(it.getChatId(), it));
                    // The consumer runs on the pool thread here, unlike the cache path, so any
                    // view updates inside it must be posted to the UI thread.
                    consumer.accept(temp);
                }else{
                    // A failed request still calls the consumer, with an empty map, so callers get
                    // exactly one callback either way.
                    consumer.accept(new HashMap<>());
                }
            });
        }

    }

    //用户取消更新后根据更新类型处理
    private void appCancelUpdateResult(){
        // A flexible update that is cancelled only shows a tip. A cancelled immediate update
        // closes every activity tracked by AppManager. Any other type does nothing.
        int updateType = appUpdateUtil.getUpdateType();
        if(ObjectUtil.isNotEmpty(updateType)){
            if(updateType == AppUpdateType.FLEXIBLE){
                //可选更新：提示取消更新
                DialogUtil.showWarnPopTip("取消更新");
            }else if(updateType == AppUpdateType.IMMEDIATE){
                //强制更新：关闭所有页面
                AppManager.getInstance().removeAllActivity();
            }
        }
    }

    /**
     * 点击toolbar回退按钮返回上一页
     * @param id toolbar控件id
     */
    protected void toolbarReturn(int id) {
        // The id must belong to a Toolbar in the current layout, so this is called after
        // setContentView.
        Toolbar toolBar = super.findViewById(id);
        toolBar.setNavigationOnClickListener(v -> finishThis());
    }

    /** 获取apk版本号 */
    protected String getApkVersion() {
        // Returns the manifest versionName of this package, or an empty string if the package
        // lookup fails. uploadErrorRecord attaches this value to uploaded error reports.
        try {
            PackageInfo packageInfo = super.getPackageManager().getPackageInfo(super.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回主页
     * @param view 事件id
     */
    protected void returnMainPage(View view) {
        // Same rule as the back key: go to MainActivity when it is not in the stack, otherwise
        // just close this page.
        view.setOnClickListener((v) -> {
            if (!existActivity(MainActivity.class)) {
                skipPage(MainActivity.class, true);
            } else {
                AppManager.getInstance().removeActivity(this);
            }
        });
    }

    public void jumpPage(Order order){
        Intent intent = new Intent();
        Class target;
        // 根据订单状态描述跳转对应的界面
        switch (OrderStatusDescEnum.fromValue(order.getStatus())) {
            case AWAIT:
                target = WaitActivity.class;
                intent.putExtra("positionData", PositionData.OrderToPositionData(order));
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                break;
            case LAUNCH_FUND:
                NettyManage.openOrderStatusNetty(this, order.getOrderCode());
                target = PayCompleteActivity.class;
                intent.putExtra("orderId", order.getOrderId());
                break;
            default:
                // equals is called on the order type, so the order type must be non-null for any
                // status other than AWAIT and LAUNCH_FUND.
                target = order.getOrderType().equals(OrderTypeEnum.RESERVATION.getValue()) ? AcceptBookingActivity.class : AcceptRealTimeActivity.class;
                intent.putExtra("order", GsonUtil.toJsonStr(order));
                break;
        }
        // The current page always closes after the jump.
        skipPageWithParams(target, intent, true);
    }

    /** 上传缓存中崩溃日志 */
    protected void uploadErrorRecord() {
        // The crash record is cached as JSON under "error_cache". Blank text or an empty map
        // uploads nothing; otherwise the app version is added before the upload.
        String errorJson = ShareUtils.getString(this,"error_cache");
        if (StringUtils.isNotBlank(errorJson)) {
            Map errorRecord = GsonUtil.jsonToBean(errorJson, Map.class);
            if (CollUtil.isNotEmpty(errorRecord)) {
                errorRecord.put("errorAppVersion", getApkVersion());
                UploadErrorUtils.upload(this, errorRecord);
            }
        }
    }

    /**
     * 点击跳转新的页面，下一页不能跳回上一页
     * @param view 事件id
     * @param target 跳转页面
     * @param closePage 是否关闭自己
     */
    protected void clickEventSkipPage(View view, Class<?> target, Boolean closePage) {
        // The listener is attached now and runs on each click. Closing goes through AppManager so
        // the page also leaves its list.
        view.setOnClickListener(v -> {
            startActivity(new Intent(this, target));
            if (closePage) {
                AppManager.getInstance().removeActivity(this);
            }
        });
    }

    /**
     * 跳转新的页面，下一页不能跳回上一页
     */
    protected void skipPage(Class<?> target, Boolean closePage) {
        startActivity(new Intent(this, target));
        if (closePage) {
            AppManager.getInstance().removeActivity(this);
        }
    }

    protected void skipPageWithParams(Class<?> target, Intent intent, Boolean closePage) {
        // setClass replaces any component already set on the intent, so only the extras and flags
        // the caller put in are kept.
        intent.setClass(this, target);
        startActivity(intent);
        if (closePage) {
            AppManager.getInstance().removeActivity(this);
        }
    }

    /** 判断栈中是否存在该activity */
    protected boolean existActivity(Class<?> target) {
        return AppManager.getInstance().existActivity(target);
    }

    /**
     * 当前页返回上一页
     */
    protected void finishThis() {
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * 栈中存在该页面则移除该页面，并关闭当前页
     */
    protected void finishThis(Class<?> target) {
        // Every instance of target is closed first, then this page.
        if (existActivity(target)) {
            AppManager.getInstance().removeActivity(target);
        }
        AppManager.getInstance().removeActivity(this);
    }

    /** 移除存在的页面 */
    protected void removeActivity(Class<?> target) {
        if (existActivity(target)) {
            AppManager.getInstance().removeActivity(target);
        }
    }

    /** 移除当前页面之外的其他页面 */
    protected void removeOtherActivity() {
        AppManager.getInstance().removeOtherActivity(this);
    }

    /** 移除指定页面之外的其他页面 */
    protected void removeOtherActivity(Class<?> target) {
        AppManager.getInstance().removeOtherActivity(target);
    }

    /** 跳转新页面，移除其余所有页面 */
    public void removeAllActivity(Class<?> target) {
        // The new page is started before the list is cleared. Its onCreate, where it registers
        // itself, runs later, so it is not among the pages removed here.
        startActivity(new Intent(this, target));
        AppManager.getInstance().removeAllActivity();
    }

    /** 移除列表所有页面 */
    protected void finishAllActivity() {
        AppManager.getInstance().removeAllActivity();
    }

    /**
     * Activity 内部添加fragment
     * @param fragment 添加的fragment
     * @param container 范围id
     */
    public void replaceFragment(Fragment fragment, Integer container) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Despite the name, this adds on top of whatever is in the container, so the earlier
        // fragment stays beneath it. The back-stack entry lets a pop remove the added one.
        fragmentTransaction.add(container, fragment);
        fragmentTransaction.addToBackStack(null);
        // commit is asynchronous, and calling it after the state has been saved throws
        // IllegalStateException.
        fragmentTransaction.commit();
    }

    /**
     * Activity 内部替换fragment
     * @param fragment 替入换fragment
     * @param container 范围id
     */
    public void replaceFragment(Fragment fragment, Integer container, boolean isStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace removes the current fragment in the container. Without isStack, back cannot
        // bring it back.
        fragmentTransaction.replace(container, fragment);
        if (isStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * 通过tag移除fragment
     * @param tag fragment标识
     * @return 是否移除
     */
    protected boolean findFragmentByTag(String tag) {
        // Despite its name, this removes the fragment when it is found. The result tells whether
        // anything was removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 简化toast
     * @param msg toast内容
     */
    protected void sendMsg(String msg) {
        // Must run on the main thread; sendMessage below is the variant for worker threads.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 子线程中的toast
     * @param msg toast内容
     */
    protected void sendMessage(String msg) {
        // Posts the toast to the UI thread, so pool tasks such as those in getPassenger can use
        // it.
        runOnUiThread(() -> {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 检查相机权限或存储权限是否未开启
     * @param deniedPermissions 获取到的拒绝的权限集合
     * @return 是否拒绝并完成弹窗提示
     */
    protected boolean notCameraPermission(List<String> deniedPermissions) {
        // 检测是否禁用了拍照权限或存储权限，并进行提示
        List<String> deniedCameraPermission = deniedPermissions
                .stream()
                .filter(it -> it.equals(android.Manifest.permission.CAMERA) || it.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .collect(Collectors.toList());
        // True means neither CAMERA nor WRITE_EXTERNAL_STORAGE is in the denied list. False means
        // at least one is, and a dialog on the top activity offers this app's settings page.
        if (deniedCameraPermission.size() > 0) {
            new QMUIDialog.MessageDialogBuilder(AppManager.getInstance().getTopActivity())
                    .setTitle("提示")
                    .setMessage("拍照权限或存储权限未开启,请前往应用设置开启权限 !")
                    .addAction("前往",(dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .addAction("不再提示", (dialog, index) -> dialog.dismiss())
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查定位权限是否未开启
     * @param deniedPermissions 获取到的拒绝的权限集合
     * @return 是否拒绝并完成弹窗提示
     */
    protected boolean notLocationPermission(List<String> deniedPermissions) {
        // 检测是否禁用了定位权限，并进行提示
        List<String> deniedLocationPermission = deniedPermissions
                .stream()
                .filter(it -> it.equals(android.Manifest.permission.ACCESS_FINE_LOCATION))
                .collect(Collectors.toList());
        // Only ACCESS_FINE_LOCATION is counted, so a denied coarse-location permission on its own
        // returns true and shows nothing.
        if (deniedLocationPermission.size() > 0) {
            new QMUIDialog.MessageDialogBuilder(AppManager.getInstance().getTopActivity())
                    .setTitle("提示")
                    .setMessage("定位权限未开启,请前往应用设置开启权限 !")
                    .addAction("前往",(dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .addAction("不再提示", (dialog, index) -> dialog.dismiss())
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置传递消息
     * @param type 消息类型
     * @param message 消息
     */
    protected Message setMessage(int type, Object message) {
        // what carries the type and obj the payload. For example, setMessage(200,
        // "android.permission.CAMERA") is the "granted" message sent in
        // onRequestPermissionsResult.
        Message msg = new Message();
        msg.what = type;
        msg.obj = message;

        return msg;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (--activityCount <= 0) {
            Log.d("Tot", "app处于后台");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are examined; any further entries in the arrays
        // are ignored. An empty result, which can happen when the request is interrupted, does
        // nothing.
        if (grantResults.length > 0) {
            Log.d("RequestPermissions","当前权限:" + permissions[0]);

            RequestPermissions requestPermissions = new RequestPermissions(activity);

            //判断某个权限是否被拒绝(-1:拒绝; 0:允许)
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                //200: 权限已授予
                Message message = setMessage(200, permissions[0]);
                // A granted permission is sent to RequestPermissions' shared handler with code 200
                // and the permission name.
                RequestPermissions.permissionsHandler.sendMessage(message);
            }

            // A denied permission leads to its own follow-up. For example, permissions
            // ["android.permission.CAMERA"] with results [-1] open DialogCameraPermission and send
            // no 200 message. The notification and media-audio branches act only on API 33+, and
            // read-storage only on API 29+.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.POST_NOTIFICATIONS")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions.isPostNotifications();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                requestPermissions.isWriteExternalStorage();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.CAMERA")) {
                new DialogCameraPermission(this).open();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.CALL_PHONE")) {
                requestPermissions.isCallPhone();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                new DialogCoarseLocationPermission(this).open();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.READ_MEDIA_AUDIO")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions.isReadMediaImagesAudio();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermissions.isReadExternalStorage();
                }
            }
        }
    }
    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
