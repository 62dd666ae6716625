/*
 * Checks Android runtime permissions against a shared Activity and asks the system for any that
 * are missing, returning a PermissionsResult at once. Every check method uses the same request
 * code and reports false while the user's answer is still pending. The static handler runs on the
 * main thread and takes messages whose what is 200 and whose obj names a permission. It walks a
 * chain in which a granted permission opens the next dialog or starts the next check, chosen
 * partly by SDK level. The instance methods and the handler both read the static activity, so an
 * instance must be constructed before either is used.
 */
package com.privirix.passenger.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privirix.passenger.components.dialog.permission.DialogCallPhonePermission;
import com.privirix.passenger.components.dialog.permission.DialogCameraPermission;
import com.privirix.passenger.components.dialog.permission.DialogCoarseLocationPermission;

/**
 * 请求权限类
 */
public class RequestPermissions {

    /**
     * Every request made here shares this code, so the activity's permission callback cannot tell
     * which method asked from the code alone; it has to look at the permission names it receives.
     */
    public final static int REQUEST_PERMISSION_CODE = 1;

    /**
     * This is static, so all instances and the static handler share it; each construction replaces
     * it, and the last Activity passed in is the one used everywhere.
     */
    private static Activity activity;

    /**
     * This must run at least once before any check method or handler message, because both read
     * the static activity that only this constructor assigns.
     */
    public RequestPermissions(Activity activity) {
        RequestPermissions.activity = activity;
    }

