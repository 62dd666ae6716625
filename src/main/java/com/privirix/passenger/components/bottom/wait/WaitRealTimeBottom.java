/*
 * Shows the bottom panel while a real-time ride request waits: the starting and destination points
 * from the "positionData" argument, plus a picture of the boarding location. The picture comes
 * from the shared ImageCacheUtil under mImageCacheKey. On a cache miss it comes from the server's
 * file list for this order instead, downloaded on a pooled thread and cached before the UI thread
 * shows it. The picture button opens LocationPictureDialog; a photo it returns is compressed,
 * previewed and uploaded against orderId in the background, with a success or error dialog at the
 * end. On each resume the bottom_layout height is passed to bottomViewEvent when one is set.
 */
package com.privirix.passenger.components.bottom.wait;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.components.dialog.picture.LocationPictureDialog;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.enums.FileRefTypeEnum;
import com.privirix.passenger.domain.FileBo;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.PositionData;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ImageCacheUtil;
import com.privirix.passenger.utils.PictureCompressUtil;
import com.privirix.passenger.utils.ThreadPoolUnit;
import com.privirix.passenger.utils.im.BitMapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 等待实时约车
 */
public class WaitRealTimeBottom extends BaseFragment {
    private View view;
    private WaitActivity waitActivity;
    /**
     * Parsed in onCreate from the "positionData" JSON; initView reads it, so that argument must be
     * present.
     */
    private PositionData positionData;
    private ImageCacheUtil imageCache;
    /**
     * Cache key of the location bitmap. It starts as the "imageCacheKey" argument, becomes the
     * photo file's name after a new shot, or the server's oldFileName after a fetch, and is handed
     * to the dialog each time it opens.
     */
    private String mImageCacheKey;
    /**
     * refId for both the upload and the file-list request; Bundle.getLong gives 0 when "orderId"
     * is absent.
     */
    private Long orderId;


    private ImageButton locationPictureCover;
    private ImageView locationPicture;
    private TextView locationPictureCoverTitle;
    private CardView locationPictureBtn;

