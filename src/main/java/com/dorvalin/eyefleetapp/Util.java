/*
 * Static helpers for pacing threads, MD5 hex digests, truncating values for logs, and
 * null-tolerant progress dialogs.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * Sleeps until 2000 ms have passed since the nanoTime stamp nanoa; if 500 ms have passed it
     * sleeps 1500 ms, and past 2000 ms it returns at once.
     */
    public static void delay2000(long nanoa) {
        long nanoc = System.nanoTime();
        long diff = (2000 * 1000000L) - (nanoc - nanoa);
        if (0 < diff) {
            delay(diff / 1000000L); // 1 ms = 1000000
        }
    }

    /**
     * An interruption is logged and swallowed, so the caller can return early without knowing.
     */
    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
            Log.e("EyeFleetApp", ex.toString(), ex);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or null if the
     * algorithm is unavailable.
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so byte 0x0A gives "10a" and the
                // substring keeps "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            Log.e("EyeFleetApp", "MD5 error::" + ex.toString(), ex);
        }
        return null;
    }

    /**
     * Cuts the text to max characters and appends "..."; for example ("abcdef", 3) gives "abc...".
     */
    public static String toString(Object str, int max) {
        if (str == null) {
            return "null";
        }
        if (max < str.toString().length()) {
            return str.toString().substring(0, max) + "...";
        } else {
            return str.toString();
        }
    }

    /**
     * Returns null for a null activity, and dismiss accepts that null.
     */
    public static ProgressDialog showLoading(Activity activity) {
        if (null == activity) {
            return null;
        }
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.loading) + "..");
        pd.show();
        return pd;
    }

    public static void dismiss(ProgressDialog pd) {
        if (null != pd) {
            pd.dismiss();
        }
    }
}
