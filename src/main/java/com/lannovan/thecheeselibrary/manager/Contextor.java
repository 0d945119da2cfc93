package com.lannovan.thecheeselibrary.manager;

import android.content.Context;

/**
 * Holds the application context for the singletons that are built without one.
 */
public class Contextor {

    private static Contextor instance;

    private Context mContext;

    public static Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    private Contextor() {
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

}
