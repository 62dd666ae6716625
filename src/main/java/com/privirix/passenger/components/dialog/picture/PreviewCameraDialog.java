/*
 * A full-screen CameraX dialog that shows a live preview, saves a capture as a JPEG, shows the
 * captured image, and then hands it on. onCreateView wires the buttons and binds the camera; each
 * lens switch binds it again. The capture button works in two phases, selected by
 * takePictureComplete. The first press saves the photo and records filePath. The next press posts
 * that file on EventBus and dismisses, unless the retake button has reset the flag. The camera
 * field is replaced on each successful bind, and the torch button acts through it.
 */
package com.privirix.passenger.components.dialog.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.hutool.core.date.DateUtil;

import com.google.common.util.concurrent.ListenableFuture;
import com.privirix.passenger.R;
import com.privirix.passenger.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class PreviewCameraDialog extends DialogFragment {

    // 相机图像
    private ImageView imageView;
    // 布局View
    private View view;
    // Future对象
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    // 拍照、切换相机和闪光灯按钮
    private ImageButton takePictureBtn, cameraRotateBtn, flashLamp;
    // 重新拍照按钮
    private TextView anewTakePicture;
    // ImageCapture对象
    private ImageCapture imageCapture;
    // 相机切换
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    // 闪光灯开关
    private boolean flashLampSwitch = false;
    // 拍摄是否完成
    private boolean takePictureComplete = false;
    // 照片地址
    private String filePath;

    /**
     * This is set by each successful bind in startCamera. Until then flashLamp() does nothing.
     */
    Camera camera = null;

    /**
     * STYLE_NO_FRAME with the Holo Light theme draws the dialog without a frame or title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Holo_Light;
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every init method and the bind listener read the view field, so it must be assigned
        // before any of them runs.
        view = inflater.inflate(R.layout.activity_take_picture, container, false);
        imageView = view.findViewById(R.id.image_view);
        initCameraRotate();
        initPhoto();
        initRephotograph();
        initFlashlight();
        // Runs after the buttons are wired; the actual bind happens later, when the provider
        // future completes.
        startCamera();
        return view;
    }

    private void initCameraRotate() {
        cameraRotateBtn = view.findViewById(R.id.camera_rotate_btn);
        cameraRotateBtn.setOnClickListener(view -> {
            // Only the lens facing is compared. Any selector that is not the back camera's
            // switches to the back camera, and the back camera switches to the front.
            if (Objects.equals(cameraSelector.getLensFacing(), CameraSelector.DEFAULT_BACK_CAMERA.getLensFacing())) {
                cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            } else {
                cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            }
            // Builds a new ImageCapture and binds again with the newly chosen selector.
            startCamera();
        });
    }

    private void initPhoto() {
        takePictureBtn = view.findViewById(R.id.take_picture_btn);
        takePictureBtn.setOnClickListener(view -> takePhoto());
    }

    private void initRephotograph() {
        anewTakePicture = view.findViewById(R.id.anew_take_picture);
        anewTakePicture.setOnClickListener(view -> {
            // Puts the screen back into preview mode. Clearing takePictureComplete makes the next
            // press of the capture button take a new photo instead of posting the current one.
            imageView.setVisibility(View.GONE);
            anewTakePicture.setVisibility(View.INVISIBLE);
            cameraRotateBtn.setVisibility(View.VISIBLE);
            takePictureBtn.setImageDrawable(getResources().getDrawable(R.drawable.take_picture_icon, null));
            takePictureComplete = false;
        });
    }

    private void initFlashlight() {
        flashLamp = view.findViewById(R.id.flash_lamp);
        flashLamp.setOnClickListener(view -> flashLamp());
    }

    @SuppressLint("RestrictedApi")
    private void startCamera() {
        // Replaces the ImageCapture on every call. takePhoto always uses the one from the most
        // recent call, which is the one bound next.
        imageCapture = new ImageCapture.Builder()
                .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                .build();
        // 构造一个ProcessCameraProvider对象
        cameraProviderFuture = ProcessCameraProvider.getInstance(view.getContext());
        // The listener runs on the main thread once ProcessCameraProvider is ready, so view
        // lookups inside it are allowed.
        cameraProviderFuture.addListener(() -> {
            try {
                // 用于绑定
                Preview preview = new Preview.Builder().build();
                PreviewView previewView = view.findViewById(R.id.viewFinder);
                previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // 获取相机
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // 检测 ， 释放
                cameraProvider.unbindAll();
                // 绑定到生命周期
                camera = cameraProvider.bindToLifecycle(
                        this, cameraSelector, preview, imageCapture);
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                // A failed bind is only logged; the dialog stays open and nothing retries.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(view.getContext()));
    }

    /**
     * Takes a photo when none is pending; otherwise posts the saved file and closes.
     */
    @SuppressLint({"RestrictedApi", "SimpleDateFormat"})
    public void takePhoto() {
        if (imageCapture != null && !takePictureComplete) {
            // 定义文件地址
            String pictureDir = CommonUtils.getFilesPath(view.getContext());
            // The name is ten digits (month, day, hour, minute, second) plus "_picture.jpg". Two
            // captures in the same second produce the same name, as do captures at the same time
            // on the same day of different years.
            String fileName = DateUtil.format(DateUtil.date(), "MMddHHmmss") + "_picture.jpg";
            // 创建文件
            File file = new File(pictureDir + File.separator + fileName);
            // 已经存在的文件已删除
            if (file.exists()) {
                // A file left under the same name is removed so the capture writes a fresh file.
                // The result of delete is not checked.
                file.delete();
            }

            ImageCapture.OutputFileOptions outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(file).build();

            // Callbacks run on the main executor, so the view changes in onImageSaved are made on
            // the UI thread.
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(view.getContext()), new ImageCapture.OnImageSavedCallback() {
                // 当图像捕获成功时调用。
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    // 文件地址
                    filePath = String.valueOf(Objects.requireNonNull(outputFileResults.getSavedUri()).getPath());
                    // 得到照片
                    Bitmap orientationBitmap = CommonUtils.orientation(new File(filePath));
                    // Shows the bitmap that CommonUtils.orientation builds from the saved file,
                    // over the preview.
                    imageView.setImageBitmap(orientationBitmap);
                    imageView.setVisibility(View.VISIBLE);
                    cameraRotateBtn.setVisibility(View.INVISIBLE);
                    anewTakePicture.setVisibility(View.VISIBLE);
                    takePictureBtn.setImageDrawable(getResources().getDrawable(R.drawable.take_picture_complete, null));
                    // From here the capture button posts and dismisses instead of capturing.
                    takePictureComplete = true;
                    // 照片保存成功的日志
                    Log.i("CameraXTest",  Objects.requireNonNull(outputFileResults.getSavedUri()).toString());
                }

                // 当图像捕获发生错误时调用
                @Override
                public void onError(@NonNull ImageCaptureException e) {
                    // 照片保存错误
                    Log.e("CameraXTest", e.toString());
                }
            });
        } else {
            // Subscribers receive the photo as a File, so no other String on the bus is taken for it.
            EventBus.getDefault().post(new File(filePath));
            // filePath was set by the capture that set takePictureComplete.
            dismiss();
        }
    }

    // 开关闪光灯
    private void flashLamp() {
        // No camera is bound yet, or the bind failed: there is no torch to switch.
        if (camera == null) {
            // Without this check, a press before the first successful bind would dereference a
            // null camera.
            return;
        }
        // flashLampSwitch follows the icon and the last enableTorch request. The result of
        // enableTorch is not checked.
        if (!flashLampSwitch) {
            flashLampSwitch = true;
            flashLamp.setImageDrawable(getResources().getDrawable(R.drawable.flash_lamp_open, null));
            camera.getCameraControl().enableTorch(true);
        } else {
            flashLampSwitch = false;
            flashLamp.setImageDrawable(getResources().getDrawable(R.drawable.flash_lamp_close, null));
            camera.getCameraControl().enableTorch(false);
        }
    }

    /**
     * 获取缓存路径
     *
     * @param context the context
     * @return the string
     */
    public String getCachePath(Context context) {
        // Uses the internal cache directory only when external storage is both not mounted and
        // removable. In every other case it uses the external cache directory.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                ? context.getCacheDir().getPath() : context.getExternalCacheDir().getPath();
    }

}
