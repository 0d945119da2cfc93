package com.dorvalin.eyefleetapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.lannovan.thecheeselibrary.manager.Contextor;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formUri = "http://203.0.113.45:5984/acra-eyefleetapp/_design/acra-storage/_update/report",
        formUriBasicAuthLogin="ACRA_LOGIN_PLACEHOLDER",
        formUriBasicAuthPassword="ACRA_PASSWORD_PLACEHOLDER",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON

)
public class App extends Application {

    public final static OkHttpClient okhttp   = new OkHttpClient();
    private static int      nonce    = 0; //request counter, persisted in prefs
    private static String nonceStr = "";
    public static SharedPreferences prefs;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        ACRA.getConfig().setFormUri(System.getProperty("eyefleet.acra",
                "http://203.0.113.45:5984/acra-eyefleetapp/_design/acra-storage/_update/report"));

        prefs = getSharedPreferences(Pref.NAME, MODE_PRIVATE);
        okhttp.setConnectTimeout(10, TimeUnit.SECONDS);
        okhttp.setWriteTimeout(10, TimeUnit.SECONDS);
        okhttp.setReadTimeout(30, TimeUnit.SECONDS);

        int cacheSize = 5 * 1024 * 1024; // 5 MiB 5242880
        File cacheDir = getDir("service_api_cache", 0);
        try {
            Cache cache = new Cache(cacheDir, cacheSize);
            okhttp.setCache(cache);
        } catch (Exception ex) {
            Log.e("EyeFleetApp", "Cache exception", ex);
        }

        Contextor.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }


    /**
     * constructs call for the request
     * @param request
     * @return
     */
    public static Call newCall(Request request) {
        return okhttp.newCall(request);
    }

    /**
     * constructs request with default parameters, returns its call
     * @param path eg. "/login.htm"
     * @return
     */
    public static Call newCall(String path) {
        TreeMap<String, String> para = Conf.initPara();
        Request request = Conf.buildRequest(path, para);
        return okhttp.newCall(request);
    }

    /**
     * constructs GET call on the api base url
     * @param url
     * @return
     */
    public static Call newCallGet(String url) {

        Request request = new Request.Builder()
                .url(Conf.URL_API + url)
                .get()  // true Method=GET
                .build();

        return okhttp.newCall(request);

    }

    public static String nonce()
    {
        if ( nonce == 0 ) {
            nonce = prefs.getInt("nonce", 1);
        }
        nonceStr =       System.currentTimeMillis()
                   + "," + SystemClock.elapsedRealtime()
                   + "," + nonce;

        //for next call
        prefs.edit().putInt("nonce", ++nonce).commit();

        return nonceStr;
    }


    /** get userId, return String */
    public static String userId() {   return prefs.getString("userId", "0"); }

    public static String deviceId() {return prefs.getString("deviceId", ""); }

    public static String UP5() {return prefs.getString("UP5", ""); }

    /**
     * determine if aid is already processed, if not, set to new one
     * @param serverAid
     * @return true, if aid is new alarm
     */
    public static boolean isNewAlarm(long serverAid) {

        boolean out = false;

        long nwAid = prefs.getLong("aid", 100000);
        if ( nwAid < serverAid ) {
            //client has just acknowledged this alarm
            prefs.edit().putLong("aid", serverAid).commit();
            out = true;
        }
        return out;
    }

    public static ArrayList<String> dumpPrefsToList() {

        ArrayList<String> out = new ArrayList<String>();
        out.add("=== Dump Prefs ===");
        Map<String,?> keys  = prefs.getAll();
        TreeMap<String,?> keysSort = new TreeMap<String,Object>(keys);
        for(Map.Entry<String,?> entry : keysSort.entrySet()) {
            out.add(  " ["+entry.getKey()+":"+ Util.toString(entry.getValue(), 32)+"]" );
        }//end for
        out.add("==================");

        return out;
    }//end fn

} //end class App
