/*
 * Mutable event with a method name and an untyped payload. Its handler chooses an action by the
 * name and casts obj to match.
 */
package com.privirix.passenger.eventbus;

/**
 * 发给 MainActivity 的事件（主页底部组件、netty推送）：方法名加数据
 */
public class MainEventMsg {

    /**
     * 方法名，如 changeOrderStatus、changePositionData、jumpPage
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
