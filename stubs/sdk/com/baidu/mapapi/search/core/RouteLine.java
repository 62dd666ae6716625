/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.core.RouteLine; not the SDK.
 * Own code written from the app's calls: a planned route with its ends, length, time and steps.
 */
package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * 路线基类。
 *
 * @param <T> 路段类型
 */
public class RouteLine<T> {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;
    private final List<T> steps;

    /**
     * @param starting 起点
     * @param terminal 终点
     * @param distance 距离（米）
     * @param duration 耗时（秒）
     * @param steps    路段
     */
    protected RouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    /** 起点 */
    public RouteNode getStarting() {
        return starting;
    }

    /** 终点 */
    public RouteNode getTerminal() {
        return terminal;
    }

    /** 路线距离，单位米 */
    public int getDistance() {
        return distance;
    }

    /** 路线耗时，单位秒 */
    public int getDuration() {
        return duration;
    }

    /** 全部路段，相邻路段共用交界点 */
    public List<T> getAllStep() {
        return steps;
    }
}
