/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionSearchOption; not the SDK.
 * Own code written from the app's calls: keyword, city and whether to keep to that city.
 */
package com.baidu.mapapi.search.sug;

/**
 * 输入提示检索参数。
 */
public class SuggestionSearchOption {
    String city;
    String keyword;
    boolean cityLimit;

    /** 所在城市 */
    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    /** 关键字 */
    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** true 时只返回该城市的结果；否则该城市的结果排在前面 */
    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        this.cityLimit = Boolean.TRUE.equals(cityLimit);
        return this;
    }
}
