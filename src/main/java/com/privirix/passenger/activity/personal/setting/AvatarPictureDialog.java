/*
 * Dialog for choosing an avatar. The user either takes a photo through PreviewCameraDialog or
 * picks one from the gallery; a gallery pick goes through the system crop activity to a square
 * saved as avatar_picture.jpg. Both routes end the same way: the file path goes into mFilePath,
 * the bitmap is cached in ImageCacheUtil under the file name, and that name becomes
 * mImageCacheKey, which showPicture and the preview read. Camera results arrive as a File on the
 * default EventBus, so the dialog registers in onCreate and unregisters in onDestroy. Confirm
 * hands mFilePath to the callback given through setCameraPictureCallBack. An imageCacheKey
 * argument lets an earlier picture be shown and accepted without a new file.
 */
package com.privirix.passenger.activity.personal.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.components.dialog.picture.PreviewCameraDialog;
import com.privirix.passenger.service.ICameraPictureCallBack;
import com.privirix.passenger.utils.BitMapUtil;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.FileUtil;
import com.privirix.passenger.utils.ImageCacheUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片预览弹框
 * <p>
 */
public class AvatarPictureDialog extends DialogFragment {

    private View view;
    private ImageView dialogLocationPicture;

    private ImageButton dialogLocationPictureCover;

    /**
     * Shared instance from getInstance; its entries are keyed by file name.
     */
    private ImageCacheUtil imageCache;

    /**
     * Set only when a photo is taken or a crop is saved in this dialog. If it is blank on confirm,
     * nothing new was chosen.
     */
    private String mFilePath;
    /**
     * Cache key of the picture on display. It can come from the arguments, so it may be set while
     * mFilePath is still blank.
     */
    private String mImageCacheKey;

    private CardView dialogLocationPictureBtn;

    /**
     * Confirm calls this without a null check whenever mFilePath is set, so it must be assigned
     * before a new picture is confirmed.
     */
    private ICameraPictureCallBack cameraPictureCallBack;

    private QMUIRoundButton previewPictureBtn;

    private QMUIRoundButton confirmPicture;

    private ImageButton closeTakePicture;

    //图片选择器
    private ActivityResultLauncher<Intent> launcher;
    /**
     * Receives the crop activity's result, which carries the cropped bitmap.
     */
    private ActivityResultLauncher<Intent> launcherCrop;

    public ICameraPictureCallBack getCameraPictureCallBack() {
        return cameraPictureCallBack;
    }

