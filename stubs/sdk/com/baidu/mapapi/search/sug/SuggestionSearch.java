/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionSearch; not the SDK.
 * Own code written from the app's calls: suggestions from the local place list (core/LocalPlaces)
 * whose name or address contains the keyword; with citylimit only those of the city asked,
 * otherwise that city's first; at most 10; none gives RESULT_NOT_FOUND.
 * Threading: core/ResultDelivery.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.ResultDelivery;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 输入提示检索。
 */
public class SuggestionSearch {
    private static final int MAX_RESULTS = 10;
    private volatile OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    /** 新建检索实例 */
    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** 设置结果监听 */
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * 发起输入提示检索。
     *
     * @return 参数为空时为 false，不回调
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        String keyword = option.keyword.trim().toLowerCase(Locale.ROOT);
        List<LocalPlaces.Place> inCity = new ArrayList<>();
        List<LocalPlaces.Place> elsewhere = new ArrayList<>();
        for (LocalPlaces.Place place : LocalPlaces.all()) {
            if (keyword.isEmpty() || !(place.name.toLowerCase(Locale.ROOT).contains(keyword)
                    || place.address.toLowerCase(Locale.ROOT).contains(keyword))) {
                continue;
            }
            if (sameCity(place.city, option.city)) {
                inCity.add(place);
            } else if (!option.cityLimit) {
                elsewhere.add(place);
            }
        }
        inCity.addAll(elsewhere);
        SuggestionResult result = new SuggestionResult();
        for (LocalPlaces.Place place : inCity.subList(0, Math.min(inCity.size(), MAX_RESULTS))) {
            result.suggestions.add(new SuggestionResult.SuggestionInfo(place.name, place.city,
                    place.location(), place.address, place.adcode));
        }
        if (result.suggestions.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        ResultDelivery.deliver(() -> {
            OnGetSuggestionResultListener current = listener;
            if (current != null) {
                current.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    /**
     * 城市名相同，或一方是另一方去掉“市”“特别行政区”等后缀的写法。
     */
    private static boolean sameCity(String placeCity, String city) {
        return city != null && !city.isEmpty() && (placeCity.startsWith(city) || city.startsWith(placeCity));
    }

    /** 释放检索实例，之后不再回调 */
    public void destroy() {
        listener = null;
    }
}
