/*
 * Builds a crash report: the app version name and every static Build field as key=value lines,
 * then the throwable's stack trace followed by each cause's trace, between begin and end markers.
 * The text is written to a timestamped file in a crash folder under the app's files directory and
 * also returned. deviceInfo belongs to the instance, so one instance reused across calls keeps
 * earlier keys, with later values overwriting equal keys.
 */
package com.privirix.passenger.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.hutool.core.date.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StorageExceptionUnits {
    private final Map<String, String> deviceInfo = new HashMap<>();

    /**
     * Throws if the package lookup fails or a Build field cannot be read.
     */
    public String storageErrorSD(Context context, boolean istrue, Throwable e) throws PackageManager.NameNotFoundException, IllegalAccessException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(
                context.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            deviceInfo.put("versionName", packageInfo.versionName);
        }

        Field[] fields = Build.class.getFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                // Build's fields are static and read with a null instance; an instance field
                // (one that a test runtime adds) is skipped.
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // Static fields are read with a null instance and stored by field name, so a field
                // named versionName would overwrite the app version.
                deviceInfo.put(field.getName(), field.get(null).toString());
            }
        }
        return saveErrorInfo(context, istrue, e);
    }

    private String saveErrorInfo(Context context, boolean istrue, Throwable ex) {

        StringBuilder sb = new StringBuilder();

        // Iterates a HashMap, so key lines come out in no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }
        sb.append("\n-----Crash Log Begin-----\n");

        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        // Appends each cause's own full trace, following getCause until it returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        String result = info.toString();

        sb.append(result);
        sb.append("\n-----Crash Log End-----");

        String time = DateUtil.format(new Date(), "yyyy-MM-dd-HH-mm-ss");
        // The name has one-second resolution, so a second report in the same second overwrites the
        // first file.
        String fileName = "crash-" + time + ".log";

        saveErrorFile(context, sb.toString(), fileName);

        return sb.toString();
    }

    /**
     * 将异常信息保存到应用目录下的crash文件夹。
     *
     * @param content
     */
    private void saveErrorFile(Context context, String content, String fileName) {
        // Writes nothing unless external storage reports MEDIA_MOUNTED, although the file goes
        // under the internal files directory.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        String path = context.getFilesDir() + File.separator + "crash";
        Log.e("StorageExceptionUnits", "异常文件报错路径:" + path);

        File dir = new File(path);
        if (!dir.exists()) {
            // Creates the crash folder and any missing parent folders.
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path, fileName));
            // Encodes with the platform default charset, which is UTF-8 on Android.
            fos.write(content.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream even when the write failed; a failing close is only printed.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
