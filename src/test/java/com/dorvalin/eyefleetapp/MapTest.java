/*
 * Checks the vehicle map that MainActivity opens from its menu, with the main looper's clock
 * driven by hand. setUp makes a logged-in phone and puts vehicle 11 on Host.server at a known
 * point. open stores the map mode and interval in the default preferences, picks the map item and
 * waits until MapFragment.map holds markers. The tests then read titles, snippets, icons and the
 * camera from that GoogleMap, move vehicle 11 on the server and advance the clock to see which
 * modes reload.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The map of all vehicles, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Set by open and used afterwards to press menu items; null until a test calls open.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        Host.loggedIn();
        // The tests read vehicle 11 through the marker titled กท-1234. They tell this point from
        // the moved one, 13.7663, by comparing its latitude with 13.76.
        Host.server.move(11, 13.7563, 100.5018);
    }

    /** Opens the map with the default prefs that the settings screen writes, and waits for the first markers. */
    private GoogleMap open(String mode, String intervalMs) throws InterruptedException {
        // The mode is stored under the key "AUTO" and the interval in milliseconds under "60000",
        // both as strings; commit writes synchronously, so the values are in place before the map
        // screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AUTO", mode).putString("60000", intervalMs).commit();
        main = Host.mainScreen();
        Host.choose(main, Host.menu(main), R.id.action_map, MapFragment.class);
        // MapFragment.map is static, so this waits on the map the fragment last set until its
        // first load has added markers.
        Host.waitUntil(() -> !MapFragment.map.getMarkers().isEmpty());
        return MapFragment.map;
    }

    /** What drew a marker's icon: the drawable's name. */
    private static String icon(Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        // A descriptor made from a resource id has no bitmap, and its resource entry name is the
        // answer directly.
        if (icon.bitmap == null) {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(icon.resourceId);
        }
        // Otherwise the bitmap's shadow description names the drawable it was made from; the name
        // is the text after "drawable/" (9 characters) up to the first space or newline, so
        // "drawable/green_en" followed by a space gives "green_en".
        String made = shadowOf(icon.bitmap).getDescription();
        return made.substring(made.indexOf("drawable/") + 9).split("[ \\n]")[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker whose title matches exactly; when none does, the AssertionError
        // carries the title and fails the test.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) return m;
        }
        throw new AssertionError(title);
    }

    /** Lets the map's clock run, then waits for any load it started. */
    private static void after(Duration time) throws InterruptedException {
        // idleFor moves the paused main looper's clock forward by time and runs each message that
        // falls due, such as a scheduled reload.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Host.loaded();
    }

    @Test
    public void oneMarkerPerVehicleWithItsStatusIconAndTheCameraFittedToAll() throws Exception {
        GoogleMap map = open("AUTO", "60000");
        List<Marker> markers = map.getMarkers();
        // One marker for each of the seven vehicles the server reports.
        assertEquals(7, markers.size());
        Marker khonKaen = marker(map, "ขก-9012");
        assertEquals("Name: ขก-9012 Speed: 118", khonKaen.getSnippet());
        assertEquals(16.4322, khonKaen.getPosition().latitude, 1e-9);
        assertEquals("pink_w", icon(khonKaen));
        assertEquals("yellow_w", icon(marker(map, "ชม-5678")));
        assertEquals("green_w", icon(marker(map, "กท-1234")));
        assertEquals("red_park", icon(marker(map, "อย-3456")));
        assertEquals("gray_w", icon(marker(map, "ชบ-7890")));
        assertEquals("blue_w", icon(marker(map, "นม-2468")));
        CameraPosition camera = map.getCameraPosition();
        // The camera is centred on the midpoint of the outermost markers: (18.7883 + 13.3611) / 2
        // = 16.0747 north and (98.9853 + 102.8236) / 2 = 100.90445 east.
        assertEquals((18.7883 + 13.3611) / 2, camera.target.latitude, 1e-9);
        assertEquals((98.9853 + 102.8236) / 2, camera.target.longitude, 1e-9);
    }

    /** Opens the map and lets the reload that onResume schedules pass, so that only the mode's own reloads remain. */
    private GoogleMap settled(String mode, String intervalMs) throws InterruptedException {
        GoogleMap map = open(mode, intervalMs);
        after(Duration.ofSeconds(5));
        return map;
    }

    /**
     * Vehicle 11's marker; in these tests its latitude is either 13.7563 or 13.7663.
     */
    private static double latitude(GoogleMap map) {
        return marker(map, "กท-1234").getPosition().latitude;
    }

    @Test
    public void autoReloadsAfterAMinuteAndTheIconFollowsTheHeading() throws Exception {
        GoogleMap map = settled("AUTO", "60000");
        Host.server.move(11, 13.7663, 100.5118);
        // Ten seconds after open the AUTO minute has not passed, so the marker must still show the
        // old point.
        after(Duration.ofSeconds(5));
        assertEquals(13.7563, latitude(map), 1e-9);
        // These 55 seconds bring the clock to a minute after the settling step, when AUTO reloads;
        // the new point appears once that load is done.
        after(Duration.ofSeconds(55));
        Host.waitUntil(() -> latitude(map) > 13.76);

        Host.server.move(11, 13.7563, 100.5018);
        // The refresh item reloads at once, without waiting for the interval.
        main.onOptionsItemSelected(Host.menu(main).findItem(R.id.action_refresh));
        Host.waitUntil(() -> latitude(map) < 13.76);
        // The move from (13.7663, 100.5118) to (13.7563, 100.5018), south and west, gives the
        // suffix ws.
        assertEquals("green_ws", icon(marker(map, "กท-1234")));
        Host.server.move(11, 13.7663, 100.5118);
        main.onOptionsItemSelected(Host.menu(main).findItem(R.id.action_refresh));
        Host.waitUntil(() -> latitude(map) > 13.76);
        // The move back north and east gives en, so the suffix follows the direction of the last
        // move.
        assertEquals("green_en", icon(marker(map, "กท-1234")));
    }

    @Test
    public void manualReloadsAfterTheSetInterval() throws Exception {
        GoogleMap map = settled("MANUAL", "5000");
        Host.server.move(11, 13.7663, 100.5018);
        // With MANUAL at 5000 ms, five more seconds are enough for the next reload to pick up the
        // move north.
        after(Duration.ofSeconds(5));
        Host.waitUntil(() -> latitude(map) > 13.76);
    }

    @Test
    public void noneNeverReloads() throws Exception {
        GoogleMap map = settled("NONE", "5000");
        Marker before = marker(map, "กท-1234");
        Host.server.move(11, 13.7663, 100.5018);
        after(Duration.ofMinutes(5));
        // A reload clears the map and adds new Marker objects, so the same instance after five
        // minutes shows that none ran.
        assertSame(before, marker(map, "กท-1234"));
    }

    @Test
    public void leavingTheMapWhileItLoadsDrawsNothingAndStopsTheReloads() throws Exception {
        open("AUTO", "60000");
        // Kept before leaving, since afterwards the container holds the dashboard.
        MapFragment shown = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Menu menu = Host.menu(main);
        CountDownLatch release = new CountDownLatch(1);
        // Until release counts down, the refresh below waits for this answer, an empty vehicle
        // list.
        try (AutoCloseable held = Host.answering("{\"error\":false,\"code\":0,\"json\":\"[]\"}", release)) {
            main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
            main.onOptionsItemSelected(menu.findItem(R.id.action_dashboard));
            // The fragment is removed before any answer arrives, which is the case under test.
            main.getSupportFragmentManager().executePendingTransactions();
            // Only now does the answer reach the fragment that has left.
            release.countDown();
            // The answer has been handled once a LOAD_DATA message is queued on the fragment's
            // handler.
            Host.waitUntil(() -> shown.handler.hasMessages(shown.LOAD_DATA));
            Live[] answered = shown.list;
            // A minute later the list must be the same array, so no reload replaced it after
            // leaving.
            after(Duration.ofMinutes(1));
            assertSame(answered, shown.list);
        }
    }
}
