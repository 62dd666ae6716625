/*
 * Posts a crash payload to the error endpoint on a cached thread pool and, when the response
 * parses as success, deletes the report cached under "error_cache".
 */
package com.privirix.passenger.exception;

import android.app.Activity;

import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.Map;

public class UploadErrorUtils {
    public static void upload(Activity activity, Map<String, Object> map){
        ThreadPoolUnit.getCachedThreadPool().submit(() -> {
            String result = ApiUtils.postSync(activity, "/passengerClient/error/add", map);
            JsonResult jsonResult = JsonResult.getInstance(result);
            // On any other response the cached entry stays in place.
            if (jsonResult.isSuccess()) {
                ShareUtils.del(activity,"error_cache");
            }
        });
    }
}
