/*
 * Lazily creates one instance holding the Context from Contextor. The creation is not
 * synchronized, so it relies on calls from a single thread.
 */
package com.dorvalin.eyefleetapp.manager;

import android.content.Context;

import com.lannovan.thecheeselibrary.manager.Contextor;

public class SingletonTemplate {

    private static SingletonTemplate instance;

    private Context mContext;

    public static SingletonTemplate getInstance() {
        if (instance == null) {
            instance = new SingletonTemplate();
        }
        return instance;
    }

    private SingletonTemplate() {
        mContext = Contextor.getInstance().getContext();
    }

}
