/*
 * Runs the password login screen and the routes that leave it: SMS login, password recovery,
 * language choice, area code choice and the agreement links. The order in onCreate matters,
 * because init and initPassword look up the fields that signClickListener and initAgreement use
 * later. A login posts phone, password and area code from a pool task. On success it stores the
 * returned token and passenger data, plus the phone and area code, through ShareUtils, runs Baidu
 * map setup on the UI thread and opens MainActivity. The saved phone and area code prefill the
 * form on the next visit.
 */
package com.privirix.passenger.activity.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.kongzue.dialogx.dialogs.FullScreenDialog;
import com.orhanobut.hawk.Hawk;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.retrieve.PhoneRetrieve;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseActivity;
import com.privirix.passenger.base.FragmentBackHandler;
import com.privirix.passenger.components.dialog.area.DialogArea;
import com.privirix.passenger.components.dialog.permission.DialogCameraPermission;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.LanguageEnum;
import com.privirix.passenger.domain.JsonResult;
import com.privirix.passenger.permission.RequestPermissions;
import com.privirix.passenger.utils.ApiUtils;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.privirix.passenger.utils.ThreadPoolUnit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {

    private QMUIRoundButton sign;
    private EditText phone;
    private EditText password;
    private DialogArea dialogArea;
    private TextView loginAreaCodeText;
    /**
     * Starting area code. initAreaCode replaces it with the last saved code and the area dialog
     * with the user's pick; it is shown with the prefix and sent with phone checks and login.
     */
    private String loginAreaCode = "853";
    private CheckBox agreement;
    /**
     * Read from Hawk at start; the checkbox listener keeps the stored "isConsent" value in step
     * with the box.
     */
    private Boolean isConsent;

    /**
     * Time in milliseconds of the last back press that showed the exit tip. Starting at 0 makes
     * the first press always show the tip.
     */
    private Long mExitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isConsent = Hawk.get("isConsent", false);
        initPermissions();
        init();
        initAreaCode();
        initPassword();
        initLanguage();
        //登录
        signClickListener();
        //登录选择协议
        initAgreement();
    }

    /**
     * A back press first goes to FragmentBackHandler, for example to leave the recovery fragment.
     * Otherwise, two presses within 2000 ms close every activity. Example: a press at t=10000
     * shows the tip and stores 10000. A press at 11500 differs by 1500 and exits, while a press at
     * 12500 differs by 2500 and shows the tip again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!FragmentBackHandler.handlerBackPress(LoginActivity.this)) {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    DialogUtil.showWarnPopTip(getString(R.string.again_exit_process));
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppManager.getInstance().removeAllActivity();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called after a successful login. Privacy consent is set before initialize runs, and the
     * coordinate type is set to GCJ02.
     */
    private void setBaiduAgreement() {
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    /**
     * Makes each bracketed occurrence of the user agreement and privacy agreement titles in the
     * string tappable. A tap opens AgreementActivity with the matching title and type; text
     * outside the brackets stays plain.
     */
    private SpannableString generateSp(TextView textView, String string) {
        String mUseAgreement = "《" + getString(R.string.user_agreement) + "》";
        String mPrivacyProtocol = "《" + getString(R.string.privacy_agreement) + "》";
        SpannableString sp = new SpannableString(string);
        int start = 0;
        while (true) {
            int useAgreement = string.indexOf(mUseAgreement, start);
            // indexOf returns -1 when there is no further match, which ends the loop; a string
            // without the title gets no span.
            if (useAgreement <= -1) {
                break;
            }
            int end = useAgreement + mUseAgreement.length();
            QMUITouchableSpan touchableSpan =
                    new QMUITouchableSpan(textView, R.attr.app_skin_span_normal_text_color, R.attr.app_skin_span_pressed_text_color,
                            R.attr.app_skin_span_normal_bg_color, R.attr.app_skin_span_pressed_bg_color) {
                        @Override
                        public void onSpanClick(View widget) {
                            Intent intent = new Intent();
                            intent.putExtra("title", getString(R.string.user_agreement));
                            intent.putExtra("type", "user");
                            startActivity(intent.setClass(LoginActivity.this, AgreementActivity.class));
                        }
                    };
            sp.setSpan(touchableSpan, useAgreement, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The search resumes at the span end so the same match is not found again and the loop
            // can finish. Example: a bracketed title at index 4 that is 6 characters long gets a
            // span from 4 to 10, and the next search starts at 10.
            start = end;
        }
        //privacy agreement
        int privacyStart = 0;
        // Same scan for the privacy title, with its own cursor, so both titles are found anywhere
        // in the text.
        while (true) {
            int privacyAgreement = string.indexOf(mPrivacyProtocol, privacyStart);
            if (privacyAgreement <= -1) {
                break;
            }
            int end = privacyAgreement + mPrivacyProtocol.length();
            QMUITouchableSpan touchableSpan =
                    new QMUITouchableSpan(textView, R.attr.app_skin_span_normal_text_color, R.attr.app_skin_span_pressed_text_color,
                            R.attr.app_skin_span_normal_bg_color, R.attr.app_skin_span_pressed_bg_color) {
                        @Override
                        public void onSpanClick(View widget) {
                            Intent intent = new Intent();
                            intent.putExtra("title", getString(R.string.privacy_agreement));
                            intent.putExtra("type", "privacy");
                            startActivity(intent.setClass(LoginActivity.this, AgreementActivity.class));
                        }
                    };
            sp.setSpan(touchableSpan, privacyAgreement, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            privacyStart = end;
        }
        return sp;
    }

    private void init() {
        sign = super.findViewById(R.id.sign);
        phone = super.findViewById(R.id.phone);
        // 是否同意协议
        agreement = super.findViewById(R.id.agreement);
        // Each change of the box is stored at once, so consent carries over when this screen is
        // recreated.
        agreement.setOnCheckedChangeListener((buttonView, isChecked) -> Hawk.put("isConsent", isChecked));
    }


    /**
     * A phone saved by an earlier successful login takes priority over the "phoneNumber" extra
     * sent by another screen.
     */
    private void initPassword() {
        password = super.findViewById(R.id.password);
        CommonUtils.clearText(findViewById(R.id.password_close), password);
        CommonUtils.changeVisible(this, findViewById(R.id.password_visible), password);
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        String userPhone = ShareUtils.getString(getApplicationContext(), SysConstants.USER_PHONE);
        if (StrUtil.isNotBlank(userPhone)) {
            phone.setText(userPhone);
        } else {
            phone.setText(phoneNumber);
        }
        CommonUtils.textChangeListener(this, password, sign);
    }

    /**
     * The label shows the last saved area code if it is not blank, otherwise 853.
     */
    private void initAreaCode() {
        dialogArea = new DialogArea(this);
        //優先初始顯示 上次登錄區號
        String areaCode = ShareUtils.getString(this, SysConstants.AREA_CODE);
        if (StringUtils.isNotBlank(areaCode)) {
            loginAreaCode = areaCode;
        }
        loginAreaCodeText = findViewById(R.id.login_area_code);
        loginAreaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, loginAreaCode));
        loginAreaCodeText.setOnClickListener(v -> {
            // The wait dialog closes in loadDataSuccess once the area data has loaded. handleEvent
            // reads the user's choice from dialogArea and refreshes the label.
            DialogUtil.showWait(getString(R.string.load_data));
            dialogArea.dialog(new DialogArea.AreaEvent() {

                @Override
                public void loadDataBefore() {

                }

                @Override
                public void loadDataSuccess() {
                    DialogUtil.closeWait();
                }

                @Override
                public void handleEvent(FullScreenDialog dialog, View view) {
                    loginAreaCode = dialogArea.getAreaCode();
                    loginAreaCodeText.setText(String.format("%s%s", SysConstants.area_code_prefix, loginAreaCode));
                }

            });
        });

    }

    private void signClickListener() {
        //判断密码框输入状态,设置登录按钮状态
        CommonUtils.setBtnEnabled(this, (password.getText().length() > 0), sign);
        sign.setOnClickListener(v -> {
            // Both login paths stop until the agreement box is ticked; they close the keyboard and
            // show an error tip instead.
            if (!agreement.isChecked()) {
                CommonUtils.closeKeyBoard(this);
                DialogUtil.showErrorPopTip(getString(R.string.need_agree_agreement));
                return;
            }
            DialogUtil.showWait(getString(R.string.login_dialog));
            // login only runs when CommonUtils.verifyPhone accepts the phone for the current area
            // code.
            if (CommonUtils.verifyPhone(this, phone, loginAreaCode)) {
                login();
            }
        });
        //使用验证码登录
        TextView loginBySmsButton = findViewById(R.id.sms_login);
        loginBySmsButton.setOnClickListener(v -> {
            if (!agreement.isChecked()) {
                CommonUtils.closeKeyBoard(this);
                DialogUtil.showErrorPopTip(getString(R.string.need_agree_agreement));
                return;
            }
            Intent intent = new Intent(this, SmsLoginActivity.class);
            // The trimmed phone is passed on only when it is not blank, so the SMS screen can
            // prefill it.
            if (StrUtil.isNotBlank(phone.getText().toString().trim())) {
                intent.putExtra("phoneNumber", phone.getText().toString().trim());
            }
            super.skipPageWithParams(SmsLoginActivity.class, intent, false);
        });
        //找回密码
        TextView retrieve = findViewById(R.id.retrieve_password);
        retrieve.setOnClickListener(v -> {
            // Recovery opens as a fragment inside login_layout, which is why onKeyDown asks
            // FragmentBackHandler first.
            super.replaceFragment(new PhoneRetrieve(), R.id.login_layout);
        });
    }


    /**
     * The request and the storing of its result run as one task on ThreadPoolUnit's single-thread
     * pool, off the UI thread; only the Baidu setup is posted back with runOnUiThread.
     */
    private void login() {
        ThreadPoolUnit.getSingleThreadPool().execute(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put(SysConstants.USER_PHONE, phone.getText().toString().trim());
            map.put("password", password.getText().toString().trim());
            map.put("areaCode", loginAreaCode);
            JsonResult jsonResult = JsonResult.getInstance(
                    ApiUtils.postSync(this, "/passengerClient/common/passengerLogin", map, new HashMap(), true));
            if (jsonResult.isSuccess()) {
                runOnUiThread(this::setBaiduAgreement);
                // On success the data JSON is read as a map. access_token and the passenger data
                // entry are stored as strings, and a missing key is stored as the text "null".
                Map<String, Object> data = JSON.parseObject(jsonResult.getDataJson(), Map.class);
                ShareUtils.putString(this, "token", String.valueOf(data.get("access_token")));
                ShareUtils.putString(this, SysConstants.PASSENGER_DATA,
                        String.valueOf(data.get(SysConstants.PASSENGER_DATA)));
                ShareUtils.putString(this, SysConstants.USER_PHONE, phone.getText().toString().trim());
                // initPassword and initAreaCode read the phone and area code saved here on the
                // next visit.
                ShareUtils.putString(this, SysConstants.AREA_CODE, loginAreaCode);
                DialogUtil.closeWait();
                super.skipPage(MainActivity.class, true);
            } else {
                DialogUtil.showError(jsonResult.getMsg());
            }
        });
    }

    private void initAgreement() {
        QMUISpanTouchFixTextView textView = findViewById(R.id.qmui_agreement);
        // Tapping the agreement text toggles the checkbox, and its listener then updates the
        // stored consent.
        textView.setOnClickListener(v -> {
            agreement.setChecked(!agreement.isChecked());
        });
        textView.setMovementMethodDefault();
        String agreement = getResources().getString(R.string.agreement);
        textView.setText(generateSp(textView, agreement));
    }

    private void initPermissions() {
        RequestPermissions requestPermissions = new RequestPermissions(this);
        // On Android 13 (API 33) and later, the notification permission is requested; older
        // versions show the camera permission dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 推送通知权限
            requestPermissions.isPostNotifications();
        } else {
            // 權限提示
            new DialogCameraPermission(this).open();
        }
    }

    /**
     * Sheet rows are ordered 0 follow system, 1 simplified Chinese, 2 traditional Chinese and 3
     * English. That index is stored as "languagePosition", pre-checks the row the next time the
     * sheet opens, and is mapped to a Locale by LanguageEnum.fromValue.
     */
    private void initLanguage() {
        TextView changeLanguage = findViewById(R.id.language_btn);
        changeLanguage.setOnClickListener(v -> {
            //默认选中已有语言
            int languagePosition = ShareUtils.getInteger(this, "languagePosition", 0);
            new QMUIBottomSheet.BottomListSheetBuilder(this).setGravityCenter(true).addItem(getString(R.string.follow_system))
                    .addItem(getString(R.string.simplified_chinese)).addItem(getString(R.string.traditional_chinese))
                    .addItem("English").setAddCancelBtn(true).setNeedRightMark(true).setCheckedIndex(languagePosition)
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        dialog.dismiss();
                        //选中当前语言不响应
                        if (languagePosition == position) return;
                        Locale selectLanguage = LanguageEnum.fromValue(position).getName();
                        changeLanguage(selectLanguage);
                        ShareUtils.putInteger(this, "languagePosition", position);
                    }).build().show();
        });
    }

    /**
     * Sets the new locale on the resources' configuration, then reopens LoginActivity so its
     * strings load in that language.
     */
    protected void changeLanguage(Locale locale) {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.setLocale(locale);
        res.updateConfiguration(config, dm);
        super.skipPage(LoginActivity.class, true);
    }

}
