/*
 * Holds one city name, which stays null unless field-level mapping sets it.
 */
package com.privirix.passenger.components.dialog.city;

/**
 * 城市，读取自 assets/city.json
 */
public class CityEntity {

    /**
     * 城市名称，如 珠海市
     */
    private String name;

    public String getName() {
        return name;
    }
}
