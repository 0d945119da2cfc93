/*
 * Exercises the login screen on a fresh phone: a sign-in the server accepts, one it refuses, the
 * local field checks and the show-password box. logIn fills both fields, clicks the button and
 * waits until the screen finishes or a field shows an error, the outcomes the tests look for.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    App app;
    ActivityLogin login;
    EditText user, pass;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        login = Robolectric.setupActivity(ActivityLogin.class);
        user = login.findViewById(R.id.driver_login_phone);
        pass = login.findViewById(R.id.driver_login_password);
    }

    private void logIn(String u, String p) throws InterruptedException {
        user.setText(u);
        pass.setText(p);
        login.findViewById(R.id.driver_login_button).performClick();
        // Any of the three end states stops the wait; a timeout means the click produced none of
        // them.
        Host.waitUntil(() -> login.isFinishing() || pass.getError() != null || user.getError() != null);
    }

    @Test
    public void rightPasswordStoresTheUserStartsTheAlarmAndOpensSplash() throws Exception {
        logIn("demo", "demo1234");
        assertTrue(login.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", App.prefs.getString("userId", null));
        assertEquals("demo", App.prefs.getString("user", null));
        // UP5 is the MD5 of user and password joined with nothing between, here "demo" +
        // "demo1234" = "demodemo1234".
        assertEquals(Util.MD5("demodemo1234"), App.prefs.getString("UP5", null));
        assertTrue(App.prefs.getBoolean("loginAlready", false));
        // The stored device id is the ANDROID_ID that Host.phone wrote, not the telephony device
        // id.
        assertEquals("a1b2c3d4e5f60718", App.prefs.getString("deviceId", null));
        // A successful login also schedules the repeating alarm that BackgroundTest fires.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void wrongPasswordPutsTheErrorOnThePasswordField() throws Exception {
        logIn("demo", "wrong-pass");
        assertEquals("รหัสผ่าน หรือ ชื่อผู้ใช้ ไม่ถูกต้อง", pass.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the logged-in flag unset, so SplashActivity would still open the
        // login screen.
        assertTrue(!App.prefs.getBoolean("loginAlready", false));
    }

    @Test
    public void emptyOrShortFieldsShowTheirErrorAndSendNothing() throws Exception {
        // An empty user name and a three-letter password each get their own message; the next call
        // swaps the two cases.
        logIn("", "abc");
        assertEquals("ต้องใส่", user.getError().toString());
        assertEquals("สั้นเกินไป", pass.getError().toString());
        logIn("abc", "");
        assertEquals("สั้นเกินไป", user.getError().toString());
        assertEquals("ต้องใส่", pass.getError().toString());
        // No userId in the prefs shows that neither attempt stored a user.
        assertNull(App.prefs.getString("userId", null));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void showPasswordBoxTogglesThePasswordField() {
        CheckBox show = login.findViewById(R.id.driver_login_show_password);
        show.setChecked(true);
        // Checked shows the password as plain text; unchecked puts the password variation back.
        assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
        show.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
    }
}
