/*
 * Sets up the app-wide libraries when the process starts: crash handling, swipe-back for QMUI
 * fragments, DialogX, Hawk storage and utilcode. The Baidu map SDK is set up here only when a
 * non-blank token is already saved. Otherwise setBaiduAgreement has to be called later, and it
 * must run before any map SDK use, because it records the privacy consent and then initializes the
 * SDK.
 */
package com.privirix.passenger.base;

import android.app.Application;
import android.content.Context;

import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.DialogX;
import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.privirix.passenger.exception.CrashHandler;
import com.privirix.passenger.utils.ShareUtils;

public class InitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered with the application context, so the handler holds no reference to a
        // short-lived component.
        CrashHandler.getInstance().register(getApplicationContext());
        QMUISwipeBackActivityManager.init(this);//用于实现 QMUIFragment 的左滑返回功能
        //DialogX 初始化
        DialogX.init(getApplicationContext());
        //初始化数据存储组件
        Hawk.init(this).build();
        //初始化 utilcode (前后台状态、栈顶页面)
        Utils.init(this);

        //判断是否登陆
       if(StrUtil.isNotBlank(ShareUtils.getString(getApplicationContext(),"token"))){
           //设置地图隐私协议
           setBaiduAgreement(this);
       }
    }

    /**
     * 设置百度地图隐私协议 (启动时已登录, 或短信登录、注册成功后)
     */
    public static void setBaiduAgreement(Context context) {
        //在调用SDK任何接口前，先设置用户已同意隐私协议
        SDKInitializer.setAgreePrivacy(context.getApplicationContext(), true);
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(context.getApplicationContext());
        //设置坐标类型为GCJ02坐标系
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }
}