    public WaitRealTimeBottom() {}
    public WaitRealTimeBottom(BottomViewEvent bottomViewEvent) {
        // bottomViewEvent is not declared in this class, so this sets the field held by a
        // superclass; the no-argument constructor leaves it null, and setViewHeight then reports
        // nothing.
        this.bottomViewEvent = bottomViewEvent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            this.positionData = GsonUtil.jsonToBean(getArguments().getString("positionData"), PositionData.class);
            this.mImageCacheKey = this.getArguments().getString("imageCacheKey");
            this.orderId = this.getArguments().getLong("orderId");
        }
        if (getActivity() != null) {
            // The cast needs a WaitActivity host; its getString and runOnUiThread are later used
            // from background threads.
            this.waitActivity = (WaitActivity) this.getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wait_real_time_bottom, container, false);
        initView();
        initLocationPicture();
        return view;
    }

    private void initView() {
        this.imageCache = ImageCacheUtil.getInstance();
        TextView waitingStartingLocationView = view.findViewById(R.id.waiting_starting_location);
        waitingStartingLocationView.setText(positionData.getStartingPoint());
        TextView waitingDestinationLocationView = view.findViewById(R.id.waiting_destination_location);
        waitingDestinationLocationView.setText(positionData.getDestinationPoint());

        this.locationPictureCover = view.findViewById(R.id.location_picture_cover);
        this.locationPicture = view.findViewById(R.id.location_picture);
        this.locationPictureCoverTitle = view.findViewById(R.id.location_picture_cover_title);

        this.initLocationPicture();
        // showPicture uses the three views found above and imageCache, so it has to come after
        // them.
        this.showPicture();
    }

    private void initLocationPicture() {
        this.locationPictureBtn = view.findViewById(R.id.location_picture_btn);
        // Each tap builds a new dialog; the callback below receives the path of the photo taken.
        this.locationPictureBtn.setOnClickListener(view1 -> {
            LocationPictureDialog locationPictureDialog = new LocationPictureDialog();

            locationPictureDialog.setCameraPictureCallBack(cameraPicture -> {
                List<FileBo> uploadFileList = new ArrayList<>();
                File cameraPictureFile = new File(cameraPicture);
                try {
                    // If compression fails, the failure is shown and nothing is uploaded.
                    File fileSource = PictureCompressUtil.shouhengCompressImage(waitActivity, cameraPictureFile);
                    // The upload part named launch_location_picture carries the compressed file
                    // but keeps the original file's name.
                    uploadFileList.add(new FileBo("launch_location_picture", cameraPictureFile.getName(), fileSource));
                } catch (Exception e) {
                    Log.e("图片压缩错误", "请检查图片压缩代码");
                    DialogUtil.showError(getString(R.string.aboard_upload_fail));
                    return;
                }
                //保存图片后预览一下
                this.mImageCacheKey = cameraPictureFile.getName();
                // The file name becomes the cache key. showPicture then shows the bitmap if the
                // cache already holds one under that name, and otherwise asks the server.
                if (StrUtil.isNotBlank(cameraPictureFile.getName())) {
                    this.showPicture();
                }

                // The upload is queued after the preview has started, so the preview does not wait
                // on the network; the lambda captures the list built above.
                ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("refId", this.orderId);
                    paramMap.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
                    // Sends orderId as refId with the ABOARD_CAR_POINT ref type to
                    // /fileClient/file/uploadCover, with a token header built from the view's
                    // context. OkHttp reports the result through this callback, off the main
                    // thread.
                    ApiUtils.postUpload("/fileClient/file/uploadCover", paramMap, uploadFileList, ApiUtils.setTokenHeader(this.view.getContext())).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // The activity's strings: the fragment may be detached by the time
                            // the upload ends.
                            DialogUtil.showError(waitActivity.getString(R.string.aboard_upload_fail));
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // A response body can be read only once, so it is kept as a string
                            // before JsonResult parses it and decides success.
                            String body = response.body().string();
                            call.cancel();
                            JsonResult result = JsonResult.getInstance(body);
                            if (result.isSuccess()) {
                                DialogUtil.showSuccess(waitActivity.getString(R.string.aboard_upload_success));
                            } else {
                                DialogUtil.showError(waitActivity.getString(R.string.aboard_upload_fail));
                            }
                        }
                    });
                });
            });

            Bundle bundle = new Bundle();
            bundle.putString("imageCacheKey", this.mImageCacheKey);
            locationPictureDialog.setArguments(bundle);
            locationPictureDialog.show(getChildFragmentManager(), "LocationPictureDialog");
        });
    }

    /**
     * The cover is made visible first. On a cache miss it stays shown until the fetch ends, and it
     * remains shown if the fetch finds nothing.
     */
    private void showPicture() {
        this.locationPictureCover.setVisibility(View.VISIBLE);
        // On a cache hit the bitmap is shown directly and the cover title switches to the
        // anew_shoot text.
        if (ObjectUtil.isNotNull(mImageCacheKey) && imageCache.getCache(mImageCacheKey) != null) {
            this.locationPicture.setImageBitmap(imageCache.getCache(mImageCacheKey));
            this.locationPictureCover.setVisibility(View.GONE);
            this.locationPictureCoverTitle.setText(waitActivity.getString(R.string.anew_shoot));
        } else {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("refId", this.orderId);
            paramMap.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
            ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                // This is a blocking request, so it runs on the pooled thread rather than the main
                // thread; its result string feeds JsonResult.
                String postSync = ApiUtils.postSync(this.waitActivity, "/fileClient/file/getFileList", paramMap, ApiUtils.setTokenHeader(this.waitActivity), true);
                JsonResult result = JsonResult.getInstance(postSync);
                // A blank data value or the literal text "null" means the server has no picture
                // for this order, and the panel is left as it is.
                if (result.isSuccess() && StrUtil.isNotBlank(result.getDataJson()) && !Objects.equals(result.getDataJson(), "null")) {
                    Map fromJson = JSON.parseObject(result.getDataJson(), Map.class);
                    String key = String.valueOf(fromJson.get("oldFileName"));
                    // Downloads only when the cache lacks the oldFileName key. For example, folder
                    // "a" and updateFileName "b.jpg" give ApiConstants.LOCATION +
                    // "/upload/a/b.jpg".
                    if (!this.imageCache.isKey(String.valueOf(fromJson.get("oldFileName")))) {
                        String imageUrl = ApiConstants.LOCATION + "/upload/" + fromJson.get("folder") + "/" + fromJson.get("updateFileName");
                        this.imageCache.setCache(key, BitMapUtil.getBitMapFromUrl(imageUrl));
                    }
                    this.mImageCacheKey = key;
                    // Views may only be changed on the main thread, so the final update is posted
                    // through the activity.
                    this.waitActivity.runOnUiThread(() -> {
                        this.locationPictureCover.setVisibility(View.GONE);
                        this.locationPicture.setImageBitmap(imageCache.getCache(this.mImageCacheKey));
                        this.locationPictureCoverTitle.setText(this.waitActivity.getString(R.string.anew_shoot));
                    });
                }
            });
        }
    }

    /**
     * The height is zero before layout, so requestLayout is followed by a one-shot listener that
     * reads bottom_layout after the next pass and passes the height on unchanged.
     */
    public void setViewHeight() {
        if (bottomViewEvent != null) {
            LinearLayout bottomLayout = this.view.findViewById(R.id.bottom_layout);
            bottomLayout.requestLayout();
            bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //只需执行一次，执行后马上移除这个view的监听，避免重复执行
                    bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = bottomLayout.getHeight();
                    bottomViewEvent.setViewLayoutHeight(height);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setViewHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
