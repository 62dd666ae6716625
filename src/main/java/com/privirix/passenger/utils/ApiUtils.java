/*
 * Wraps OkHttp requests to the backend whose base address is ApiConstants.LOCATION. getSync and
 * postSync block the calling thread, parse the body into JsonResult and pass it to interceptor,
 * which reacts to auth and server error codes. They return the raw body, or null after showing a
 * network-error tip. getAsync and postUpload only build and return a Call that has not yet run.
 * Every request path first calls init, which stores a new client in the shared static field.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.hutool.core.collection.CollUtil;

import com.google.gson.Gson;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.enums.AppTypeEnum;
import com.privirix.passenger.domain.FileBo;
import com.privirix.passenger.domain.JsonResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class ApiUtils {
    private static OkHttpClient client;
    
    /**
     * The static client is only assigned here, so each request method calls this before newCall;
     * every call replaces the previous client.
     */
    public static void init() {
        client = new OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(5, TimeUnit.SECONDS)
                //设置读取超时时间
                .readTimeout(15, TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(15, TimeUnit.SECONDS).build();
    }

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_DATA_TYPE = MediaType.parse("multipart/form-data; charset=utf-8");
    
    /**
     * Copies every caller header and then appends AppType, so a null map still yields that one
     * header. A null value in the map makes requireNonNull throw NullPointerException.
     */
    private static Headers setHeaders(Map<String, String> headerMap) {
        Headers.Builder builder = new Headers.Builder();
        if (headerMap != null) {
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                builder.add(key, Objects.requireNonNull(headerMap.get(key)));
            }
        } else {
            headerMap = new HashMap<>();
        }
        builder.add("AppType", AppTypeEnum.PASSENGER.getValue());
       return builder.build();
    }

    public static String getSync(Activity activity, String restAddress) {
        return  getSync(activity, restAddress, new HashMap<>(), false);
    }
    public static String getSync(Activity activity, String restAddress, Map<String, String> headerMap) {
        return  getSync(activity, restAddress, headerMap, false);
    }

    /**
     * isInquiry is passed on to interceptor, where true keeps a 500 result from showing the
     * system-error tip.
     */
    public static String getSync(Activity activity, String restAddress, Map<String, String> headerMap, boolean isInquiry)  {
        try {
            Log.d("接口请求地址：",ApiConstants.LOCATION + restAddress);
            init();
            Request request = new Request.Builder()
                    .headers(setHeaders(headerMap))
                    .get()
                    .url(ApiConstants.LOCATION + restAddress)
                    .build();
            
            Response response = client.newCall(request).execute();
            // A non-2xx status closes the response and throws into the catch below, so the caller
            // gets null and the user sees a network-error tip.
            if (!response.isSuccessful()) {
                response.close();
                throw new Exception("Unexpected code " + response);
            }

            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                Log.d("接口请求头：",headers.name(i) + ": " + headers.value(i));
            }
            String body = Objects.requireNonNull(response.body()).string();
            
            // The body is parsed only so interceptor can read its code; callers get back the
            // unparsed string.
            JsonResult jsonResult = new Gson().fromJson(body, JsonResult.class);

            interceptor(activity, restAddress, jsonResult, isInquiry);
            return body;
        } catch (Exception e) {
           DialogUtil.showErrorPopTip("网络异常,请稍后尝试");
        }
        return null;
    }

    /**
     * Sets no headers, so unlike the other requests this one sends no AppType header.
     */
    public static Call getAsync(Activity activity,  String restAddress)   {
        Log.d("接口请求地址：",ApiConstants.LOCATION + restAddress);
        init();
        Request request = new Request.Builder()
                .get()
                .url(ApiConstants.LOCATION + restAddress)
                .build();
        return client.newCall(request);
    }
  
    public static Call postUpload(String restAddress, Map<String, Object> params, List<FileBo> fileBos)   {
        return postUpload(restAddress, params, fileBos, null);
    }

    public static String postSync(Activity activity, String restAddress, Map<String, Object> params , boolean isInquiry)   {
        return postSync(activity, restAddress, params, null, isInquiry);
    }

    public static String postSync(Activity activity, String restAddress, Map<String, Object> params )   {
        return postSync(activity, restAddress, params, null, false);
    }
    
    public static String postSync(Activity activity, String restAddress, Map<String, Object> params, Map<String, String> headerMap)  {
        return postSync(activity, restAddress, params, headerMap, false);
    }
    
    /**
     * Serialises params to a JSON body. Unlike getSync, this method does not check the HTTP
     * status, so an error response still goes through parsing and interceptor with whatever body
     * the server returned.
     */
    public static String postSync(Activity activity, String restAddress, Map<String, Object> params, Map<String, String> headerMap, boolean isInquiry)  {
        try {
            Log.d("接口请求地址：",ApiConstants.LOCATION + restAddress);
            
            init();
            RequestBody requestBody = RequestBody.create(JSON_TYPE , GsonUtil.toJsonStr(params));
            Request request = new Request.Builder()
                    .headers(setHeaders(headerMap))
                    .url(ApiConstants.LOCATION + restAddress)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();

            String body = Objects.requireNonNull(response.body()).string();
            JsonResult jsonResult = new Gson().fromJson(body, JsonResult.class);
            interceptor(activity, restAddress, jsonResult, isInquiry);
            return body;
        } catch (Exception e) {
           DialogUtil.showErrorPopTip("网络异常,请稍后尝试");
        }
        return null;
    }

    /**
     * Builds a multipart form. Each params entry becomes a text part through String.valueOf, so a
     * null value is sent as "null". Each FileBo becomes a part named "file" that carries its file
     * name. fileBos must not be null, and nothing here is caught, so exceptions reach the caller.
     */
    public static Call postUpload(String restAddress, Map<String, Object> params, List<FileBo> fileBos, Map<String, String> headerMap) {
        Log.d("接口请求地址：",ApiConstants.LOCATION + restAddress);
        init();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (CollUtil.isNotEmpty(params)) {
            params.forEach((k,v) -> builder.addFormDataPart(k, String.valueOf(v)));
        }
        for (FileBo fileBo : fileBos) {
            builder.addFormDataPart("file",
                    fileBo.getFileName(), RequestBody.create(FORM_DATA_TYPE, fileBo.getFile()));
        }
        Request request = new Request.Builder().headers(setHeaders(headerMap)).url(ApiConstants.LOCATION + restAddress).post(builder.build()).build();
        return client.newCall(request);
    }


    /**
     * Builds the map to pass as headerMap. For the token abc it holds Authorization: Bearer abc.
     * For a missing or blank token the map is empty, so only AppType is sent.
     */
    public static Map<String, String> setTokenHeader(Context context) {
        String token = ShareUtils.getString(context, "token");
        Map<String, String> headerMap = new HashMap<>(2);
        if (StringUtils.isNotBlank(token)) {
            headerMap.put("Authorization", "Bearer " + token);
        }
        return headerMap;
    }


    /**
     * For 401 or 403: deletes the stored token, shows the server message, opens LoginActivity and
     * finishes the current activity. For 500: shows a generic system-error tip unless isInquiry is
     * set, and logs in both cases. Any other code passes without action.
     */
    private static void interceptor(Activity activity, String restAddress, JsonResult jsonResult, boolean isInquiry) {
        if (jsonResult.getCode() == 401 || jsonResult.getCode() == 403) {
            Log.e("", "接口:"+restAddress);
            Log.e("", "接口无法访问:" + "鉴权异常");
            ShareUtils.del(activity.getApplicationContext(), "token");
            DialogUtil.showErrorPopTip(jsonResult.getMsg());
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }
        if (jsonResult.getCode() == 500) {
            if (!isInquiry) {
                Log.e("", "接口:" + restAddress);
                Log.e("", "接口无法访问:"+jsonResult.getMsg());
                DialogUtil.showErrorPopTip("系统异常");
            }

        }
        if (jsonResult.getCode() == 500) {
            Log.e("", "接口:"+restAddress);
            Log.e("", "接口无法访问:" + jsonResult.getMsg());
        }
    }


}
