/*
 * Static helpers used across screens: placing calls, wiring password, clear and enable behaviour
 * onto input views, showing and hiding the keyboard, measuring the screen and views, rotating
 * images, masking and checking phone numbers, and opening a chat. The only shared state is
 * lastClickTime, which is read and written only inside the synchronized intercept. Several helpers
 * just attach listeners and return, so their work happens later on the UI thread.
 * goLaunchChatSession makes its network call on a pooled thread and posts the fragment back to the
 * UI thread.
 */
package com.privirix.passenger.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.model.LatLng;
import com.privirix.passenger.R;
import com.privirix.passenger.components.im.ChatSessionFragment;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.domain.im.ImChat;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 公共工具类：键盘、输入框、按钮、屏幕尺寸、电话、图片、坐标及聊天入口
 */
public class CommonUtils {

    /** 两次点击的最小间隔(毫秒) */
    private static final long CLICK_INTERVAL = 1000;
    /** 打开键盘前等待页面布局的时间(毫秒) */
    private static final long KEYBOARD_DELAY = 300;

    /** 上次放行的点击时间，初值保证首次点击不被拦截 */
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * 拨打电话：有拨号权限时直接呼叫，否则打开拨号盘；同时关闭等待框
     * @param activity 当前页面
     * @param number 电话号码
     */
    public static void actionCallPhone(Activity activity, String number) {
        // The wait dialog is closed first so it does not stay over the page once the dialler
        // opens.
        DialogUtil.closeWait();
        // ACTION_CALL needs the CALL_PHONE permission; without it, ACTION_DIAL opens the dialler
        // with the number filled in, and the user has to press call.
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        activity.startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * 点击按钮切换密码显示/隐藏，按钮为图片时同时切换图标
     * @param context 上下文
     * @param toggle 切换按钮
     * @param editText 密码输入框
     */
    public static void changeVisible(Context context, View toggle, EditText editText) {
        // Only the listener is attached here; each later click flips the field between hidden and
        // shown.
        toggle.setOnClickListener(v -> {
            // The field counts as hidden only when its current method is a
            // PasswordTransformationMethod; any other method, including none, counts as shown, so
            // the click hides it.
            boolean hidden = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
            editText.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the switch.
            editText.setSelection(editText.getText().length());
            // The icon shows the new state: password_visible after the text is revealed,
            // password_invisible after it is hidden.
            if (toggle instanceof ImageView) {
                ((ImageView) toggle).setImageDrawable(ContextCompat.getDrawable(context, hidden ? R.drawable.password_visible : R.drawable.password_invisible));
            }
        });
    }

    /**
     * 点击按钮清空输入框
     */
    public static void clearText(View clearBtn, EditText editText) {
        // Setting empty text fires any TextWatcher, so a button wired by textChangeListener is
        // disabled as well.
        clearBtn.setOnClickListener(v -> editText.setText(""));
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyBoard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to hide the keyboard against.
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 打开软键盘并让输入框获得焦点
     * @param activity 当前页面
     * @param editText 输入框
     * @param inputType 输入类型(如3为电话号码键盘)，null时不改变
     */
    public static void openKeyBoard(Activity activity, EditText editText, Integer inputType) {
        // Example: 3 (InputType.TYPE_CLASS_PHONE) switches to the phone keypad, while null keeps
        // the current input type.
        if (inputType != null) {
            editText.setInputType(inputType);
        }
        // Focusability is turned on first because requestFocus does nothing for a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The 300 ms delay lets the field be laid out and focused before showSoftInput runs;
        // SHOW_IMPLICIT marks the request as one the user did not explicitly make.
        editText.postDelayed(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT), KEYBOARD_DELAY);
    }

    /**
     * 字体放大后需要增加的高度(px)：四分之一屏高乘以放大比例，默认字体为0
     */
    public static int compensationFontSizeHeightPx(Activity activity) {
        // Example: a saved scale of 1.2 on a 2000 px screen gives (0.2 × 2000) / 4 = 100 px. A
        // scale of 1 gives 0, a scale below 1 gives a negative value, and the cast truncates
        // toward zero.
        float scale = ShareUtils.getFloat(activity, "font_size");
        return (int) ((scale - 1f) * getScreenHeight(activity) / 4);
    }

    /**
     * 拍照、裁剪图片的保存目录
     */
    public static String getFilesPath(Context context) {
        // This is the app-specific external pictures folder, which needs no storage permission and
        // is removed together with the app.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 系统语言
     */
    public static Locale getSystemLocale() {
        // Reads the system-wide configuration rather than the app's, so an in-app language
        // override does not change the result; index 0 is the user's first preferred locale.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * 测量控件内容本身的高度(px)
     * @param activity 当前页面
     * @param layoutResId 控件id
     */
    public static int getViewHeight(Activity activity, int layoutResId) {
        View view = activity.findViewById(layoutResId);
        // measure(0, 0) passes UNSPECIFIED with size 0 for both dimensions, so the result is the
        // content's natural height, whatever limits the parent sets.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /**
     * 开启与对方的聊天：先向服务器开启聊天室，再把聊天界面放入容器
     * @param activity 当前页面
     * @param containerId 容器id
     * @param selfUserType 自己的用户类型
     * @param targetName 对方名称(聊天标题)
     * @param targetUserType 对方用户类型
     * @param targetUserId 对方用户id
     */
    public static void goLaunchChatSession(FragmentActivity activity, int containerId, Integer selfUserType, String targetName, Integer targetUserType, Long targetUserId) {
        // The blocking request runs on a pooled thread so the network call never holds the UI
        // thread.
        ThreadPoolUnit.getCachedThreadPool().execute(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("chatSourceUserType", selfUserType);
            params.put("chatTargetUserType", targetUserType);
            params.put("chatTargetUserId", targetUserId);
            // Blocks this worker thread until the server replies.
            JsonResult result = JsonResult.getInstance(ApiUtils.postSync(activity, ApiConstants.imChatLaunchChat, params, ApiUtils.setTokenHeader(activity), true));
            // On failure, the server's message is shown from this worker thread, and no fragment
            // is added.
            if (!result.isSuccess()) {
                DialogUtil.showError(result.getMsg());
                return;
            }
            // The response data is mapped to ImChat, whose chat id and object are then passed to
            // the fragment.
            ImChat chat = GsonUtil.jsonToBean(result.getDataJson(), ImChat.class);
            // The transaction is posted to the UI thread; addToBackStack lets Back remove the chat
            // and return to the page underneath.
            activity.runOnUiThread(() -> activity.getSupportFragmentManager().beginTransaction()
                    .add(containerId, ChatSessionFragment.newInstance(chat.getChatId(), targetName, targetUserType, targetUserId, chat))
                    .addToBackStack(null)
                    .commit());
        });
    }

    /**
     * 防止频繁点击
     * @return 距上次放行不足1秒时为true(应拦截)
     */
    public static synchronized boolean intercept() {
        // elapsedRealtime is monotonic and does not follow wall-clock changes, so the interval
        // stays correct after the time is changed.
        long now = SystemClock.elapsedRealtime();
        // Example: clicks at 5000 and 5600 ms: the second is within 1000 ms and is blocked, and
        // lastClickTime stays at 5000, so a click at 6000 passes. The starting value of -1000 lets
        // the very first click through.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        // Only clicks that pass update the time, so repeated blocked clicks do not extend the
        // wait.
        lastClickTime = now;
        return false;
    }

    /**
     * 两个坐标是否相同
     */
    public static boolean isLatlngEqual(LatLng first, LatLng second) {
        // Doubles are compared exactly, so coordinates that differ only in the last digit count as
        // different, and any null gives false.
        return first != null && second != null && first.latitude == second.latitude && first.longitude == second.longitude;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetConnection(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机号脱敏：中间四位显示为*，如 13812345678 -> 138****5678
     */
    public static String mobileEncrypt(String phone) {
        // Null and strings of four characters or fewer are returned unchanged.
        if (phone == null || phone.length() <= 4) {
            return phone;
        }
        // Centres the four masked characters. Example: 13812345678 has 11 characters, so start =
        // (11 - 4) / 2 = 3, giving 138****5678; the 8-digit 66123456 gives start 2 and 66****56.
        int start = (phone.length() - 4) / 2;
        return phone.substring(0, start) + "****" + phone.substring(start + 4);
    }

    /**
     * 读取图片并按拍摄方向(EXIF)旋转摆正
     * @param file 图片文件
     * @return 图片，无法解码时为null
     */
    public static Bitmap orientation(File file) {
        // Decodes the image at full size; when the file cannot be decoded, the method returns
        // null.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            // getRotationDegrees turns the EXIF orientation into 0, 90, 180 or 270; an unreadable
            // EXIF block is treated as 0.
            degrees = new ExifInterface(file.getPath()).getRotationDegrees();
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            // The image is already upright, so the decoded bitmap is returned with no copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a rotated, filtered copy; for 90 or 270 degrees the result has width and height
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 设置按钮是否可点击及对应背景色，可在任意线程调用
     */
    public static void setBtnEnabled(Activity activity, boolean enabled, QMUIRoundButton button) {
        // Posting to the UI thread lets worker threads call this method; runOnUiThread runs the
        // block at once when the caller is already on the UI thread.
        activity.runOnUiThread(() -> {
            button.setEnabled(enabled);
            // The enabled look uses tot_blue and the disabled look uses macao_disable_blue,
            // replacing any background colour set earlier.
            button.setBackgroundColor(ContextCompat.getColor(activity, enabled ? R.color.tot_blue : R.color.macao_disable_blue));
        });
    }

    /**
     * 输入框有内容(去掉首尾空格)时按钮才可点击
     */
    public static void textChangeListener(Activity activity, EditText editText, QMUIRoundButton button) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so text made only of spaces keeps the button disabled; the
                // button's state is untouched until the first edit.
                setBtnEnabled(activity, s.toString().trim().length() > 0, button);
            }
        });
    }

    /**
     * 按区号校验手机号格式，不通过时提示错误
     * @param activity 当前页面
     * @param phoneText 手机号输入框
     * @param areaCode 区号(86、852、853等)，null时只校验为5到15位数字
     * @return 是否通过
     */
    public static boolean verifyPhone(Activity activity, EditText phoneText, String areaCode) {
        // Leading and trailing spaces are trimmed before the checks.
        String phone = phoneText.getText().toString().trim();
        if (phone.isEmpty()) {
            DialogUtil.showError("请输入手机号");
            return false;
        }
        String pattern;
        // Example: area code 853 with 61234567 matches 6 followed by seven digits and passes; 852
        // needs eight digits starting with 2 to 9, and 86 needs eleven digits starting with 1.
        if ("86".equals(areaCode)) {
            pattern = "1\\d{10}";
        } else if ("852".equals(areaCode)) {
            pattern = "[2-9]\\d{7}";
        } else if ("853".equals(areaCode)) {
            pattern = "6\\d{7}";
        } else {
            // Any other area code, or null, only requires 5 to 15 digits.
            pattern = "\\d{5,15}";
        }
        // String.matches must match the whole input, so any extra character fails the check.
        if (!phone.matches(pattern)) {
            DialogUtil.showError("手机号格式不正确");
            return false;
        }
        return true;
    }
}
