/*
 * Checks a fixed list of permissions when the activity is created. Those not yet granted are
 * requested in one batch with request code 0. Nothing is requested when every permission is
 * already granted or the device runs below API 23.
 */
package com.privirix.passenger.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class CheckPermissionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermission();
    }

    private void requestPermission() {
        // Nothing is requested below API 23, where permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
            ArrayList<String> mPermissionList = new ArrayList<>();
            String[] permissions = new String[]{
                    //获取网络权限
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    //允许程序访问网络
                    Manifest.permission.INTERNET,
                    //读写存储卡
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    //Android 6.0及以上系统要使用无线热点扫描功能、获取基站位置相关信息，需要定位权限,故需要动态申请定位权限
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    //获取Wi-Fi状态相关信息
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.CALL_PHONE,

            };
            // Granted permissions are filtered out, so if some are granted and some are not, only
            // the missing ones are requested.
            for (String perm : permissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(perm);
                }
            }
            if (!mPermissionList.isEmpty()) {//如果请求的权限未被授予，请求这些未被授予的权限
                //转化为数组
                String[] missingPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                // The results arrive in onRequestPermissionsResult with code 0. This class does
                // not override it, so it keeps the inherited behaviour.
                requestPermissions(missingPermissions, 0x00);
            }
        }
    }
}
