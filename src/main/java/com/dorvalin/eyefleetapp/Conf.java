/*
 * Holds the app's shared constants and the helpers for its signed form-POST API. A caller gets
 * base parameters from initPara, adds its own to the sorted map and passes it to buildRequest,
 * which joins each key and value in key order, signs the result with HMAC-SHA1 and adds it as a
 * "sign" field. Responses are turned into a Data object by buildData, or into a number by
 * buildLong. Both close the body and fall back to a shared failure value or a default on any
 * error. It also stores the GCM registration id in shared preferences, tied to the app's version
 * code, and offers small helpers for progress buttons and alert dialogs.
 */
package com.dorvalin.eyefleetapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Conf {

    public static final String TAG = "EyeFleetApp";

    /**
     * The base URL comes from the "eyefleet.api" system property when it is set, and from the
     * literal default otherwise; buildRequest puts it in front of every request path.
     */
    public static final String URL_API = System.getProperty("eyefleet.api", "http://203.0.113.10/east/eyefleetapi");
    public static final String keySign = "YOUR_SIGN_KEY";

    public static final double CENTER_THAI_LAT = 13.79955;
    public static final double CENTER_THAI_LNG = 100.51388;

    static final Gson gson = new Gson();
    /**
     * buildData returns these same two instances for every failure: FAIL for a missing or non-2xx
     * response, and EXCEPTION for a missing or unparsable body.
     */
    static final Data FAIL = new Data(true, "FAIL");
    static final Data EXCEPTION = new Data(true, "Exception");

    public static final int EVENT_REFRESH = 10001;
    /**
     * When true, initPara adds "debug"="true" to every request, and buildData and buildLong log
     * what they parsed.
     */
    public static boolean debug = false;

    /**
     * Both values are in milliseconds: 60000 is one minute and 600000 is ten minutes.
     */
    public static final int MS_INTERVAL_LOAD_LIVE = 60000;
    public static final int MS_INTERVAL_CHECK_AID = 600000;

    public static String debugUser = "YOUR_DEBUG_USER";
    public static String debugPass = "YOUR_DEBUG_PASS";

    /**
     * Both overloads have empty bodies, so every Conf.log call, including those in the fragment,
     * does nothing.
     */
    public static void log(String str) {
    }

    public static void log(String msg, Exception ex) {
    }

    /**
     * Created and keyed lazily by hmacSHA1 and then shared by all later calls.
     */
    static Mac MAC = null;

    /**
     * Returns the HMAC-SHA1 of the UTF-8 bytes of text as 40 lowercase hex characters, or "" if
     * any exception is thrown. The Mac is keyed with the key from the first call only; later calls
     * reuse it whatever key they pass. The key bytes use the platform default charset.
     */
    public static String hmacSHA1(String text, String key) {
        String result = "";
        try {
            if (MAC == null) {
                MAC = Mac.getInstance("HmacSHA1");
                SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), MAC.getAlgorithm());
                MAC.init(signingKey);
            }
            // doFinal resets the Mac after computing, which is what lets the same instance be
            // reused for the next text.
            byte[] rawHmac = MAC.doFinal(text.getBytes("UTF-8"));
            result = bytesToHex(rawHmac);
        } catch (Exception ex) {
            Log.e(TAG, "hmacSHA1 Error::" + ex.toString(), ex);
        }
        return result;
    }

    final private static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Writes each byte as two hex characters, high nibble first. Masking with 0xFF stops a
     * negative byte from giving a negative index. For example, byte -81 becomes v=175; 175>>>4=10
     * gives 'a' and 175&0x0F=15 gives 'f', so the output is "af".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Progress 1 puts the button into its in-progress look, and disabling it blocks repeat taps.
     * The success (100) and error (-1) helpers turn it back on.
     */
    public static void processButtonStart(ActionProcessButton btn) {
        btn.setEnabled(false);
        btn.setProgress(1);
    }

    public static void processButtonSuccess(ActionProcessButton btn) {
        btn.setEnabled(true);
        btn.setProgress(100);
    }

    public static void processButtonError(ActionProcessButton btn) {
        btn.setEnabled(true);
        btn.setProgress(-1);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Returns "" in two cases: when no id is stored, or when the version stored with the id
     * differs from the current versionCode. The Integer.MIN_VALUE default makes a missing version
     * count as a mismatch.
     */
    public static String getRegistrationId(Context context) {


        final SharedPreferences prefs = context.getSharedPreferences(Pref.NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.e(TAG, "ไม่เคยมีการลงทะเบียน GCM");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.e(TAG, "แอปเวอร์ชั่นมีการเปลี่ยนแปลง");
            return "";
        }
        return registrationId;
    }

    /**
     * Wraps NameNotFoundException in a RuntimeException, so callers never need to catch it.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves the id together with the current version code so getRegistrationId can detect an app
     * update. commit writes synchronously, so this should not run on the UI thread.
     */
    public static void storeRegistrationId(Context context, String regId) {

        final int appVersion = getAppVersion(context);
        final SharedPreferences prefs = context.getSharedPreferences(Pref.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public static final int NOTIFICATION_ID = 1302591729;


    /**
     * TreeMap iterates keys in ascending order, so the signed text is stable. For example, {uid=7,
     * nonce=3} gives signText "nonce3uid7". The "sign" field is added after signing, so it is not
     * part of the signed text.
     */
    public static Request buildRequest(String url, TreeMap<String, String> para) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        String signText = "";
        for (Map.Entry<String, String> ent : para.entrySet()) {
            signText += ent.getKey() + ent.getValue();
            form.add(ent.getKey(), ent.getValue());
        }
        String sign = Conf.hmacSHA1(signText, Conf.keySign);
        form.add("sign", sign);
        Request request = new Request.Builder()
                .url(URL_API + url)
                .post(form.build())
                .build();
        return request;
    }

    /**
     * Returns a fresh mutable map each call, so callers can add their own keys before calling
     * buildRequest. The nonce is turned into a string by concatenation.
     */
    public static TreeMap<String, String> initPara() {
        TreeMap<String, String> para = new TreeMap<String, String>();
        para.put("uid", App.userId());
        para.put("deviceId", App.deviceId());
        para.put("nonce", "" + App.nonce());
        para.put("UP5", App.UP5());
        if (debug) {
            para.put("debug", "true");
        }
        return para;
    }

    public static Data buildData(Response res) {
        if (res == null) {
            Log.e(Conf.TAG, ">> HttpResponse is null");
            return FAIL;
        }
        if (!res.isSuccessful()) {
            Log.e(Conf.TAG, ">> Unexpected code " + res);
            try {
                // Closing the body of an unsuccessful response releases its connection, since the
                // body is never read.
                res.body().close();
            } catch (IOException ex) {
            }
            return FAIL;
        }
        ResponseBody body = res.body();
        if (body == null) {
            Log.e(Conf.TAG, ">> Response body empty return EXCEPTION");
            return EXCEPTION;
        }
        try {
            // Gson returns null for an empty body instead of throwing, so that case is checked
            // separately below.
            Data data = gson.fromJson(body.charStream(), Data.class);
            if (data == null) {
                Log.e(Conf.TAG, ">> Response body empty return EXCEPTION");
                return EXCEPTION;
            }
            if (debug) {
                Log.e(Conf.TAG, ">> " + data.toString());
            }
            return data;
        } catch (Exception ex) {
            Log.e(Conf.TAG, "Gson Error::" + ex.toString());
            return EXCEPTION;
        } finally {
            try {
                body.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Runs the same checks as buildData, but every failure returns the caller's default d. For
     * example, a body "42" gives 42, while "abc" or an empty body gives d.
     */
    public static long buildLong(Response res, long d) {
        if (res == null) {
            Log.e(Conf.TAG, ">> HttpResponse is null");
            return d;
        }
        if (!res.isSuccessful()) {
            Log.e(Conf.TAG, ">> Unexpected code " + res);
            try {
                res.body().close();
            } catch (IOException ex) {
            }
            return d;
        }

        ResponseBody body = res.body();
        if (body == null) {
            Log.e(Conf.TAG, ">> Response body empty return EXCEPTION");
            return d;
        }
        long out = d;
        try {
            // string() reads the whole body. Any surrounding whitespace makes parseLong throw, so
            // the result falls back to d.
            out = Long.parseLong(body.string());
            if (debug) {
                Log.e(Conf.TAG, ">> " + out);
            }
        } catch (Exception ex) {
            Log.e(Conf.TAG, "parseLong Error::" + ex.toString());
        } finally {
            try {
                body.close();
            } catch (IOException ex) {
            }
        }
        return out;
    }

    /**
     * Returns the builder unshown, so the caller must call show(). The positive button's listener
     * is empty, so tapping it only closes the dialog.
     */
    public static AlertDialog.Builder alert(Context context, String title, String msg) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
    }


}
