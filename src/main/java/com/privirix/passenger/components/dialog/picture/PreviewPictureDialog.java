/*
 * A full-width dialog with a transparent background that shows one bitmap from ImageCacheUtil,
 * plus a close button. The cache key comes from the "imageCacheKey" argument, which is read in
 * onCreate before the view is built, so the argument must be set before the dialog is shown.
 */
package com.privirix.passenger.components.dialog.picture;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privirix.passenger.R;
import com.privirix.passenger.utils.ImageCacheUtil;

public class PreviewPictureDialog extends DialogFragment {

    private View view;
    private String mImageCacheKey;

    @Override
    public void onStart() {
        // Widens the dialog window to the screen and clears its background before super.onStart
        // shows it.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments the key stays null, and getCache is then called with null.
        if (getArguments() != null) {
            mImageCacheKey = getArguments().getString("imageCacheKey");
        }
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = android.R.style.Theme_Holo_Light;
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused if onCreateView runs again. initView still rewires
        // it each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_preview_picture, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        final ImageCacheUtil imageCacheUtil = ImageCacheUtil.getInstance();
        ImageButton closeBtn = view.findViewById(R.id.close_preview_picture);
        closeBtn.setOnClickListener(view -> dismiss());
        ImageView previewPicture = view.findViewById(R.id.preview_picture);
        // Whatever ImageCacheUtil holds under the key at this moment is shown; later changes to
        // the cache are not reflected.
        previewPicture.setImageBitmap(imageCacheUtil.getCache(mImageCacheKey));
    }

}
