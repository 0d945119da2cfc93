package com.dorvalin.eyefleetapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fleetapi.FleetApiServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests: what a phone gives the app, the stand-in server that
 * eyefleet.api names, and waiting for the app's background work.
 */
class Host {

    static FleetApiServer server;

    /** A phone with a device id and an ANDROID_ID, READ_PHONE_STATE granted, and the server up. */
    static App phone() throws Exception {
        if (server == null) {
            server = FleetApiServer.start(URI.create(System.getProperty("eyefleet.api")).getPort());
        }
        // The app's singletons keep the context they were built with; each test has a new one.
        for (Class<?> c : new Class<?>[] {com.dorvalin.eyefleetapp.util.PrefUtils.class,
                com.dorvalin.eyefleetapp.util.InternetUtils.class,
                com.dorvalin.eyefleetapp.manager.AlarmManagement.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return app;
    }

    /** Puts in the stand-in's place a server that answers every request with the given body, until closed. */
    static AutoCloseable answering(String body) throws IOException {
        return answering(body, new CountDownLatch(0));
    }

    /** The same, holding each answer until the latch is released. */
    static AutoCloseable answering(String body, CountDownLatch release) throws IOException {
        int port = URI.create(System.getProperty("eyefleet.api")).getPort();
        server.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        broken.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        broken.start();
        return () -> {
            broken.stop(0);
            server = FleetApiServer.start(port);
        };
    }

    /** The prefs a successful login of the demo user leaves. */
    static void loggedIn() {
        loggedIn("1001", "demo", "demo1234");
    }

    static void loggedIn(String userId, String user, String password) {
        App.prefs.edit().putString("userId", userId).putString("user", user)
                .putString("UP5", Util.MD5(user + password)).putBoolean("loginAlready", true)
                .putString("deviceId", "a1b2c3d4e5f60718").commit();
    }

    /** Opens the main screen and waits for its first screen, the dashboard, to load. */
    static MainActivity mainScreen() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        loaded();
        return main;
    }

    /** The main screen's options menu, made as the framework makes it. */
    static Menu menu(MainActivity main) {
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Chooses an item of the main menu and returns the fragment that then shows, once it has loaded. */
    static <T extends Fragment> T choose(MainActivity main, Menu menu, int itemId, Class<T> screen) throws InterruptedException {
        main.onOptionsItemSelected(menu.findItem(itemId));
        loaded();
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Waits until no loading dialog shows: the screen's request has been answered. */
    static void loaded() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
