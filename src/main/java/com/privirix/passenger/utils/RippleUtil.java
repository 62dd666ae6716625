/*
 * Draws an expanding circle on a Baidu map and keeps the circle and its animator so
 * removeCircleWave can stop and erase them.
 */
package com.privirix.passenger.utils;

import android.animation.ValueAnimator;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;

public class RippleUtil {
    private ValueAnimator valueAnimator;
    private Circle circle;

    public void addWaveAnimation(LatLng latLng, BaiduMap baiduMap) {

        // The circle starts at radius 20; the animator callback adds 20 to each animated value so
        // the growth begins from that starting radius.
        final Circle circle = CircleBuilder.addCircle(latLng,20,baiduMap);
        this.circle = circle;

        valueAnimator = AnimatorUtil.getValueAnimator(0, 100, animator -> {
            long currentPlayTime = animator.getCurrentPlayTime();
            int value = (int) animator.getAnimatedValue()+20;
            circle.setRadius(value);
        });
    }

    /**
     * Either field may be null if addWaveAnimation was never called, hence the separate checks.
     */
    public void removeCircleWave(){
        if(valueAnimator != null){
            valueAnimator.cancel();
        }
        if(circle != null){
            circle.remove();
        }
    }
}
