package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.login.AgreementActivity;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.activity.login.PasswordActivity;
import com.privirix.passenger.activity.login.SmsCodeActivity;
import com.privirix.passenger.activity.login.SmsLoginActivity;
import com.privirix.passenger.activity.login.StartPage;
import com.privirix.passenger.activity.personal.ReplacePhone.BindingPhone;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.utils.ResourceDataUtil;
import com.privirix.passenger.utils.ShareUtils;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs of the account.
 */
public class AccountJobsTest extends AppTestCase {

    /**
     * After the splash the consent overlay shows; its user agreement link opens; consent goes
     * to login, and a later start of a signed-in passenger goes to the home page without the overlay.
     */
    @Test
    public void acceptPrivacyOnFirstLaunch() {
        StartPage start = launch(StartPage.class);
        waitUntil("consent overlay", () -> start.findViewById(R.id.privacy).getVisibility() == View.VISIBLE);

        clickSpan(start.findViewById(R.id.agreement), 0);
        assertEquals(ApiConstants.AGREEMENT_LOCATION + "/agreement?type=user", loadedUrl(start, R.id.web_view_test));

        click(start, R.id.consent);
        next(LoginActivity.class);
        assertTrue(Hawk.get("isConsent", false));

        signIn(newPassenger());
        StartPage again = launch(StartPage.class);
        next(MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.privacy).getVisibility());
    }

    /**
     * The privacy link of the login page opens the agreement page; its toolbar back returns to
     * login, and so does the back key.
     */
    @Test
    public void readAgreement() {
        LoginActivity login = launch(LoginActivity.class);
        clickSpan(login.findViewById(R.id.qmui_agreement), 1);
        AgreementActivity page = next(AgreementActivity.class);
        assertTrue(screenText(page).contains(page.getString(R.string.privacy_agreement)));
        assertEquals(ApiConstants.AGREEMENT_LOCATION + "/agreement?type=privacy", loadedUrl(page, R.id.web_view_test));

        clickNavigation(page.findViewById(R.id.safe_center_toolbar));
        LoginActivity again = next(LoginActivity.class);
        assertTrue(page.isFinishing());

        clickSpan(again.findViewById(R.id.qmui_agreement), 0);
        AgreementActivity second = next(AgreementActivity.class);
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(LoginActivity.class);
        assertTrue(second.isFinishing());
    }

    /** Log in with password; an unticked agreement box is refused first. */
    @Test
    public void logInWithPassword() {
        String phone = newPassenger();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.password, PASSWORD);

        click(login, R.id.sign);
        waitForText(login, login.getString(R.string.need_agree_agreement));

        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        click(login, R.id.sign);
        next(MainActivity.class);
        assertEquals(phone, ShareUtils.getString(app, SysConstants.USER_PHONE));
        assertEquals(AREA_CODE, ShareUtils.getString(app, SysConstants.AREA_CODE));
    }

    /**
     * The area code dialog of the login page, searched by English name, sets the code; so
     * does the bottom sheet of the phone binding page.
     */
    @Test
    public void pickAreaCode() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_area_code);
        waitUntil("area list", () -> login.getWindow().getDecorView().findViewById(R.id.area_code_list) != null);
        type(login, R.id.like_area, "Hong Kong");
        ListView list = login.findViewById(R.id.area_code_list);
        assertEquals(1, list.getAdapter().getCount());
        type(login, R.id.like_area, "");
        assertEquals(ResourceDataUtil.areaList(app).size(), list.getAdapter().getCount());
        type(login, R.id.like_area, "Hong Kong");
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(" + 852", text(login, R.id.login_area_code));

        login.replaceFragment(new BindingPhone(), R.id.login_layout);
        idle();
        click(login, R.id.binding_area_code);
        View sheet = latestDialog();
        type(sheet, R.id.like_area, "Hong Kong");
        clickText(sheet, "中国香港");
        assertEquals("+852", text(login, R.id.binding_area_code));

        // Shown again, the login page's dialog lists every area.
        click(login, R.id.login_area_code);
        waitUntil("area list again", () -> areaList(login) != null && areaList(login) != list);
        assertEquals(ResourceDataUtil.areaList(app).size(), areaList(login).getAdapter().getCount());
    }

    /** The agreement opened from the consent overlay keeps its title and page when the screen is re-created. */
    @Test
    public void agreementSurvivesRecreation() {
        ActivityController<StartPage> controller = Robolectric.buildActivity(StartPage.class).setup();
        StartPage start = controller.get();
        waitUntil("consent overlay", () -> start.findViewById(R.id.privacy).getVisibility() == View.VISIBLE);
        clickSpan(start.findViewById(R.id.agreement), 0);

        StartPage again = controller.recreate().get();
        idle();
        assertEquals(again.getString(R.string.user_agreement), text(again, R.id.page_title));
        assertEquals(ApiConstants.AGREEMENT_LOCATION + "/agreement?type=user", loadedUrl(again, R.id.web_view_test));
    }

    /** SMS login; a wrong code is refused, the resend timer runs out, the resent code logs in. */
    @Test
    public void logInWithSmsCode() {
        String phone = newPassenger();
        String old = backend.lastSmsCode(phone);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.phone, phone);
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        click(login, R.id.sms_login);
        SmsLoginActivity smsLogin = next(SmsLoginActivity.class);
        click(smsLogin, R.id.getSmsCode);
        SmsCodeActivity smsCode = next(SmsCodeActivity.class);
        String first = newSmsCode(phone, old);

        type(smsCode, R.id.sms_code, first.equals("000000") ? "111111" : "000000");
        waitForText(smsCode, "验证码错误或已过期");
        View resend = smsCode.findViewById(R.id.sms_code_btn);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());

        click(smsCode, R.id.sms_code_btn);
        type(smsCode, R.id.sms_code, newSmsCode(phone, first));
        next(MainActivity.class);
        assertTrue(ShareUtils.getString(app, "token").length() > 0);
    }

    /** A new number's SMS login leads to setting a password; a short one is refused. */
    @Test
    public void registerNewNumber() {
        String phone = newPhone();
        SmsLoginActivity smsLogin = launch(SmsLoginActivity.class);
        type(smsLogin, R.id.sms_phone, phone);
        click(smsLogin, R.id.getSmsCode);
        SmsCodeActivity smsCode = next(SmsCodeActivity.class);
        type(smsCode, R.id.sms_code, newSmsCode(phone, null));
        PasswordActivity password = next(PasswordActivity.class);

        type(password, R.id.register_password, "short");
        type(password, R.id.register_password_again, "short");
        click(password, R.id.confirm_button);
        waitForText(password, password.getString(R.string.password_error_dialog_two));

        type(password, R.id.register_password, "newpass123");
        type(password, R.id.register_password_again, "newpass123");
        click(password, R.id.confirm_button);
        next(MainActivity.class);
        assertEquals(200, logIn(phone, "newpass123").getIntValue("code"));
    }

    /** Reset a forgotten password from the login page by SMS; the new one logs in. */
    @Test
    public void resetForgottenPassword() {
        String phone = newPassenger();
        String old = backend.lastSmsCode(phone);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.retrieve_password);
        type(login, R.id.retrieve_phone_text, phone);
        click(login, R.id.retrieve_phone_next_step);
        type(login, R.id.sms_code, newSmsCode(phone, old));
        waitUntil("reset page", () -> login.findViewById(R.id.new_password) != null);

        type(login, R.id.new_password, "changed456");
        type(login, R.id.new_password_again, "changed456");
        click(login, R.id.confirm_reset_button);
        waitForText(login, login.getString(R.string.reset_password_dialog));
        waitUntil("back to login", () -> login.findViewById(R.id.retrieve_phone_text) == null);
        assertEquals(200, logIn(phone, "changed456").getIntValue("code"));
    }

    /** English picked in the language sheet is stored; the reopened login page and the user centre show it. */
    @Test
    public void switchLanguage() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.language_btn);
        clickText(latestDialog(), "English");

        LoginActivity english = next(LoginActivity.class);
        assertEquals(3, (int) ShareUtils.getInteger(app, "languagePosition", 0));
        assertTrue(screenText(english).contains("Welcome, please log in"));
        assertTrue(screenText(english).contains("I have read and agree to the 《User Agreement》"));

        signIn(newPassenger());
        waitForText(launch(UserCenter.class), "My account");
    }

    /** Log out from the user center: the token goes and the login page opens. */
    @Test
    public void logOut() {
        signIn(newPassenger());
        UserCenter center = launch(UserCenter.class);
        clickText(center, center.getString(R.string.exit_login));
        waitForText(center, center.getString(R.string.confirm_exit_login));
        clickText(center, center.getString(R.string.confirm));

        next(LoginActivity.class);
        assertEquals("", ShareUtils.getString(app, "token"));
        assertTrue(center.isFinishing());
    }

    /** The first back on the login page warns, a second within 2 s closes the app. */
    @Test
    public void leaveWithDoubleBack() {
        LoginActivity login = launch(LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitForText(login, login.getString(R.string.again_exit_process));
        assertFalse(login.isFinishing());

        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
        assertNull(AppManager.getInstance().getTopActivity());
    }

    /** The shown area code list of the activity's area dialog, or null. */
    private static ListView areaList(Activity activity) {
        return (ListView) find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.area_code_list);
    }

    /** Clicks the index-th agreement link of the text view. */
    private static void clickSpan(TextView text, int index) {
        ((Spanned) text.getText()).getSpans(0, text.length(), QMUITouchableSpan.class)[index].onClick(text);
        idle();
    }

    /** Clicks the navigation (back) button of the toolbar. */
    private static void clickNavigation(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
