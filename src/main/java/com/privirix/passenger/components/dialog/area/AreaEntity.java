/*
 * Holds one dialing-code entry; with no setters or constructor its fields are filled only by
 * field-level mapping, and getTel returns null when no code was set.
 */
package com.privirix.passenger.components.dialog.area;

/**
 * 国家/地区电话区号，读取自 assets/area.json
 */
public class AreaEntity {

    /**
     * 名称
     */
    private String name;

    /**
     * 电话区号，如 853
     */
    private Integer tel;

    /**
     * 英文名称
     */
    private String en;

    public String getName() {
        return name;
    }

    public Integer getTel() {
        return tel;
    }

    public String getEn() {
        return en;
    }
}
