package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.alibaba.fastjson2.JSONObject;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.activity.login.StartPage;
import com.privirix.passenger.activity.personal.AboutPlatform;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.utils.AppUpdateUtil;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs of profile and settings, from the user centre.
 */
public class ProfileJobsTest extends AppTestCase {

    /**
     * Edit the profile; a one-character nickname is refused, a new one and the gender are
     * saved, held by the stand-in and shown by the user centre.
     */
    @Test
    public void editProfile() {
        String phone = newPassenger();
        String token = signIn(phone);
        UserCenter center = settings();
        clickText(center, center.getString(R.string.personal_data));
        clickText(center, center.getString(R.string.nickName));

        View dialog = latestDialog();
        type(dialog, R.id.nike_name_text_view, "甲");
        click(dialog, R.id.confirm_nike_name);
        waitForText(center, center.getString(R.string.please_input_nickname_by_rule));
        type(dialog, R.id.nike_name_text_view, "小明同学");
        click(dialog, R.id.confirm_nike_name);
        clickText(center, center.getString(R.string.sex));
        clickText(latestDialog(), center.getString(R.string.woman));
        click(center, R.id.change_person_btn);
        waitForText(center, center.getString(R.string.update_success));

        JSONObject stored = get("/passengerClient/common/getPhone/" + AREA_CODE + "/" + phone, token).getJSONObject("data");
        assertEquals("小明同学", stored.getString("passengerName"));
        assertEquals(1, stored.getIntValue("sex"));
        UserCenter again = launch(UserCenter.class);
        assertEquals("小明同学", text(again, R.id.user_name));
    }

