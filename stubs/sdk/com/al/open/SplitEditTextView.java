/*
 * Stand-in for the SplitEditTextView library's com.al.open.SplitEditTextView (not served by any
 * registry); not the library. A small working replacement on the framework EditText: its length is
 * the layout's android:maxLength (6 when not set, and typing stops there); every change calls
 * OnInputListener.onInputChanged with the whole text, and reaching the length calls onInputFinished.
 */
package com.al.open;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码、支付密码等定长输入框。
 */
public class SplitEditTextView extends EditText {
    private static final int DEFAULT_LENGTH = 6;
    private final int length;
    private OnInputListener inputListener;

    /**
     * 布局文件构造。
     */
    public SplitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        length = array.getInt(0, DEFAULT_LENGTH);
        array.recycle();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener == null) {
                    return;
                }
                String text = s.toString();
                inputListener.onInputChanged(text);
                if (text.length() == length) {
                    inputListener.onInputFinished(text);
                }
            }
        });
    }

    /** 设置输入监听 */
    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }
}
