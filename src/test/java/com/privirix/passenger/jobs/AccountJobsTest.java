package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.MainActivity;
import com.privirix.passenger.activity.login.LoginActivity;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.utils.ShareUtils;

import org.junit.Test;

/**
 * Jobs 1 to 10: the account.
 */
public class AccountJobsTest extends AppTestCase {

    /** Job 3: log in with password; an unticked agreement box is refused first. */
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
}
