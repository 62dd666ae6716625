/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MyLocationData; not the SDK.
 * Own code written from the app's calls: one fix for the my-location layer.
 */
package com.baidu.mapapi.map;

/**
 * 定位数据：坐标、精度（米）与方向（度，顺时针 0~360）。
 */
public final class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    private MyLocationData(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        accuracy = builder.accuracy;
        direction = builder.direction;
    }

    /**
     * 定位数据构造器。
     */
    public static final class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        /**
         * Unlike the SDK's Builder, this one has no speed or satellite-count setters, so the built
         * data holds only these four values.
         */
        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
