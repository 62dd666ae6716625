/*
 * Mutable event holding a method name and an untyped payload. The receiver has to cast obj to
 * whatever type that method name implies.
 */
package com.privirix.passenger.eventbus;

/**
 * 发单页底部组件发给 LaunchOrderActivity 的事件：方法名加数据
 */
public class LaunchEventMsg {

    /**
     * 方法名，如 searchButtonProcess、changePositionData、jumpPage、getFilePath
     */
    private String methodName;

    /**
     * 数据
     */
    private Object obj;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