    public void setCameraPictureCallBack(ICameraPictureCallBack cameraPictureCallBack) {
        this.cameraPictureCallBack = cameraPictureCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //初始化
        this.launcher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only the result code is logged. A null data intent is treated as cancelled
                    // and shows a toast.
                    System.out.println("回调数据======" + result.getResultCode());
                    if (result.getData() != null) {
                        Uri uri = result.getData().getData();
                        //识别系统
                        String path = StrUtil.isNotBlank(uri.getAuthority()) ? FileUtil.getImagePath(uri) : uri.getPath();
                        if (StringUtils.isNotBlank(path)) {
                            //裁剪图片
                            pictureCropping(uri);
                        } else {
                            DialogUtil.showErrorPopTip(getString(R.string.notFindPicture));
                        }
                    } else {
                        // Uses the view's context, so this relies on the view already being
                        // inflated.
                        Toast.makeText(view.getContext(), getString(R.string.cancel_choose), Toast.LENGTH_SHORT).show();
                    }
                });
        // Both launchers are registered in onCreate, because the activity-result API requires
        // registration before the fragment starts.
        this.launcherCrop = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A null data intent is ignored with no message here. A missing extras bundle
                    // shows the cancel toast.
                    if (result.getData() != null) {
                        Bundle bundle = result.getData().getExtras();
                        if (bundle != null) {
                            // The cropped bitmap comes in the "data" extra because pictureCropping
                            // set return-data to true.
                            Bitmap bitmap = bundle.getParcelable("data");
                            String path = CommonUtils.getFilesPath(view.getContext());
                            File f = new File(path + File.separator + "avatar_picture.jpg");
                            // The old file is deleted first, so every crop leaves a single
                            // avatar_picture.jpg in the files path.
                            if (f.exists()) {
                                f.delete();
                            }
                            //保存到具体文件
                            File file = BitMapUtil.saveBitmapFile(bitmap, f);
                            mFilePath = file.getPath();
                            //只保存最新的
                            imageCache.setCache(file.getName(), CommonUtils.orientation(file));
                            // The file name, avatar_picture.jpg, is both the cache key and the key
                            // handed to the preview.
                            mImageCacheKey = file.getName();
                            showPicture();
                        } else {
                            Toast.makeText(view.getContext(), getString(R.string.cancel_choose), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        if (getArguments() != null) {
            // A key from the caller. initView shows its cached image when it is non-blank.
            mImageCacheKey = getArguments().getString("imageCacheKey");
        }
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused, but initView and choicePictureType run on every call and set their
        // listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dialog_avatar_picture, container, false);
        }
        initView();
        choicePictureType();
        return view;
    }


    private void initView() {
        imageCache = ImageCacheUtil.getInstance();
        dialogLocationPictureBtn = view.findViewById(R.id.dialog_location_picture_btn);

        dialogLocationPicture = view.findViewById(R.id.dialog_location_picture);
        dialogLocationPictureCover = view.findViewById(R.id.dialog_location_picture_cover);
        previewPictureBtn = view.findViewById(R.id.preview_picture_btn);
        previewPictureBtn.setOnClickListener(b -> {
            // The preview needs a cache key. It is passed on under the same argument name this
            // dialog reads.
            if (StrUtil.isBlank(mImageCacheKey)) {
                DialogUtil.showErrorPopTip(getString(R.string.shootOrSelectPicture));
                return;
            }
            //预览图片
            PreviewAvatarDialog previewAvatarDialog = new PreviewAvatarDialog();
            Bundle arguments = new Bundle();
            arguments.putString("imageCacheKey", mImageCacheKey);
            previewAvatarDialog.setArguments(arguments);
            previewAvatarDialog.show(getChildFragmentManager(), "previewAvatarDialog");
        });
        confirmPicture = view.findViewById(R.id.confirm_picture);
        confirmPicture.setOnClickListener(b -> {
            // Three cases. No new file but a key from the arguments: close without calling back.
            // Neither: show an error and stay open. A new file: call back with its path, then
            // close.
            if (StrUtil.isBlank(mFilePath)) {
                if (StrUtil.isNotBlank(mImageCacheKey)) {
                    dismiss();
                    return;
                }
                DialogUtil.showErrorPopTip(getString(R.string.shootOrSelectPicture));
                return;
            }
            cameraPictureCallBack.previewPictureFile(mFilePath);
            dismiss();
        });
        closeTakePicture = view.findViewById(R.id.close_take_picture);
        closeTakePicture.setOnClickListener(b -> dismiss());
        // Shows the picture passed in by key as soon as the dialog opens.
        if (StrUtil.isNotBlank(mImageCacheKey)) {
            showPicture();
        }
    }

    /**
     * 选择图片类型
     */
    private void choicePictureType() {
        dialogLocationPictureBtn.setOnClickListener(b ->
                new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                        .setGravityCenter(true)
                        .addItem(getResources().getDrawable(R.drawable.take_picture, null), getResources().getString(R.string.shooting))
                        .addItem(getResources().getDrawable(R.drawable.photo_album, null), getResources().getString(R.string.photoAlbum))
                        .setAddCancelBtn(true)
                        .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                            dialog.dismiss();
                            // Position 0 is the camera and 1 is the gallery; any other position
                            // does nothing.
                            switch (position) {
                                case 0://拍照
                                    PreviewCameraDialog previewCameraDialog = new PreviewCameraDialog();
                                    // The camera dialog is a child of this one. Its result comes
                                    // back through showPictureBus, not as a return value.
                                    previewCameraDialog.show(getChildFragmentManager(), "PreviewActivity");
                                    break;
                                case 1:// 相册
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                    // Picks from the external image store. The result goes to
                                    // launcher.
                                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    launcher.launch(photoPickerIntent);
                                    break;
                            }
                        }).build().show());
    }

    /**
     * 图片裁剪
     */
    private void pictureCropping(Uri uri) {
        // Asks for a 1:1 crop box and a 200 by 200 output. With return-data true, the bitmap is
        // returned in the result extras rather than written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出图片大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        launcherCrop.launch(intent);
    }

    /**
     * 接受 eventBus 值
     *
     * @param f
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void showPictureBus(File f) {
        // The photo file that PreviewCameraDialog posts on the default bus. The file name becomes
        // the cache key.
        mFilePath = f.getPath();
        //存储图片到缓存中
        imageCache.setCache(f.getName(), CommonUtils.orientation(f));
        mImageCacheKey = f.getName();
        // Camera and crop results meet here, so both display the same way.
        showPicture();
    }


    /**
     * 显示图片
     */
    private void showPicture() {
        // Reads the bitmap by the current key and hides the cover, so the placeholder disappears
        // once an image is shown.
        dialogLocationPicture.setImageBitmap(imageCache.getCache(mImageCacheKey));
        dialogLocationPictureCover.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Done in onStart, when getDialog() already returns the dialog and its window. The width
        // is stretched to the full screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        //背景透明
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so no camera File events reach this dialog after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
