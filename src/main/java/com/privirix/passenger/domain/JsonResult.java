/*
 * Wraps a server reply made of code, msg and data. The factories read those keys from JSON text or
 * a parsed fastjson2 object and keep data both raw and as Gson-written JSON text. A blank or empty
 * input becomes code 500 with a fixed network-error message. isSuccess then requires a code of
 * 200.
 */
package com.privirix.passenger.domain;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONObject;
import com.google.gson.Gson;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Json体系
 */
public class JsonResult {
    /**
     * 响应_成功
     */
    public boolean isSuccess() {
        // A result whose code is null is not a success.
        return getCode() != null && getCode() == 200;
    }

    /**
     * An empty or null object gets the 500 result from isNullData. Only a non-empty body that
     * lacks a code key reaches the failing check.
     */
    public static JsonResult getInstance(JSONObject resultObj) {
        JsonResult result = JsonResult.isNullData(resultObj);
        // 状态码缺失时在此抛出空指针异常
        result.getCode().intValue();
        return result;
    }

    /**
     * 解析响应字符串，空串时返回网络异常
     */
    public static JsonResult getInstance(String dataJson) {
        JsonResult result = new JsonResult();
        if (StrUtil.isBlank(dataJson)) {
            result.setCode(500);
            result.setMsg("网络异常,请稍后尝试");
        } else {
            JSONObject resultObj = JSONObject.parseObject(dataJson);
            Gson gson = new Gson();
            // A body without a code key leaves code null, and isSuccess then returns false.
            result.setCode(resultObj.getInteger("code"));
            result.setMsg(resultObj.getString("msg"));
            result.setData(resultObj.get("data"));
            // Gson writes data back out as text so callers can read it into their own types. When
            // data is missing, the result is the text null rather than a null reference.
            result.setDataJson(gson.toJson(resultObj.get("data")));
        }
        return result;
    }

    /**
     * 由JSONObject构建结果，空数据时返回网络异常
     */
    public static JsonResult isNullData(JSONObject dataJson) {
        JsonResult result = new JsonResult();
        // ObjectUtils.isEmpty counts both null and a map with no entries as empty, so a body of {}
        // is also reported as a network error.
        if (ObjectUtils.isEmpty(dataJson)) {
            result.setCode(500);
            result.setMsg("网络异常,请稍后尝试");
        } else {
            Gson gson = new Gson();
            result.setCode(dataJson.getInteger("code"));
            result.setMsg(dataJson.getString("msg"));
            result.setData(dataJson.get("data"));
            result.setDataJson(gson.toJson(dataJson.get("data")));
        }
        return result;
    }

    /**
     * 状态码
     */
    private Integer code;

    /**
     * 返回信息
     */
    private String msg;
    /**
     * 返回数据
     */
    private Object data;

    /**
     * JSON text of data, filled by both factories alongside the raw value.
     */
    private String dataJson;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
