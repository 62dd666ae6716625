/*
 * Shows the bottom panel while a booked ride waits: the start and destination from the
 * "positionData" argument, the booked time highlighted inside the booking_tips text, and a
 * boarding location picture. The picture is shown only from the shared ImageCacheUtil, under the
 * key from the "imageCacheKey" argument or the name of a new photo; nothing is fetched from the
 * server for it. Taking a photo through LocationPictureDialog compresses it, previews it and
 * uploads it against orderId on a pooled thread. On each resume the measured bottom_layout height
 * plus 50 is passed to bottomViewEvent, if one is set.
 */
package com.privirix.passenger.components.bottom.wait;

import android.os.Bundle;
import android.text.Html;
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

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.privirix.passenger.R;
import com.privirix.passenger.activity.WaitActivity;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.components.bottom.enevt.BottomViewEvent;
import com.privirix.passenger.components.dialog.picture.LocationPictureDialog;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 等待预约约车
 */
public class WaitSubscribeBottom extends BaseFragment {
    /**
     * Inflated anew on every onCreateView; initView and clickEvent then bind to it.
     */
    private View view;

    private WaitActivity waitActivity;
    private PositionData positionData;
    private ImageCacheUtil imageCache;
    /**
     * Cache key of the location bitmap, taken from the "imageCacheKey" argument or the latest
     * photo's file name, and handed to the dialog each time it opens.
     */
    private String mImageCacheKey;
    /**
     * refId of the upload; Bundle.getLong returns 0 when "orderId" is missing.
     */
    private Long orderId;

    private ImageButton locationPictureCover;
    private ImageView locationPicture;
    private CardView locationPictureBtn;
    private BottomViewEvent bottomViewEvent;

    /**
     * Used by the system when it recreates the fragment; bottomViewEvent stays null, so
     * setViewHeight reports nothing.
     */
    public WaitSubscribeBottom() {}

    /**
     * bottomViewEvent is whatever the creator passes in, possibly null.
     */
    public WaitSubscribeBottom(BottomViewEvent bottomViewEvent) {
        this.bottomViewEvent = bottomViewEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. initView dereferences positionData, so a
        // "positionData" JSON argument is required.
        if (this.getArguments() != null) {
            this.positionData = GsonUtil.jsonToBean(this.getArguments().getString("positionData"), PositionData.class);
            this.mImageCacheKey = this.getArguments().getString("imageCacheKey");
            this.orderId = this.getArguments().getLong("orderId");
        }
        if (this.getActivity() != null) {
            // Needs a WaitActivity host: its context is used to compress photos, and the upload
            // callbacks read its strings.
            this.waitActivity = (WaitActivity) this.getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_wait_booking_bottom, container, false);
        this.initView();
        // clickEvent uses locationPictureBtn, which initView looks up, so initView has to run
        // first.
        this.clickEvent();
        return this.view;
    }

    private void initView() {
        this.imageCache = ImageCacheUtil.getInstance();
        TextView waitingStartingLocationView = this.view.findViewById(R.id.waiting_starting_location);
        waitingStartingLocationView.setText(this.positionData.getStartingPoint());
        TextView waitingDestinationLocationView = this.view.findViewById(R.id.waiting_destination_location);
        waitingDestinationLocationView.setText(this.positionData.getDestinationPoint());

        // Parses the booking time string with Hutool and prints it again as two-digit month and
        // day with 24-hour time.
        String bookingTime = DateUtil.format(DateUtil.parse(this.positionData.getBookingTime()), "MM月dd日 HH:mm");
        TextView bookingTipsView = this.view.findViewById(R.id.booking_tips);
        String bookingTime2Html = "<font color=\"#59ADF8\">" + bookingTime + "</font>";
        // The time, wrapped in a font tag, fills the single %s of booking_tips, and Html.fromHtml
        // shows it coloured.
        bookingTipsView.setText(Html.fromHtml(String.format(getResources().getString(R.string.booking_tips), bookingTime2Html), Html.FROM_HTML_MODE_LEGACY));

        this.locationPictureBtn = this.view.findViewById(R.id.location_picture_btn);
        this.locationPictureCover = this.view.findViewById(R.id.location_picture_cover);
        this.locationPicture = this.view.findViewById(R.id.location_picture);
        // With no key there is nothing to look up, so the cover stays as laid out.
        if (StrUtil.isNotBlank(this.mImageCacheKey)) {
            this.showPicture();
        }

    }

    private void clickEvent() {
        // Each tap builds a fresh dialog; its callback receives the path of the photo taken.
        this.locationPictureBtn.setOnClickListener(view1 -> {
            LocationPictureDialog locationPictureDialog = new LocationPictureDialog();

            locationPictureDialog.setCameraPictureCallBack(cameraPicture -> {
                List<FileBo> uploadFileList = new ArrayList<>();
                File cameraPictureFile = new File(cameraPicture);
                try {
                    // If compression fails, the failure is shown and nothing is uploaded.
                    File fileSource = PictureCompressUtil.shouhengCompressImage(waitActivity, cameraPictureFile);
                    // The part named launch_location_picture carries the compressed content under
                    // the original file name.
                    uploadFileList.add(new FileBo("launch_location_picture", cameraPictureFile.getName(), fileSource));
                } catch (Exception e) {
                    Log.e("图片压缩错误", "请检查图片压缩代码");
                    DialogUtil.showError(getString(R.string.aboard_upload_fail));
                    return;
                }
                //保存图片后预览一下
                this.mImageCacheKey = cameraPictureFile.getName();
                // The photo's name becomes the key. showPicture reads only the cache, so the
                // preview appears only if a bitmap is stored under that name; otherwise the image
                // view is given null.
                if (StrUtil.isNotBlank(cameraPictureFile.getName())) {
                    this.showPicture();
                }

                ThreadPoolUnit.getCachedThreadPool().submit(() -> {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("refId", this.orderId);
                    paramMap.put("refType", FileRefTypeEnum.ABOARD_CAR_POINT.getValue());
                    // POSTs to /fileClient/file/uploadCover with refId and the ABOARD_CAR_POINT
                    // ref type; the OkHttp callback reports the outcome in a success or error
                    // dialog.
                    ApiUtils.postUpload("/fileClient/file/uploadCover", paramMap, uploadFileList, ApiUtils.setTokenHeader(this.view.getContext())).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // The activity's strings: the fragment may be detached by the time
                            // the upload ends.
                            DialogUtil.showError(waitActivity.getString(R.string.aboard_upload_fail));
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The body is read into a string once, because it cannot be read a
                            // second time, and JsonResult then parses that string.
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
            locationPictureDialog.show(this.getChildFragmentManager(), "LocationPictureDialog");
        });
    }

    /**
     * There is no server fallback here: the cover is hidden even when the cache returns null for
     * the key.
     */
    private void showPicture() {
        this.locationPicture.setImageBitmap(this.imageCache.getCache(this.mImageCacheKey));
        this.locationPictureCover.setVisibility(View.GONE);
    }

    /**
     * Reads the height after the next layout pass, since getHeight is 0 before then; the listener
     * removes itself, so each call produces one report.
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
                    // Adds 50 to the measured height before reporting it, so a 400 px layout is
                    // reported as 450.
                    bottomViewEvent.setViewLayoutHeight(height + 50);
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
