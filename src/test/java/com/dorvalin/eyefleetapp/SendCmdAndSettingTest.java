/*
 * Covers the command screen and the settings screen reached from MainActivity's menu. setUp gives
 * a logged-in phone with the main screen and its menu. send fills the vehicle, command and PIN,
 * clicks, waits until the button is enabled again, then reads the last SMS from Robolectric's
 * SmsManager shadow. The settings test reads the default preferences and the alarm manager's
 * shadow to check what pressing update stored and scheduled.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendCmdAndSettingTest {

    /**
     * Returned by Host.phone and used as the Context for preferences and the alarm service.
     */
    App app;
    MainActivity main;
    /**
     * Menu of the main activity built in setUp; the recreate test keeps using it after replacing
     * main.
     */
    Menu menu;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        Host.loggedIn();
        main = Host.mainScreen();
        menu = Host.menu(main);
    }

    private View sendCmdScreen() throws InterruptedException {
        View screen = Host.choose(main, menu, R.id.action_send_cmd, SendCmdFragment.class).getView();
        Spinner vehicles = screen.findViewById(R.id.spinnerCode);
        // The vehicle list arrives after a load, so the spinner has no adapter until then; the
        // tests select from it only once it is set.
        Host.waitUntil(() -> vehicles.getAdapter() != null);
        return screen;
    }

    /** Chooses a vehicle and a command, types the PIN and presses the button; returns the SMS sent, if any. */
    private ShadowSmsManager.TextSmsParams send(View screen, int vehicle, int command, String pin) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.spinnerCode)).setSelection(vehicle);
        ((Spinner) screen.findViewById(R.id.spinnerCmd)).setSelection(command);
        ((EditText) screen.findViewById(R.id.etPincode)).setText(pin);
        screen.findViewById(R.id.btnSendCmd).performClick();
        // Waiting for the button to be enabled again lets the click's work finish before the SMS
        // is read.
        Host.waitUntil(() -> screen.findViewById(R.id.btnSendCmd).isEnabled());
        // Null when no SMS has been sent in this test, which the wrong-PIN test relies on.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void aCommandWithTheRightPinGoesToTheTrackerBySms() throws Exception {
        View screen = sendCmdScreen();
        // One entry for each of the seven vehicles.
        assertEquals(7, ((Spinner) screen.findViewById(R.id.spinnerCode)).getAdapter().getCount());
        ShadowSmsManager.TextSmsParams sms = send(screen, 2, 0, "4321");
        // The third vehicle's tracker number receives the first command's text with the PIN
        // appended: "stop" + "4321".
        assertEquals("0810000013", sms.getDestinationAddress());
        assertEquals("stop4321", sms.getText());
    }

    @Test
    public void aWrongPinShowsThePinAlertAndSendsNothing() throws Exception {
        View screen = sendCmdScreen();
        // A PIN other than 4321 sends nothing, so the shadow reports no message.
        assertNull(send(screen, 1, 1, "1111"));
        assertEquals("พินโค้ดไม่ถูกต้อง", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePinAndTheChosenVehicleComeBackWhenTheScreenIsShownAgainOrTheActivityIsRecreated() throws Exception {
        // Built here rather than taken from setUp so that the activity can be recreated below; the
        // menu from setUp is still the one used to choose screens.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        main = shown.get();
        View screen = sendCmdScreen();
        ((Spinner) screen.findViewById(R.id.spinnerCode)).setSelection(3);
        ((EditText) screen.findViewById(R.id.etPincode)).setText("4321");
        // Leaving for settings and coming back must restore the typed PIN and the fourth vehicle.
        Host.choose(main, menu, R.id.action_setting, SettingFragment.class);
        View again = Host.choose(main, menu, R.id.action_send_cmd, SendCmdFragment.class).getView();
        assertEquals("4321", ((EditText) again.findViewById(R.id.etPincode)).getText().toString());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerCode)).getSelectedItemPosition());

        // recreate destroys the activity and builds a new one from its saved state; the fragment
        // restored in the container is the command screen.
        View recreated = shown.recreate().get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        Spinner vehicles = recreated.findViewById(R.id.spinnerCode);
        // The selection can be read only after the reloaded vehicle list has an adapter again.
        Host.waitUntil(() -> vehicles.getAdapter() != null);
        assertEquals("4321", ((EditText) recreated.findViewById(R.id.etPincode)).getText().toString());
        assertEquals(3, vehicles.getSelectedItemPosition());
    }

    @Test
    public void settingsShowAndStoreTheModeTheIntervalAndTheNotificationSwitch() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        View screen = Host.choose(main, menu, R.id.action_setting, SettingFragment.class).getView();
        // With nothing stored yet, the screen shows AUTO and notifications on.
        assertTrue(((RadioButton) screen.findViewById(R.id.rbAuto)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.swNotification)).isChecked());

        ((RadioButton) screen.findViewById(R.id.rbManual)).setChecked(true);
        EditText seconds = screen.findViewById(R.id.inputManual);
        // Choosing MANUAL shows the seconds field, filled from the stored default of 60000 ms as
        // 60.
        assertEquals(View.VISIBLE, seconds.getVisibility());
        assertEquals("60", seconds.getText().toString());
        seconds.setText("90");
        ((Switch) screen.findViewById(R.id.swNotification)).setChecked(false);
        screen.findViewById(R.id.btUpdate).performClick();
        assertEquals("MANUAL", prefs.getString("AUTO", null));
        // Seconds are stored as milliseconds: 90 becomes "90000" under the key "60000".
        assertEquals("90000", prefs.getString("60000", null));
        assertEquals("OFF", prefs.getString("ON", null));
        // With the switch off no alarm is scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        // Going to another screen and back rebuilds the settings view from the stored values.
        Host.choose(main, menu, R.id.action_alarm, AlarmFragment.class);
        View shownAgain = Host.choose(main, menu, R.id.action_setting, SettingFragment.class).getView();
        assertTrue(((RadioButton) shownAgain.findViewById(R.id.rbManual)).isChecked());
        assertEquals("90", ((EditText) shownAgain.findViewById(R.id.inputManual)).getText().toString());
        assertFalse(((Switch) shownAgain.findViewById(R.id.swNotification)).isChecked());
        ((RadioButton) shownAgain.findViewById(R.id.rbNone)).setChecked(true);
        ((Switch) shownAgain.findViewById(R.id.swNotification)).setChecked(true);
        shownAgain.findViewById(R.id.btUpdate).performClick();
        assertEquals("NONE", prefs.getString("AUTO", null));
        // Turning notifications back on schedules a repeating alarm every INTERVAL_HOUR / 6, that
        // is 3,600,000 / 6 = 600,000 ms, ten minutes.
        assertEquals(AlarmManager.INTERVAL_HOUR / 6, alarms.peekNextScheduledAlarm().interval);

        ((RadioButton) shownAgain.findViewById(R.id.rbManual)).setChecked(true);
        ((EditText) shownAgain.findViewById(R.id.inputManual)).setText("");
        ((Switch) shownAgain.findViewById(R.id.swNotification)).setChecked(false);
        shownAgain.findViewById(R.id.btUpdate).performClick();
        // An empty seconds field leaves the stored interval at 90000 instead of writing a new
        // value.
        assertEquals("90000", prefs.getString("60000", null));
        assertEquals("OFF", prefs.getString("ON", null));
        // Switching notifications off again cancels the alarm set above.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
