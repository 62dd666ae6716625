/*
 * Lets the user attach one picture, either picked through an activity result or taken in
 * PreviewCameraDialog and delivered over EventBus as a File. Both routes store the path in
 * mFilePath, cache the bitmap returned by CommonUtils.orientation in ImageCacheUtil under the file
 * name, keep that name in mImageCacheKey and call showPicture. A key passed in the "imageCacheKey"
 * argument shows an earlier picture as soon as the dialog opens. Confirming hands mFilePath to the
 * caller's ICameraPictureCallBack, and preview opens PreviewPictureDialog for the cached key.
 */
package com.privirix.passenger.components.dialog.picture;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.service.ICameraPictureCallBack;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.FileUtil;
import com.privirix.passenger.utils.ImageCacheUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class LocationPictureDialog extends DialogFragment {
    private View view;
    private ImageButton closeTakePicture;
    /**
     * Registered in onCreate, because activity-result launchers have to be registered before the
     * fragment is started.
     */
    private ActivityResultLauncher<Intent> launcher;
    private ImageCacheUtil imageCache;
    /**
     * File name of the current picture, used as the cache key. It may come from the arguments
     * without any matching mFilePath.
     */
    private String mImageCacheKey;
    /**
     * Path of a picture picked or taken in this dialog. It stays blank until then, which lets
     * confirm tell a new picture from a preset key.
     */
    private String mFilePath;
    private CardView dialogLocationPictureBtn;
    private ImageView dialogLocationPicture;
    private ImageButton dialogLocationPictureCover;
    private QMUIRoundButton previewPictureBtn;
    private QMUIRoundButton confirmPicture;
    private ICameraPictureCallBack cameraPictureCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        launcher = registerForActivityResult(
                // 选择回调函数
                new ActivityResultContracts.StartActivityForResult(),result -> {
                    System.out.println("回调数据======" + result.getResultCode());
                    // A result with no data Intent counts as a cancelled pick and only shows a
                    // warning.
                    if (result.getData()!=null){
                        Uri data = result.getData().getData();
                        String picPath;
                        // 带authority的Uri需解析出真实路径
                        if (StrUtil.isNotBlank(data.getAuthority())) {
                           picPath = FileUtil.getImagePath(data);
                        } else {
                            picPath = data.getPath();
                        }

                        if (StringUtils.isNotBlank(picPath)) {
                            mFilePath = picPath;

                            File srcFile = new File(picPath);

                            // Keyed by the bare file name, which is also the key
                            // PreviewPictureDialog later receives.
                            imageCache.setCache(srcFile.getName(), CommonUtils.orientation(srcFile));
                            mImageCacheKey = srcFile.getName();

                            showPicture();
                        } else {
                            DialogUtil.showErrorPopTip(getString(R.string.notFindPicture));
                        }
                    }else {
                        DialogUtil.showWarnPopTip(getString(R.string.cancel_choose));
                    }
                }
        );

        // Key of an earlier cached picture; showPicture in onCreateView displays it, while
        // mFilePath stays blank.
        if (getArguments() != null) {
            mImageCacheKey = getArguments().getString("imageCacheKey");
        }
        // Registration is matched by unregister in onDestroy. Only photos posted while the dialog
        // exists are delivered.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    public void setCameraPictureCallBack(ICameraPictureCallBack cameraPictureCallBack) {
        this.cameraPictureCallBack = cameraPictureCallBack;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_take_picture, container, false);
        // showPicture, called below, reads this instance.
        imageCache = ImageCacheUtil.getInstance();
        dialogLocationPictureBtn = view.findViewById(R.id.dialog_location_picture_btn);
        dialogLocationPicture = view.findViewById(R.id.dialog_location_picture);
        dialogLocationPictureCover = view.findViewById(R.id.dialog_location_picture_cover);
        initClose();
        initPreview();
        initAffirmUpload();
        // Runs after initPreview so previewPictureBtn already exists; with a preset key, the
        // picture and the preview button appear at once.
        showPicture();
        initPhoto();
        return view;
    }


    private void initClose() {
        closeTakePicture = view.findViewById(R.id.close_take_picture);
        closeTakePicture.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initPreview () {
        previewPictureBtn = view.findViewById(R.id.preview_picture_btn);
        // Hidden until showPicture has a key to display.
        previewPictureBtn.setVisibility(View.GONE);
        previewPictureBtn.setOnClickListener(v -> {
            if (StrUtil.isBlank(mImageCacheKey)) {
                DialogUtil.showErrorPopTip(getString(R.string.shootOrSelectPicture));
                return;
            }
            PreviewPictureDialog dialog = new PreviewPictureDialog();
            Bundle bundle = new Bundle();
            bundle.putString("imageCacheKey", mImageCacheKey);
            dialog.setArguments(bundle);
            dialog.show(getChildFragmentManager(), "PreviewPictureDialog");
        });
    }

    private void initAffirmUpload () {
        confirmPicture = view.findViewById(R.id.confirm_picture);
        confirmPicture.setOnClickListener(v -> {
            // There are three cases: a new path goes to the callback and the dialog closes; with
            // no new path but a preset key, the dialog closes without calling back; with neither,
            // an error shows and the dialog stays open.
            if (StrUtil.isBlank(mFilePath)) {
                if (StrUtil.isNotBlank(mImageCacheKey)) {
                    dismiss();
                    return;
                }
                DialogUtil.showErrorPopTip(getString(R.string.shootOrSelectPicture));
                return;
            }
            // setCameraPictureCallBack must have been called before a new picture is confirmed,
            // because the callback is used here without a null check.
            cameraPictureCallBack.previewPictureFile(mFilePath);
            dismiss();
        });
    }


    private void initPhoto() {
        dialogLocationPictureBtn.setOnClickListener(v -> {
            // Each tap creates a new camera dialog. Its photo comes back through showPictureBus,
            // not through this listener.
            PreviewCameraDialog previewCameraDialog = new PreviewCameraDialog();
            previewCameraDialog.show(getChildFragmentManager(), "PreviewActivity");
        });
    }

    /**
     * The photo file that PreviewCameraDialog posts is handled like a picked file, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void showPictureBus (File srcFile) {
        mFilePath = srcFile.getPath();

        imageCache.setCache(srcFile.getName(), CommonUtils.orientation(srcFile));
        mImageCacheKey = srcFile.getName();


        showPicture();
    }


    private void showPicture () {
        // A blank key leaves the cover and the hidden preview button as they are.
        if (StrUtil.isNotBlank(mImageCacheKey)) {
            dialogLocationPicture.setImageBitmap(imageCache.getCache(mImageCacheKey));
            dialogLocationPictureCover.setVisibility(View.GONE);
            previewPictureBtn.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onStart() {
        // Stretches the dialog window to full width and makes the decor background transparent
        // before the base class starts the dialog.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
