/*
 * Hands callers the activity that the utilcode library reports as topmost, so the result depends
 * on which screen is in front at call time.
 */
package com.privirix.passenger.domain.im;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

public class ActivityUtil {
    public static Activity getActivity(){
        return ActivityUtils.getTopActivity();
    }

    public static String getStringExtra(String key){
        Activity currentActivity = ActivityUtils.getTopActivity();
        return currentActivity.getIntent().getStringExtra(key);
    }

}
