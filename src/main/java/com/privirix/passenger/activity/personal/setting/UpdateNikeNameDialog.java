/*
 * Shows a full-width dialog for editing a nickname. The starting text comes from the "nikeName"
 * argument. Confirm validates the entered text, passes it to the INikeNameCallBack and dismisses
 * the dialog; the close icon only dismisses. The callback must be set through setNikeNameCallBack
 * before the user presses confirm, because the click handler calls it without a null check.
 */
package com.privirix.passenger.activity.personal.setting;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.hutool.core.util.StrUtil;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.service.INikeNameCallBack;
import com.privirix.passenger.utils.DialogUtil;

public class UpdateNikeNameDialog extends DialogFragment {
    private View view;
    /**
     * Holds the argument value until the text view is filled, then the text read when confirm is
     * pressed.
     */
    private String nikeName;
    private TextView nikeNameTextView;
    private QMUIRoundButton confirmButton;
    private INikeNameCallBack nikeNameCallBack;

    public INikeNameCallBack getNikeNameCallBack() {
        return nikeNameCallBack;
    }

    public void setNikeNameCallBack(INikeNameCallBack nikeNameCallBack) {
        this.nikeNameCallBack = nikeNameCallBack;
    }

    /**
     * Reads the argument before super.onCreate. With no arguments the field stays null, and the
     * text view starts empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            nikeName = getArguments().getString("nikeName");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused on later onCreateView calls, but
        // initView still runs each time and binds the views and listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dialog_nickname, container, false);
        }
        initView();
        return view;
    }

    private void initView() {
        nikeNameTextView = view.findViewById(R.id.nike_name_text_view);
        nikeNameTextView.setText(this.nikeName);
        //确认按钮
        confirmButton = view.findViewById(R.id.confirm_nike_name);
        confirmButton.setOnClickListener(v -> {
            this.nikeName = String.valueOf(nikeNameTextView.getText());
            // Blank text is rejected first, then anything shorter than two characters, so "A"
            // shows the rule error and "Al" is accepted.
            if (StrUtil.isBlank(this.nikeName)) {
                DialogUtil.showError(this.getString(R.string.fillInNikeName));
                return;
            }
            if (this.nikeName.length() < 2){
                DialogUtil.showError(this.getString(R.string.please_input_nickname_by_rule));
                return;
            }
            nikeNameCallBack.updateNikeNameCallBack(this.nikeName);
            this.dismiss();
        });
        //关闭图标
        ImageButton backIcon = view.findViewById(R.id.close_update_nike_name);
        backIcon.setOnClickListener(v -> this.dismiss());
    }

    /**
     * Widens the dialog window to the full screen width and gives its decor view a ColorDrawable
     * of 0, a fully transparent color, so only the layout's own background shows. This is done
     * before super.onStart.
     */
    @Override
    public void onStart() {
        //宽度铺满，高适应内容
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
        //设置背景为空
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(0));
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
