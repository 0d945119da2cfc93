/*
 * Reads the login flag and the stored user from one private SharedPreferences file named by
 * Pref.NAME. That file is opened once, when the lazily created shared instance is first built.
 */
package com.dorvalin.eyefleetapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvalin.eyefleetapp.Pref;
import com.lannovan.thecheeselibrary.manager.Contextor;

/**
 * Controls shared preferences related operations.
 */
@SuppressWarnings("SameParameterValue")
public class PrefUtils {

    private static PrefUtils instance = null;

    private Context mContext;
    private SharedPreferences mPrefs;

    public static PrefUtils getInstance() {
        if (instance == null) {
            instance = new PrefUtils();
        }
        return instance;
    }

    private PrefUtils() {
        mContext = Contextor.getInstance().getContext();
        mPrefs = mContext.getSharedPreferences(Pref.NAME, Context.MODE_PRIVATE);
    }

    /**
     * Key for the login flag; if no value was ever stored under it, isLoginAlready returns false.
     */
    public static final String loginAlready = "loginAlready";
    public boolean isLoginAlready() {
        return mPrefs.getBoolean(loginAlready, false);
    }

    public String user() {
        // Returns the string "0" when nothing has been saved under "user".
        return mPrefs.getString("user", "0");
    }
}
