/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.Poi; not the SDK.
 * Own code written from the app's calls: a place near a location fix.
 */
package com.baidu.location;

/**
 * 定位点附近的兴趣点。
 */
public class Poi {
    private final String name;

    Poi(String name) {
        this.name = name;
    }

    /** 名称 */
    public String getName() {
        return name;
    }
}
