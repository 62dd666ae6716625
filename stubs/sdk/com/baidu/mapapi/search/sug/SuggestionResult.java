/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionResult; not the SDK.
 * Own code written from the app's calls: the suggestions for a keyword. SuggestionInfo is stored by
 * the app as JSON (Gson), so its field names stay as they are.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示结果。
 */
public class SuggestionResult extends SearchResult {
    final List<SuggestionInfo> suggestions = new ArrayList<>();

    /** 全部提示 */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /**
     * 一条提示。
     */
    public static class SuggestionInfo {
        /** 名称 */
        public String key;
        /** 所在城市 */
        public String city;
        /** 坐标（GCJ-02） */
        public LatLng pt;
        private String address;
        private int adCode;

        SuggestionInfo(String key, String city, LatLng pt, String address, int adCode) {
            this.key = key;
            this.city = city;
            this.pt = pt;
            this.address = address;
            this.adCode = adCode;
        }

        /** 名称 */
        public String getKey() {
            return key;
        }

        /** 地址 */
        public String getAddress() {
            return address;
        }

        /** 区县行政区划代码 */
        public int getAdCode() {
            return adCode;
        }

        @Override
        public String toString() {
            return "SuggestionInfo{key=" + key + ", city=" + city + ", address=" + address
                    + ", adCode=" + adCode + ", pt=" + pt + "}";
        }
    }
}
