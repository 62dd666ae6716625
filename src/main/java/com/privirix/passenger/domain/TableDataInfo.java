/*
 * Paged list response whose rows arrive as an untyped list. Callers convert the rows and put the
 * result back through setRows.
 */
package com.privirix.passenger.domain;

import java.util.List;

/**
 * 分页列表响应：code、msg、total、rows。rows 先按 JSON 对象解析，调用方再转成具体类型
 */
public class TableDataInfo {

    private Integer code;

    private String msg;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 本页数据
     */
    private List rows;

    /**
     * 响应_成功
     */
    public boolean isSuccess() {
        // Null-safe: the null check runs first because unboxing a null code would throw. A missing
        // code counts as failure, and only exactly 200 counts as success.
        return code != null && code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public long getTotal() {
        return total;
    }

    public List getRows() {
        return rows;
    }

    public void setRows(List rows) {
        this.rows = rows;
    }
}
