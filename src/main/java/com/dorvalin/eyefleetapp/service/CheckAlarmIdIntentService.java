/*
 * Runs once per alarm tick on a worker thread: when the network is up and a user is logged in, it
 * asks the server for the user's latest alarm id. When App.isNewAlarm accepts that id, it posts a
 * notification that opens SplashActivity. Every path, failures included, ends by releasing the
 * wake lock taken in WakefulReceiver.
 */
package com.dorvalin.eyefleetapp.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorvalin.eyefleetapp.App;
import com.dorvalin.eyefleetapp.Conf;
import com.dorvalin.eyefleetapp.R;
import com.dorvalin.eyefleetapp.SplashActivity;
import com.dorvalin.eyefleetapp.receiver.WakefulReceiver;
import com.dorvalin.eyefleetapp.util.InternetUtils;
import com.dorvalin.eyefleetapp.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CheckAlarmIdIntentService extends IntentService {

    /**
     * The name given to super labels the worker thread.
     */
    public CheckAlarmIdIntentService() {
        super(CheckAlarmIdIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Conf.log("CheckAlarmIdIntentService.onHandleIntent");
        try {
            // Both conditions are checked on every tick; otherwise the service does nothing except
            // release the wake lock.
            if (InternetUtils.getInstance().isNetworkConnected() & PrefUtils.getInstance().isLoginAlready()) {
                // Calls checkAid.htm with the current user id and turns the response into a long
                // through Conf.buildLong.
                long serverAid = Conf.buildLong(App.newCallGet("/checkAid.htm?uid=" + App.userId()).execute(), 0L);
                // App.isNewAlarm decides whether this id is new; nothing else here records which
                // ids have already been seen.
                if (App.isNewAlarm(serverAid)) {
                    // show alert to user.
                    Conf.log("new Alarm show alert to user, serveraid=" + serverAid);
                    // The server id is read as epoch milliseconds and formatted in the default
                    // locale's date-time style for the message.
                    String dTxt = SimpleDateFormat.getDateTimeInstance().format(new Date(serverAid));
                    notification("มีแจ้งเตือนใหม่ " + dTxt, SplashActivity.class);

                } else {
                    Conf.log("none Alarm, sleep, serveraid=" + serverAid);
                }
            }
        } catch (Exception e) {
            // Any failure, including a network error, is only logged, so the wake lock release
            // below still runs.
            Conf.log("Error::" + e.getMessage(), e);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds an auto-cancelling notification with sound, vibration and lights whose tap launches
     * clazz.
     */
    private void notification(String msg, Class clazz) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_social_notifications)
                        .setContentTitle("EyeFleetApp")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                                | NotificationCompat.DEFAULT_LIGHTS)
                        .setAutoCancel(true);
        Intent resultInt = new Intent(this, clazz);
        // Tapping starts clazz in a fresh task, clearing whatever task the app had open.
        resultInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with request code 0 instead of
        // making a second one.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, resultInt,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        NotificationManager nMng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a newer alarm replaces the earlier notification instead of stacking.
        nMng.notify(Conf.NOTIFICATION_ID, mBuilder.build());
    }


}
