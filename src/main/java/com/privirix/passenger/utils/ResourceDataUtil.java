/*
 * Loads the area and city lists, caching the raw JSON in the ShareUtils preferences under the file
 * name as key. The first call reads the JSON through GsonUtil.getJsonData, stores it, and parses
 * it; later calls parse the stored copy. Both methods follow the same steps.
 */
package com.privirix.passenger.utils;

import android.content.Context;

import com.privirix.passenger.components.dialog.area.AreaEntity;
import com.privirix.passenger.components.dialog.city.CityEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 资源文件的工具类
 **/
public class ResourceDataUtil {

    /**
     * 获取数据
     */
    public static List<AreaEntity> areaList(Context context) {
        String areaStr = ShareUtils.getString(context, "area.json");
        // ShareUtils.getString returns an empty string for a missing key, so a blank value means
        // nothing is cached yet.
        if (StringUtils.isNotBlank(areaStr)) {
            return GsonUtil.jsonStrToBeanList(areaStr, AreaEntity.class);
        }
        String areaData = GsonUtil.getJsonData(context, "area.json");
        // Caches the freshly read JSON so later calls skip the read.
        ShareUtils.putString(context, "area.json", areaData);
        return GsonUtil.jsonStrToBeanList(areaData, AreaEntity.class);
    }

    public static List<CityEntity> cityList(Context context) {
        String cityStr = ShareUtils.getString(context, "city.json");
        if (StringUtils.isNotBlank(cityStr)) {
            return GsonUtil.jsonStrToBeanList(cityStr, CityEntity.class);
        }
        String cityData = GsonUtil.getJsonData(context, "city.json");
        ShareUtils.putString(context, "city.json", cityData);
        return GsonUtil.jsonStrToBeanList(cityData, CityEntity.class);
    }
}
