/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report, stores an
 * upload payload, then ends the process. The singleton is created lazily under double-checked
 * locking. register must run before any crash, since the handler reads the context it saves. The
 * JSON stored under "error_cache" is the entry UploadErrorUtils deletes after a successful upload.
 */
package com.privirix.passenger.exception;

import android.content.Context;
import android.os.Build;

import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //volatile保证线程访问变量时不会在本地缓存
    private static volatile CrashHandler mInstance;
    private Context context;

    private CrashHandler(){}

    public static CrashHandler getInstance(){
        if (mInstance == null){
            synchronized (CrashHandler.class){
                if (mInstance == null ){
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    //注册全局捕获异常
    public void register(Context context){
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //捕获到执行该方法的线程t和异常信息e
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String errorContent;
        StorageExceptionUnits storageExceptionUnits = new StorageExceptionUnits();
        try {
            // Also writes the crash file; the returned report text becomes errorContent.
            errorContent = storageExceptionUnits.storageErrorSD(context, true, e);
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;

            Map<String, Object> map = new HashMap<>();
            map.put("errorType", 1);
            map.put("errorContent", errorContent);
            map.put("errorAppVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            map.put("errorPhoneModel", model);
            map.put("errorPhoneVersion", "Android " + version);

            // Any exception before this line skips storing the payload, but the tip and the
            // process exit below still happen.
            ShareUtils.putString(context,"error_cache", GsonUtil.toJsonStr(map));

            // 主线程休息5秒
            TimeUnit.SECONDS.sleep(5);

        } catch (Exception e1) {
            e.printStackTrace();
        }
        DialogUtil.showErrorPopTip("UnCrashException");
        // Kills the process, then also calls System.exit with status 1.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
