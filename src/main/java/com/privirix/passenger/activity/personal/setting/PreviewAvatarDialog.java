/*
 * Shows a full-width, frameless dialog with the avatar bitmap cached under the key passed as
 * "imageCacheKey", plus a button that closes it.
 */
package com.privirix.passenger.activity.personal.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.privirix.passenger.R;
import com.privirix.passenger.utils.ImageCacheUtil;

public class PreviewAvatarDialog extends DialogFragment {

    private View view;

    private String mImageCacheKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The key is read before super.onCreate. Without arguments it stays null and is still used
        // for the lookup.
        if (getArguments() != null) {
            mImageCacheKey = getArguments().getString("imageCacheKey");
        }
        // Uses no frame and the light Holo theme. onStart then widens the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_preview_acatar, container, false);
        }
        // Runs on each view creation, so the listener and the image are set again when the kept
        // view is reused.
        initView();
        return view;
    }

    private void initView() {
        ImageCacheUtil imageCache = ImageCacheUtil.getInstance();

        ImageButton closePreview = view.findViewById(R.id.close_preview_picture);
        closePreview.setOnClickListener((v) -> {
            dismiss();
        });

        ImageView preview_picture = view.findViewById(R.id.preview_picture);
        // Shows whatever the shared cache holds under the key at the moment the view is built.
        preview_picture.setImageBitmap(imageCache.getCache(mImageCacheKey));
    }

    @Override
    public void onStart() {
        // The window attributes are changed in onStart, once the dialog has a window, to fill the
        // screen width and make the decor background transparent.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        super.onStart();
    }
}
