/*
 * After a device boot, re-registers the repeating alarm only when a user is already logged in,
 * since scheduled alarms do not survive a reboot.
 */
package com.dorvalin.eyefleetapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvalin.eyefleetapp.Conf;
import com.dorvalin.eyefleetapp.manager.AlarmManagement;
import com.dorvalin.eyefleetapp.util.PrefUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Conf.log("BootCompletedReceiver.onReceive()");
        if (PrefUtils.getInstance().isLoginAlready()) {
            AlarmManagement.getInstance().startRepeating();
        }
    }
}