    /**
     * 后台定位权限 Q 以上获取
     */
    public PermissionsResult isBackgroundLocation(){
        // AndroidQ 后台定位权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // 没有后台定位权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},REQUEST_PERMISSION_CODE);
            // The request only starts the system prompt and the answer arrives later through the
            // activity's permission result callback, so false means not granted when checked, not
            // that the user refused.
            return new PermissionsResult(Manifest.permission.ACCESS_BACKGROUND_LOCATION,false);
        }
        return new PermissionsResult(Manifest.permission.ACCESS_BACKGROUND_LOCATION,true);
    }

    /**
     * 获取位置信息权限
     */
    public PermissionsResult isCoarseLocation(){
        // 位置信息权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // 没有获取位置信息的权限
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_PERMISSION_CODE);
            // When location is missing, coarse and fine are both requested and the result carries
            // them in the array, leaving the single key null. The granted result below carries
            // only the coarse key in the single field, so callers read a different getter
            // depending on isGain.
            return new PermissionsResult(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},false);
        }
        return new PermissionsResult(Manifest.permission.ACCESS_COARSE_LOCATION,true);
    }

    /**
     * 网络权限
     */
    public PermissionsResult isInternet(){
        // 网络权限
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.INTERNET},REQUEST_PERMISSION_CODE);
            // INTERNET is an install-time permission, so when the manifest declares it the check
            // above passes and this request is not made.
            return new PermissionsResult(Manifest.permission.INTERNET,false);
        }
        return new PermissionsResult(Manifest.permission.INTERNET,true);
    }

    /**
     * 照相权限
     */
    public PermissionsResult isCamera(){
        // 照相权限
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CODE);
            return new PermissionsResult(Manifest.permission.CAMERA,false);
        }
        return new PermissionsResult(Manifest.permission.CAMERA,true);
    }

    /**
     * 读写文件
     */
    public PermissionsResult isWriteExternalStorage(){
        // 读写文件
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // 没有读写文件的权限
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION_CODE);
            // Both write and read storage are requested, but the result names only the write
            // permission.
            return new PermissionsResult(Manifest.permission.WRITE_EXTERNAL_STORAGE,false);
        }
        return new PermissionsResult(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
    }

    /**
     * 运行时存储相关权限获取
     */
    public PermissionsResult isReadExternalStorage() {
        // The handler calls this after location when the device is older than Q, and after
        // background location when it is older than Tiramisu.
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_PERMISSION_CODE);
            return new PermissionsResult(Manifest.permission.READ_EXTERNAL_STORAGE,false);
        }
       return new PermissionsResult(Manifest.permission.READ_EXTERNAL_STORAGE,true);
    }

    /**
     * Android 版本在 Tiramisu 及更高版本
     */
    public PermissionsResult isReadMediaImagesAudio( ) {
        // READ_MEDIA_AUDIO
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED){
            // The request is made only when audio and images are both missing. If either one is
            // granted, the method returns true under the audio key; for example, audio denied but
            // images granted gives true with no request.
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES},REQUEST_PERMISSION_CODE);
            // The pending result lists both requested names in the array, with the single key left
            // null.
            return new PermissionsResult(new String[]{Manifest.permission.READ_MEDIA_AUDIO,Manifest.permission.READ_MEDIA_IMAGES},false);
        }
        return new PermissionsResult(Manifest.permission.READ_MEDIA_AUDIO,true);
    }

    /**
     * 拨打电话权限
     */
    public PermissionsResult isCallPhone(){
        // 拨打电话权限
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE},REQUEST_PERMISSION_CODE);
            return new PermissionsResult(Manifest.permission.CALL_PHONE,false);
        }
        return new PermissionsResult(Manifest.permission.CALL_PHONE,true);
    }

    /**
     * 通知栏
     */
    public PermissionsResult isPostNotifications(){
        // 通知栏
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
            // 没有权限,申请权限
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.POST_NOTIFICATIONS},REQUEST_PERMISSION_CODE);
            // The handler acts on a notification message only when the device is at Tiramisu or
            // above.
            return new PermissionsResult(Manifest.permission.POST_NOTIFICATIONS,false);
        }
        return new PermissionsResult(Manifest.permission.POST_NOTIFICATIONS,true);
    }


    /**
     * 在主线程处理权限消息,按权限打开提示框或继续申请下一项权限
     */
    public static final Handler permissionsHandler = new Handler(Looper.getMainLooper()){
        // Messages whose what is not 200 are ignored. Because the handler is bound to the main
        // looper, messages posted from any thread are handled on the UI thread.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The new instance stores the same static activity again, so the check methods called
            // below run against whatever activity was last set.
            RequestPermissions requestPermissions = new RequestPermissions(activity);
            int signPermission = msg.what;
            if (signPermission == 200){
                // String.valueOf turns a null obj into the text "null", which matches no branch,
                // so such a message does nothing.
                String perKey = String.valueOf(msg.obj);

                // 通知栏
                if (Manifest.permission.POST_NOTIFICATIONS.equals(perKey)){
                    // This acts only when posting notifications is already granted and the device
                    // is at Tiramisu or above; otherwise the message is dropped.
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                            // Granted notifications lead on to the camera dialog.
                            DialogCameraPermission dialogCameraPermission = new DialogCameraPermission(activity);
                            dialogCameraPermission.open();
                        }else{
                            requestPermissions.isPostNotifications();
                        }
                    }
                    // Each branch returns even when its permission was not granted, so a missing
                    // step stops the chain until another message arrives.
                    return;
                }

                // 读写文件
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                            // A granted write-storage key also leads to the camera dialog.
                            DialogCameraPermission dialogCameraPermission = new DialogCameraPermission(activity);
                            dialogCameraPermission.open();
                        }else {
                            requestPermissions.isWriteExternalStorage();
                        }
                    }
                    return;
                }

                // 照相权限
                if (Manifest.permission.CAMERA.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                            // A granted camera key moves on to the call-phone dialog.
                            DialogCallPhonePermission dialogCallPhonePermission = new DialogCallPhonePermission(activity);
                            dialogCallPhonePermission.open();
                        }else {
                            DialogCameraPermission dialogCameraPermission = new DialogCameraPermission(activity);
                            dialogCameraPermission.open();
                        }
                    }
                    return;
                }

                // 拨打电话权限
                if (Manifest.permission.CALL_PHONE.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                            // A granted call-phone key moves on to the location dialog.
                            DialogCoarseLocationPermission dialogCoarseLocationPermission = new DialogCoarseLocationPermission(activity);
                            dialogCoarseLocationPermission.open();
                        }else {
                            DialogCameraPermission dialogCameraPermission = new DialogCameraPermission(activity);
                            dialogCameraPermission.open();
                        }
                    }
                    return;
                }

                // 位置信息权限
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            // The next request depends on the SDK level. For example, level 30 (Q
                            // is 29, Tiramisu 33) asks for background location, 33 or higher asks
                            // for media audio and images, and anything below 29 asks for read
                            // storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                                // 获取后台运行时位置服务权限
                                requestPermissions.isBackgroundLocation();
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                //Android版本在Tiramisu及更高版本
                                requestPermissions.isReadMediaImagesAudio();
                            }else{
                                //运行时存储相关权限说明
                                requestPermissions.isReadExternalStorage();
                            }
                        }else {
                            DialogCoarseLocationPermission dialogCoarseLocationPermission = new DialogCoarseLocationPermission(activity);
                            dialogCoarseLocationPermission.open();
                        }
                    }
                    return;
                }

                //后台定位权限
                if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            // With background location granted, Tiramisu and above continue with
                            // media access, and older levels continue with read storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                //Android版本在Tiramisu及更高版本
                                requestPermissions.isReadMediaImagesAudio();
                            }else{
                                //运行时存储相关权限说明
                                requestPermissions.isReadExternalStorage();
                            }
                        }else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                // 获取后台运行时位置服务权限
                                requestPermissions.isBackgroundLocation();
                            }
                        }
                    }
                    return;
                }

                // 音频权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_MEDIA_AUDIO.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED){
                        // 判断有背景权限
                        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            // 运行时存储相关权限说明
                            requestPermissions.isReadExternalStorage();
                        }else{
                            // 背景权限都还没有
                            requestPermissions.isReadMediaImagesAudio();
                        }
                    }
                    return;
                }

                // From Q upward a read-storage key ends handling here; below Q it matches no
                // branch and the message is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Manifest.permission.READ_EXTERNAL_STORAGE.equals(perKey)){
                    if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions.isReadExternalStorage();
                    }
                    return;
                }
            }
        }
    };
}