    /**
     * The avatar; the camera finds no camera here and takes no picture; one from the
     * gallery (picked, cropped) is uploaded and saved.
     */
    @Test
    public void changeAvatar() throws Exception {
        String phone = newPassenger();
        String token = signIn(phone);
        UserCenter center = settings();
        clickText(center, center.getString(R.string.personal_data));
        clickText(center, center.getString(R.string.headImage));
        View avatar = latestDialog();

        click(avatar, R.id.dialog_location_picture_btn);
        clickText(latestDialog(), center.getString(R.string.shooting));
        Dialog camera = ShadowDialog.getLatestDialog();
        click(latestDialog(), R.id.take_picture_btn);
        camera.dismiss();

        click(avatar, R.id.dialog_location_picture_btn);
        clickText(latestDialog(), center.getString(R.string.photoAlbum));
        File picture = new File(app.getFilesDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity screen = shadowOf(center);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        Intent crop = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        idle();
        View old = find(center.getWindow().getDecorView(), v -> v instanceof QMUIRadiusImageView);
        click(avatar, R.id.confirm_picture);
        // The row shows the old avatar at first; the uploaded one takes its place.
        waitUntil("uploaded avatar shown", () -> find(center.getWindow().getDecorView(), v -> v instanceof QMUIRadiusImageView) != old);
        assertEquals(1, ((ViewGroup) find(center.getWindow().getDecorView(), v -> v instanceof QMUIRadiusImageView).getParent()).getChildCount());
        click(center, R.id.change_person_btn);
        waitForText(center, center.getString(R.string.update_success));

        String stored = get("/passengerClient/common/getPhone/" + AREA_CODE + "/" + phone, token)
                .getJSONObject("data").getString("avatar");
        assertTrue(stored, stored.startsWith("/upload/") && stored.endsWith(".jpg"));
    }

    /** Change the login password; a new password equal to the old one is refused first. */
    @Test
    public void changePassword() {
        String phone = newPassenger();
        signIn(phone);
        UserCenter center = settings();
        clickText(center, center.getString(R.string.account_security));
        clickText(center, center.getString(R.string.login_password));
        type(center, R.id.old_password, PASSWORD);
        type(center, R.id.new_password, PASSWORD);
        click(center, R.id.confirm_update_button);
        waitForText(center, center.getString(R.string.password_inconsistency));

        type(center, R.id.new_password, "newSecret99");
        click(center, R.id.confirm_update_button);
        waitForText(center, center.getString(R.string.update_success));
        assertEquals(200, logIn(phone, "newSecret99").getIntValue("code"));
    }

    /** Change the bound phone: the current number (a wrong one is refused) and its code, then the new one. */
    @Test
    public void changePhone() {
        String phone = newPassenger();
        signIn(phone);
        UserCenter center = settings();
        clickText(center, center.getString(R.string.account_security));
        clickText(center, center.getString(R.string.binding_phone));
        clickText(latestDialog(), center.getString(R.string.replace_phone));
        type(center, R.id.unbind_phone_text, "60000000");
        click(center, R.id.next_step);
        waitForText(center, center.getString(R.string.bind_phone_error_dialog));

        String oldCode = backend.lastSmsCode(phone);
        type(center, R.id.unbind_phone_text, phone);
        click(center, R.id.next_step);
        type(center, R.id.sms_code, newSmsCode(phone, oldCode));
        waitUntil("new phone screen", () -> center.findViewById(R.id.binding_phone_text) != null);
        String newPhone = newPhone();
        type(center, R.id.binding_phone_text, newPhone);
        // The new number's screen lies over the first one, in its container.
        click(center.findViewById(R.id.unbind_phone_fragment), R.id.next_step);
        type(center, R.id.sms_code, newSmsCode(newPhone, null));
        waitForText(center, center.getString(R.string.phone_replace_success));

        assertEquals(newPhone, ShareUtils.getString(app, SysConstants.USER_PHONE));
        assertEquals(200, logIn(newPhone, PASSWORD).getIntValue("code"));
        waitForText(center, CommonUtils.mobileEncrypt(newPhone));
    }

    /** Delete the account with an SMS code; the app returns to the login screen. */
    @Test
    public void deleteAccount() {
        String phone = newPassenger();
        signIn(phone);
        UserCenter center = settings();
        clickText(center, center.getString(R.string.account_security));
        clickText(center, center.getString(R.string.account_destroy));
        String oldCode = backend.lastSmsCode(phone);
        click(center, R.id.confirm_destroy_account_button);
        clickText(center, center.getString(R.string.continue_destroy));
        type(center, R.id.sms_code, newSmsCode(phone, oldCode));
        waitForText(center, center.getString(R.string.destroy_success_dialog));

        next(LoginActivity.class);
        assertEquals("", ShareUtils.getString(app, "token"));
        assertEquals(500, logIn(phone, PASSWORD).getIntValue("code"));
    }

    /** Change the font size on the slider; the app restarts at StartPage with the new scale. */
    @Test
    public void changeFontSize() {
        signIn(newPassenger());
        UserCenter center = settings();
        clickText(center, center.getString(R.string.font_size));
        View slider = center.findViewById(R.id.font_resize_view);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), slider.getHeight() / 2f, 0));
        click(center, R.id.finish_change_btn);
        clickText(center, center.getString(R.string.confirm));

        float largest = SysConstants.fontSizeScaleArray[SysConstants.fontSizeScaleArray.length - 1];
        assertEquals(largest, next(StartPage.class).getResources().getConfiguration().fontScale, 0);
    }

    /** Care mode: cancelling keeps the switch off; on gives the largest scale, off the default. */
    @Test
    public void careMode() {
        signIn(newPassenger());
        UserCenter center = settings();
        CompoundButton care = careSwitch(center);
        care.performClick();
        clickText(center, center.getString(R.string.cancel));
        assertFalse(care.isChecked());

        care.performClick();
        clickText(center, center.getString(R.string.confirm));
        float largest = SysConstants.fontSizeScaleArray[SysConstants.fontSizeScaleArray.length - 1];
        assertEquals(largest, next(StartPage.class).getResources().getConfiguration().fontScale, 0);

        center = settings();
        care = careSwitch(center);
        assertTrue(care.isChecked());
        care.performClick();
        clickText(center, center.getString(R.string.confirm));
        assertEquals(SysConstants.fontSizeScaleArray[1], next(StartPage.class).getResources().getConfiguration().fontScale, 0);
    }

    /**
     * About and check for updates: with no Play Store nothing answers; where Play (the
     * library's own fake) answers that there is no update, the app's "latest" tip shows. (An
     * update found goes the way BackgroundJobsTest's update check tests.)
     */
    @Test
    public void checkForUpdates() {
        AboutPlatform about = launch(AboutPlatform.class);
        waitForText(about, about.getString(R.string.version, "2.0.0.5"));
        click(about, R.id.version_btn);

        PlayAbout play = launch(PlayAbout.class);
        play.play.setUpdateNotAvailable();
        click(play, R.id.version_btn);
        waitForText(play, "当前应用已是最新版本");
    }

    /** The about screen with the Play library's fake update manager standing for the Play Store. */
    public static class PlayAbout extends AboutPlatform {
        FakeAppUpdateManager play;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            play = new FakeAppUpdateManager(this);
            appUpdateUtil = new AppUpdateUtil(this, play, launcher);
        }
    }

    /** Opens the user centre's settings. */
    private UserCenter settings() {
        UserCenter center = launch(UserCenter.class);
        click(center, R.id.handle_setting_center);
        return center;
    }

    /** The care mode switch on the settings screen. */
    private static CompoundButton careSwitch(UserCenter center) {
        View row = find(center.getWindow().getDecorView(), v -> v instanceof QMUICommonListItemView
                && center.getString(R.string.care_model).contentEquals(((QMUICommonListItemView) v).getText()));
        return ((QMUICommonListItemView) row).getSwitch();
    }
}
