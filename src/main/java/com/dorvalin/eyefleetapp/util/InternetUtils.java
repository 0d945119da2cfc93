/*
 * Reports whether the device has an active network. It goes through one lazily created shared
 * instance, which takes the context from Contextor once and then asks the ConnectivityManager on
 * each call.
 */
package com.dorvalin.eyefleetapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannovan.thecheeselibrary.manager.Contextor;

/**
 * Controls Internet connectivity related operations.
 */
public class InternetUtils {

    private static InternetUtils instance = null;
    private Context mContext;

    public static InternetUtils getInstance() {
        if (instance == null) {
            instance = new InternetUtils();
        }
        return instance;
    }

    private InternetUtils() {
        mContext = Contextor.getInstance().getContext();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        // When there is no active network the result is false, and a network that is still
        // connecting already counts as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }
}
