package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvalin.eyefleetapp.util.PrefUtils;

/**
 * Launcher: opens the main screen for a logged-in user, else the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = PrefUtils.getInstance().isLoginAlready() ? MainActivity.class : ActivityLogin.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
