/*
 * Checks that the splash screen starts the login activity for a logged-out phone and the main
 * activity once Host.loggedIn has run.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String opened() {
        // A fresh splash is set up on each call, so it sees the login state at that moment.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWhenLoggedOutAndMainWhenLoggedIn() throws Exception {
        Host.phone();
        assertEquals(ActivityLogin.class.getName(), opened());
        // Same phone, now logged in, with no reset in between.
        Host.loggedIn();
        assertEquals(MainActivity.class.getName(), opened());
    }
}
