/*
 * Holds one shared Gson instance that every static method uses, so a change to its setup affects
 * all JSON read or written here. It disables HTML escaping, maps untyped numbers to Long or
 * Double, fixes the date pattern, adds a custom Date deserializer and a Bitmap adapter.
 * getJsonData reads an asset file as UTF-8 text and returns an empty string on I/O errors.
 */
package com.privirix.passenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.privirix.passenger.ializer.DateDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import cn.hutool.core.io.IoUtil;

/**
 * JSON转换工具类(Gson)：日期统一为 yyyy-MM-dd HH:mm:ss，Map中的整数保持为Long，图片(Bitmap)以Base64编码的PNG保存
 */
public class GsonUtil {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeHierarchyAdapter(Bitmap.class, new BitmapAdapter().nullSafe())
            .create();

    /**
     * Bitmap与Base64字符串互转，使带图片的对象经过JSON后图片仍在
     */
    private static class BitmapAdapter extends TypeAdapter<Bitmap> {
        @Override
        public void write(JsonWriter out, Bitmap bitmap) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value, so encoding does not degrade the
            // image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            out.value(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        }

        @Override
        public Bitmap read(JsonReader in) throws IOException {
            // Expects standard Base64 as write produces it. decodeByteArray returns null for bytes
            // that are not an image.
            byte[] bytes = Base64.getDecoder().decode(in.nextString());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /**
     * JSON字符串转对象
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * JSON数组字符串转对象列表
     */
    public static <T> List<T> jsonStrToBeanList(String json, Class<T> clazz) {
        // getParameterized builds List<clazz> at runtime. Without it, the elements would not be
        // bound to clazz.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * 对象转JSON字符串
     */
    public static String toJsonStr(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * 读取assets下的JSON文件
     * @param context 上下文
     * @param fileName 文件名，如 area.json
     * @return 文件内容，读取失败时为空串
     */
    public static String getJsonData(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return IoUtil.read(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
