/*
 * Receives each alarm tick and hands it to CheckAlarmIdIntentService under a wake lock, so the
 * device stays awake until the service releases it.
 */
package com.dorvalin.eyefleetapp.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvalin.eyefleetapp.Conf;
import com.dorvalin.eyefleetapp.service.CheckAlarmIdIntentService;

public class WakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Conf.log("WakefulReceiver.onReceive()");
        // Reuses the incoming intent and retargets it at the service, so completeWakefulIntent can
        // find the wake lock the intent carries.
        ComponentName comp = new ComponentName(context.getPackageName(), CheckAlarmIdIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the broadcast sender.
        setResultCode(Activity.RESULT_OK);

    }
}
