/*
 * Drives the app from SplashActivity and prints the screen it reaches as an indented tree of its
 * visible text views. open turns each started-activity Intent into a set-up activity. When the
 * login property is given and the login screen appears, start fills it, clicks the button and
 * follows two more started activities before print walks the view tree.
 */
package com.dorvalin.eyefleetapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not part of the test run: the host's part (a phone, the stand-in server) and
 * the launcher activity; prints the screen that opens. With -Dlogin=user:password it logs in on
 * that screen and prints the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.phone();
        Activity screen = open(shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity());
        String login = System.getProperty("login");
        // Only with the property set and only when the splash opened the login screen.
        if (login != null && screen instanceof ActivityLogin) {
            Activity loginScreen = screen;
            EditText password = screen.findViewById(R.id.driver_login_password);
            ((EditText) screen.findViewById(R.id.driver_login_phone)).setText(login.split(":")[0]);
            password.setText(login.split(":")[1]);
            screen.findViewById(R.id.driver_login_button).performClick();
            // The login screen finishes on success; on failure the password field gets an error
            // and no next activity is started.
            Host.waitUntil(() -> loginScreen.isFinishing() || password.getError() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The activity that login starts is opened, and then the one it starts in turn,
                // which is what gets printed.
                screen = open(shadowOf(open(next)).getNextStartedActivity());
                // Conditions that already hold, around a one-second sleep, give work started by
                // the new screen time to reach its views.
                Host.waitUntil(() -> true);
                Thread.sleep(1000);
                Host.waitUntil(() -> true);
            }
        }
        print(screen);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the intent names a class that is not an Activity; setup takes the
        // activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews too, so fields print with their hint and buttons with
        // their label.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children go two spaces deeper only under a group that has an id, so unnamed
                // wrapper layouts add no depth.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
