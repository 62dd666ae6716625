package com.privirix.passenger.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson2.JSONArray;
import com.privirix.passenger.AppTestCase;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.personal.CallThePolice;
import com.privirix.passenger.activity.personal.SafeCenter;
import com.privirix.passenger.activity.personal.UserCenter;
import com.privirix.passenger.emergency.AddEmergencyContact;
import com.privirix.passenger.emergency.EditEmergencyContact;
import com.privirix.passenger.emergency.ManageEmergencyContact;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs of the safety centre, police, customer service, emergency contacts.
 */
public class SafetyJobsTest extends AppTestCase {

    private String phone;
    private String token;
    private UserCenter user;

    @Before
    public void openUserCenter() {
        phone = newPassenger();
        token = signIn(phone);
        user = launch(UserCenter.class);
    }

    /** The safety centre opens with its three entries. */
    @Test
    public void openSafetyCentre() {
        SafeCenter safe = safeCenter();
        String text = screenText(user);
        assertTrue(text.contains(safe.getString(R.string.emergency_contact)));
        assertTrue(text.contains(safe.getString(R.string.share_trip)));
        assertTrue(text.contains(safe.getString(R.string.btn_call_the_police)));
    }

    /** Share my location: without WeChat on the machine the app says so. */
    @Test
    public void shareMyLocation() {
        safeCenter();
        click(user, R.id.share_trip);
        waitForText(user, user.getString(R.string.please_install_wechat));
    }

    /** Share tapped before the first location fix says that the position cannot be had yet. */
    @Test
    public void shareBeforeTheFirstFix() {
        user.replaceFragment(new SafeCenter(), R.id.user_center_frame);
        user.getSupportFragmentManager().executePendingTransactions();
        click(user, R.id.share_trip);
        waitForText(user, user.getString(R.string.weak_signal));
    }

    /** One-tap police call shows where the passenger is and dials the number configured as one_button_alarm. */
    @Test
    public void callThePolice() {
        click(safeCenter().requireView(), R.id.call_the_police);
        Fragment police = child(safeCenter(), R.id.security_center_layout);
        assertTrue(police instanceof CallThePolice);
        TextView position = police.requireView().findViewById(R.id.current_position);
        waitUntil("address", () -> !position.getText().toString().equals(user.getString(R.string.ctp_get_location)));
        click(police.requireView(), R.id.call_the_police);
        assertEquals("tel:" + alarmNumber(), dialled());
    }

    /** Contact customer service dials the configured number. */
    @Test
    public void contactCustomerService() {
        click(user, R.id.handle_customer_center);
        click(user, R.id.contact_customer_btn);
        assertEquals("tel:" + alarmNumber(), dialled());
    }

    /** Add, edit and remove an emergency contact; the passenger's own phone is refused. */
    @Test
    public void manageEmergencyContacts() {
        click(safeCenter().requireView(), R.id.emergency_contact);
        Fragment manage = child(safeCenter(), R.id.security_center_layout);
        assertTrue(manage instanceof ManageEmergencyContact);
        click(user, R.id.add_new_emergency_contact_btn);
        Fragment add = child(manage, R.id.manage_emergency_contact);
        assertTrue(add instanceof AddEmergencyContact);
        type(add.requireView(), R.id.emergency_contact_name, "李小红");
        type(add.requireView(), R.id.emergency_contact_phone, phone);
        click(user, R.id.save_emergency_contact_btn);
        waitForText(user, user.getString(R.string.emergency_not_self));

        type(add.requireView(), R.id.emergency_contact_phone, "66778899");
        click(user, R.id.save_emergency_contact_btn);
        waitUntil("contact saved", () -> contacts().size() == 1);
        waitForText(user, "66778899");

        clickText(user, "66778899");
        Fragment edit = child(manage, R.id.manage_emergency_contact);
        assertTrue(edit instanceof EditEmergencyContact);
        type(edit.requireView(), R.id.edit_emergency_contact_name, "李小兰");
        click(user, R.id.edit_btn);
        waitUntil("contact edited", () -> "李小兰".equals(contacts().getJSONObject(0).getString("contactName")));
        waitForText(user, "李小兰");

        clickText(user, "李小兰");
        click(user, R.id.del_btn);
        waitUntil("contact removed", () -> contacts().isEmpty());
    }

    /** The contact list opens while the server is still answering, and shows the contacts once it has. */
    @Test
    public void contactListLoadsInTheBackground() {
        post("/passengerClient/emergency/contact/save", token, "contactName", "李小红", "contactPhone", "66778899");
        View safe = safeCenter().requireView();
        // The stand-in answers nothing while the test holds it.
        synchronized (backend) {
            click(safe, R.id.emergency_contact);
        }
        waitForText(user, "66778899");
    }

    /** Opens the safety centre from the personal centre (or returns the one open). */
    private SafeCenter safeCenter() {
        Fragment open = user.getSupportFragmentManager().findFragmentById(R.id.user_center_frame);
        if (open instanceof SafeCenter) {
            return (SafeCenter) open;
        }
        clickText(user, user.getString(R.string.safe_page_title));
        return (SafeCenter) user.getSupportFragmentManager().findFragmentById(R.id.user_center_frame);
    }

    private static Fragment child(Fragment parent, int container) {
        return parent.getChildFragmentManager().findFragmentById(container);
    }

    /** The stand-in's emergency contacts of the passenger. */
    private JSONArray contacts() {
        return post("/passengerClient/emergency/contact/list", token).getJSONArray("data");
    }

    /** The config value one_button_alarm in the stand-in. */
    private String alarmNumber() {
        return get("/motoristClient/basics/getConfig/one_button_alarm", token).getString("data");
    }
}
