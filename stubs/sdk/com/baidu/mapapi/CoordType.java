/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.CoordType; not the SDK.
 * Own code written from the app's calls.
 */
package com.baidu.mapapi;

/**
 * 坐标类型。
 */
public enum CoordType {
    GCJ02
}
