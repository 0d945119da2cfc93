/*
 * Drives the current-position, previous-position and alarm screens of a logged-in demo user
 * through the main menu and checks the sticky lists built from the server's answers. A null
 * adapter is what the tests take as a list left untouched after a refused, empty, unreadable or
 * offline load. Taps on a row are followed into the map activity they start, and that map is read
 * through the static GoogleMap field of the matching fragment class.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dorvalin.eyefleetapp.util.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Current and previous positions, and alarms: sticky lists loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    MainActivity main;
    Menu menu;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        Host.loggedIn();
        // mainScreen waits for the dashboard's first load, so the menu choices below do not
        // overlap it.
        main = Host.mainScreen();
        // Host.menu runs onCreateOptionsMenu on this menu; its items are what the tests pass to
        // choose.
        menu = Host.menu(main);
    }

    private StickyListHeadersListView loaded(int itemId, Class<? extends android.support.v4.app.Fragment> screen)
            throws InterruptedException {
        StickyListHeadersListView list = Host.choose(main, menu, itemId, screen).getView().findViewById(R.id.listView);
        // choose waits only for the loading dialog to close, so the adapter may be set a looper
        // turn later.
        Host.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row, opens the activity it starts and returns where its map looks, once loaded. */
    private CameraPosition tapAndOpen(StickyListHeadersListView list, int position, Class<? extends MapActivity> expected)
            throws InterruptedException {
        // The wrapped ListView gets the click directly, with no row view, at the given position
        // and an id equal to it.
        list.getWrappedList().performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Both callers tap row 2, whose vehicle the demo data gives mid 13.
        assertEquals(13, intent.getIntExtra("mid", 0));
        Robolectric.buildActivity(expected, intent).setup();
        // Each fragment class keeps its map in a static field, so which one to read follows from
        // the activity class.
        Supplier<GoogleMap> map = () -> expected == MapActivity.class ? MapFragment.map : PreviousMapFragment.map;
        // The camera is read only once markers are on the map, that is, once the map's own load
        // has been answered.
        Host.waitUntil(() -> !map.get().getMarkers().isEmpty());
        return map.get().getCameraPosition();
    }

    @Test
    public void currentPositionsShowEachVehicleUnderItsFirstLetterAndATapOpensItsMap() throws Exception {
        StickyListHeadersListView list = loaded(R.id.action_current_position, CurrentPositionFragment.class);
        StickyListHeadersAdapter adapter = list.getAdapter();
        // Seven vehicles in the demo fleet; row 2 is the one whose fields are checked below.
        assertEquals(7, adapter.getCount());
        View row = adapter.getView(2, null, list);
        assertEquals("ขก-9012", text(row, R.id.tvName));
        assertEquals("2026-12-17 08:11:05", text(row, R.id.tvGpsdate));
        assertEquals("118 กม/ชม", text(row, R.id.tvSpeed));
        assertEquals("16.4322°, 102.8236°", text(row, R.id.tvLatLng));
        assertEquals("บึงแก่นนคร", text(row, R.id.tvPoi));
        assertEquals("ในเมือง", text(row, R.id.tvTambon));
        assertEquals("เมืองขอนแก่น", text(row, R.id.tvAmphur));
        assertEquals("ขอนแก่น", text(row, R.id.tvProvince));
        // The header of row 2 shows the first character of its name, taken from "ขก-9012".
        assertEquals("ข", text(adapter.getHeaderView(2, null, list), R.id.tvName));
        // Rows 0 and 6 share a header id, so the first and last rows fall under the same letter.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(6));

        CameraPosition camera = tapAndOpen(list, 2, MapActivity.class);
        assertEquals(16.4322, camera.target.latitude, 1e-9);
        assertEquals(102.8236, camera.target.longitude, 1e-9);
        // The map opens on the coordinates shown in the tapped row, at zoom 15.
        assertEquals(15f, camera.zoom, 0);
    }

    @Test
    public void previousPositionsTapOpensThePreviousMapOnThatVehicle() throws Exception {
        StickyListHeadersListView list = loaded(R.id.action_previous_position, PreviousPositionFragment.class);
        assertEquals(7, list.getAdapter().getCount());
        CameraPosition camera = tapAndOpen(list, 2, PreviousMapActivity.class);
        assertEquals(16.4322, camera.target.latitude, 1e-9);
        assertEquals(15f, camera.zoom, 0);
    }

    @Test
    public void leavingThePreviousMapWhileItLoadsDrawsNothing() throws Exception {
        // The activity is taken only as far as resume, so the map fragment's first load can still
        // be unanswered when it is torn down.
        ActivityController<PreviousMapActivity> shown = Robolectric.buildActivity(PreviousMapActivity.class)
                .create().start().postCreate(null).resume();
        PreviousMapFragment map = (PreviousMapFragment) shown.get().getSupportFragmentManager().findFragmentById(R.id.container);
        shown.pause().stop().destroy();
        // Its first load is answered only after the screen has gone.
        Host.waitUntil(() -> map.list != null);
        Thread.sleep(300);
        Host.loaded();
    }

    @Test
    public void alarmsShowNameDateAndTheAlarmText() throws Exception {
        StickyListHeadersListView list = loaded(R.id.action_alarm, AlarmFragment.class);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ขก-9012", text(row, R.id.tvName));
        assertEquals("2026-12-17 08:11:05", text(row, R.id.tvGpsdate));
        // The first alarm's text is built by Utils.txtAlarm from 5 and "118" and shown as HTML, so
        // the rendered plain text is compared.
        assertEquals(Html.fromHtml(Utils.txtAlarm(5, "118")).toString(), text(row, R.id.tvDetail));
        // Row 2's detail is plain text with no markup to render.
        assertEquals("acc off", text(list.getAdapter().getView(2, null, list), R.id.tvDetail));
    }

    @Test
    public void aRefusedOrEmptyAnswerOrNoNetworkLeavesTheListsAsTheyWere() throws Exception {
        // A wrong password for the demo user and a user whose fleet is empty; both are expected to
        // leave every list without an adapter.
        String[][] users = {{"1001", "demo", "not-the-password"}, {"1002", "empty", "empty123"}};
        Object[][] screens = {{R.id.action_current_position, CurrentPositionFragment.class},
                {R.id.action_previous_position, PreviousPositionFragment.class}, {R.id.action_alarm, AlarmFragment.class}};
        for (String[] user : users) {
            // Only the stored prefs change between users; the same main screen and menu are
            // reused.
            Host.loggedIn(user[0], user[1], user[2]);
            for (Object[] screen : screens) {
                StickyListHeadersListView list = Host.choose(main, menu, (Integer) screen[0],
                        (Class<? extends android.support.v4.app.Fragment>) screen[1]).getView().findViewById(R.id.listView);
                assertNull(list.getAdapter());
            }
        }
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen is expected to show the alert with the message
        // below instead of loading, and leave the list alone.
        shadowOf(network).setActiveNetworkInfo(null);
        Host.loggedIn();
        StickyListHeadersListView list = Host.choose(main, menu, R.id.action_current_position, CurrentPositionFragment.class)
                .getView().findViewById(R.id.listView);
        assertEquals("ไม่มีการเชื่อมต่ออินเตอร์เน็ต", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(list.getAdapter());
    }

    @Test
    public void anAnswerThatCannotBeReadLeavesTheListsAsTheyWere() throws Exception {
        Object[][] screens = {{R.id.action_current_position, CurrentPositionFragment.class},
                {R.id.action_previous_position, PreviousPositionFragment.class}, {R.id.action_alarm, AlarmFragment.class}};
        // An empty body, which Host sends with no content length, and a well-formed reply whose
        // json field holds an empty object.
        for (String body : new String[] {"", "{\"error\":false,\"code\":0,\"json\":\"{}\"}"}) {
            // Closing the answering server puts the normal one back for the next body and the next
            // test.
            try (AutoCloseable server = Host.answering(body)) {
                for (Object[] screen : screens) {
                    StickyListHeadersListView list = Host.choose(main, menu, (Integer) screen[0],
                            (Class<? extends android.support.v4.app.Fragment>) screen[1]).getView().findViewById(R.id.listView);
                    assertNull(list.getAdapter());
                }
                Host.choose(main, menu, R.id.action_map, MapFragment.class);
                // The map screen is checked too: an unreadable answer leaves it without markers.
                assertTrue(MapFragment.map.getMarkers().isEmpty());
            }
        }
    }
}
