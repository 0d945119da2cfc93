/*
 * Schedules and cancels a repeating wakeup broadcast to WakefulReceiver through AlarmManager, as a
 * lazily created singleton bound to the Context from Contextor. Both methods build an equal
 * PendingIntent, with the same target class and request code, so cancel matches the alarm that
 * start registered.
 */
package com.dorvalin.eyefleetapp.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvalin.eyefleetapp.receiver.WakefulReceiver;
import com.lannovan.thecheeselibrary.manager.Contextor;

public class AlarmManagement {

    private static AlarmManagement instance;

    private Context mContext;

    public static AlarmManagement getInstance() {
        if (instance == null) {
            instance = new AlarmManagement();
        }
        return instance;
    }

    private AlarmManagement() {
        mContext = Contextor.getInstance().getContext();
    }

    /**
     * Shared by both methods; changing it in only one would make stopRepeating miss the scheduled
     * alarm.
     */
    final int REQUEST_CODE = 8;
    public void startRepeating() {
        Intent intent = new Intent(mContext, WakefulReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, 0);
        AlarmManager aMng = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Fires first right away, then about every 10 minutes (INTERVAL_HOUR/6), and waking the
        // device; the inexact timing lets the system batch it.
        aMng.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR/6,
                pIntent
        );
    }

    public void stopRepeating() {
        Intent intent = new Intent(mContext, WakefulReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, 0);
        AlarmManager aMng = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        aMng.cancel(pIntent);

    }
}
