/*
 * Reads and writes typed values in one private SharedPreferences file named "config", shared by
 * every caller in the app. Each setter commits with apply(), so the new value is visible to
 * readers at once while the disk write happens in the background. Readers return a fixed default
 * for strings and floats and a caller-supplied default for integers and booleans when the key is
 * absent.
 */
package com.privirix.passenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {

    public static final String NAME = "config";

    /**
     * 保存一个字符串值
     */
    public static void putString(Context ctx,String key, String value) {
        // apply() returns without waiting for the disk write, unlike commit().
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key,value);
        edit.apply();
    }
    /**
     * 获取一个字符串值
     */
    public static String getString(Context ctx,String key) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null, which callers test with
        // isNotBlank.
        return sp.getString(key,"");
    }

    /**
     * 保存一个浮点数
     */
    public static void putFloat (Context ctx,String key, Float value) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key,value);
        edit.apply();
    }
    /**
     * 获取一个浮点数
     * @return float
     */
    public static Float getFloat(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        // A missing key yields 1, not 0.
        return sp.getFloat(key,1);
    }

    /**
     * 保存一个Integer数
     */
    public static void putInteger(Context ctx, String key, Integer value) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key,value);
        edit.apply();
    }
    /**
     * 获取一个Integer数
     */
    public static Integer getInteger(Context ctx, String key, Integer def) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        // def is unboxed too, so a null default fails even when the key exists.
        return sp.getInt(key,def);
    }
    /**
     * 保存一个boolean值
     */
    public static void putBoolean(Context ctx,String key, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        sp.edit().putBoolean(key,value).apply();
    }
    /**
     * 读取一个boolean值
     * @return boolean
     */
    public static boolean getBoolean(Context ctx,String key,boolean def) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        return sp.getBoolean(key,def);
    }

    /**
     * 删除一个key
     */
    public static void del(Context ctx,String key) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * 一次性清空所有配置数据（慎用）
     */
    public static void clear(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();
    }
}
