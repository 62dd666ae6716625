package com.privirix.passenger.base;

import android.app.Application;

import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.kongzue.dialogx.DialogX;
import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.privirix.passenger.exception.CrashHandler;
import com.privirix.passenger.utils.ShareUtils;

/**
 * Application subclass that sets up crash handling, UI libraries and storage once per process. The
 * map SDK is only set up here when a non-blank token is already stored.
 */
public class InitApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the other init calls so it is in place while they run.
        CrashHandler.getInstance().register(getApplicationContext());
        QMUISwipeBackActivityManager.init(this);//用于实现 QMUIFragment 的左滑返回功能
        //DialogX 初始化
        DialogX.init(getApplicationContext());
        //初始化数据存储组件
        Hawk.init(this).build();

        //判断是否登陆
       if(StrUtil.isNotBlank(ShareUtils.getString(getApplicationContext(),"token"))){
           //设置地图隐私协议
           setBaiduAgreement();
       }
    }

    /**
     * 设置百度地图隐私协议
     */
    private void setBaiduAgreement() {
        //在调用SDK任何接口前，先设置用户已同意隐私协议
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        //设置坐标类型为GCJ02坐标系
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }
}
