/*
 * Checks the app's background work under Robolectric: the repeating alarm that checks the server
 * for a newer alarm id, the boot broadcast that schedules it, and crash reporting through ACRA.
 * Every test starts from Host.phone, which resets the app's singletons and the default bus, and
 * keeps the shadow alarm manager and the notification manager for its checks. Steps the system
 * would take on its own, delivering an alarm's broadcast or running a started service, are done
 * here by hand.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvalin.eyefleetapp.manager.AlarmManagement;
import com.dorvalin.eyefleetapp.service.CheckAlarmIdIntentService;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    App app;
    ShadowAlarmManager alarms;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm fires: its broadcast (a copy, as the system delivers) reaches WakefulReceiver, which starts the check service. */
    private void alarmFires() throws Exception {
        app.sendBroadcast(new Intent(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()));
        // A condition that is already true just idles the main looper once, which lets the
        // receiver run and record the service it starts.
        Host.waitUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckAlarmIdIntentService.class.getName(), started.getComponent().getClassName());
        // The started intent is handled synchronously, so the notification and the stored id are
        // in place when this returns.
        Robolectric.buildIntentService(CheckAlarmIdIntentService.class, started).create().handleIntent();
    }

    @Test
    public void aNewerAlarmOnTheServerPostsANotificationThatOpensSplashOnce() throws Exception {
        Host.loggedIn();
        AlarmManagement.getInstance().startRepeating();
        alarmFires();
        Notification shown = shadowOf(notifications).getNotification(Conf.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The stored id is what the second firing below is checked against; with nothing newer on
        // the server it is expected to post no notification.
        assertEquals(1797495065000L, App.prefs.getLong("aid", 0));

        notifications.cancelAll();
        alarmFires();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootRegistersTheAlarmOnlyForALoggedInUser() {
        // setPackage makes the broadcast explicit so it reaches the app's own receiver; idling the
        // looper then runs it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(alarms.peekNextScheduledAlarm());

        Host.loggedIn();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // INTERVAL_HOUR / 6 is 3600000 / 6 = 600000 ms, a ten-minute repeat.
        assertEquals(AlarmManager.INTERVAL_HOUR / 6, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void aCrashReportReachesTheCrashServer() throws Exception {
        // ACRA is set up once a process; each test has a new application, so start it as a new process does.
        java.lang.reflect.Field initialised = ACRA.class.getDeclaredField("mApplication");
        initialised.setAccessible(true);
        initialised.set(null, null);
        app.onCreate();
        // The server's report list is shared across tests, so the new report is looked up at index
        // before rather than at zero.
        int before = Host.server.reports().size();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("report me"));
        // ACRA hands its reports to its sender service, which the system starts in the :acra process.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(SenderService.class, started).create().handleIntent();
        }
        assertTrue(Host.server.reports().get(before).contains("report me"));
    }
}
