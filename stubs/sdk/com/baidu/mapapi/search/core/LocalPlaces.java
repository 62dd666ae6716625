/*
 * Part of the stand-in for Baidu's search and location services; not an SDK class.
 * The place list that the search and location stand-ins answer from: places.json beside this file
 * (real places: name, address, province, city, district, adcode, coordinates in GCJ-02).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地地点表：检索与定位的数据来源。
 */
public final class LocalPlaces {
    private static final String PATH = "com/baidu/mapapi/search/core/places.json";
    private static List<Place> places;

    private LocalPlaces() {
    }

    /**
     * 地点表中的一项。
     */
    public static final class Place {
        public String name;
        public String address;
        public String province;
        public String city;
        public String district;
        /** 区县行政区划代码 */
        public int adcode;
        public double latitude;
        public double longitude;

        /** 坐标（GCJ-02） */
        public LatLng location() {
            return new LatLng(latitude, longitude);
        }
    }

    /**
     * 全部地点，按文件顺序；首项也是定位的默认位置。
     */
    public static synchronized List<Place> all() {
        if (places == null) {
            try (Reader reader = new InputStreamReader(
                    LocalPlaces.class.getClassLoader().getResourceAsStream(PATH), StandardCharsets.UTF_8)) {
                places = Collections.unmodifiableList(Arrays.asList(new Gson().fromJson(reader, Place[].class)));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + PATH, e);
            }
        }
        return places;
    }

    /**
     * 距 point 不超过 radius 米的地点，由近及远。
     */
    public static List<Place> within(LatLng point, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (DistanceUtil.getDistance(point, place.location()) <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> DistanceUtil.getDistance(point, place.location())));
        return found;
    }

    /**
     * 离 point 最近的地点。
     */
    public static Place nearest(LatLng point) {
        return Collections.min(all(), Comparator.comparingDouble(place -> DistanceUtil.getDistance(point, place.location())));
    }
}
