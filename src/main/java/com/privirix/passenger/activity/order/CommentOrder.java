/*
 * Shows the order comment screen by hiding the action bar, making the status bar translucent with
 * light-mode icons, and then inflating the comment layout.
 */
package com.privirix.passenger.activity.order;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.privirix.passenger.R;

import java.util.Objects;

public class CommentOrder extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        Objects.requireNonNull(getSupportActionBar()).hide();
        // 状态栏透明并将布局内容延伸到状态栏内
        QMUIStatusBarHelper.translucent(this);
        // 设置状态栏颜色
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order);
    }

}
