/*
 * Checks MainActivity's menu navigation, its Refresh action and busy sign, and the dashboard's pie
 * chart for a full and an empty fleet. Each test logs a user in through the prefs before opening
 * the main screen, and Host.mainScreen waits for the dashboard's first load. The pie is read from
 * the first row of the dashboard's chart list, the row PieChartItem inflates.
 */
package com.dorvalin.eyefleetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    private PieChart pie(DashboardFragment dashboard) throws InterruptedException {
        ListView charts = dashboard.getView().findViewById(R.id.listView1);
        Host.waitUntil(() -> charts.getAdapter() != null);
        // Row 0 of the chart list is the pie row; with no recycled view, getView inflates it
        // fresh.
        return (PieChart) charts.getAdapter().getView(0, null, charts).findViewById(R.id.pieChart);
    }

    @Test
    public void eachMenuItemShowsItsScreenAndTitle() throws Exception {
        Host.loggedIn();
        main = Host.mainScreen();
        assertEquals("ภาพรวม", main.getTitle().toString());
        // The dashboard comes last, so the walk ends by going back to the cached first screen.
        Object[][] screens = {
                {R.id.action_current_position, CurrentPositionFragment.class, "ตำแหน่งปัจจุบัน"},
                {R.id.action_map, MapFragment.class, "แผนที่รถทั้งหมด"},
                {R.id.action_previous_position, PreviousPositionFragment.class, "ตำแหน่งย้อนหลัง"},
                {R.id.action_alarm, AlarmFragment.class, "แจ้งเตือน"},
                {R.id.action_send_cmd, SendCmdFragment.class, "ส่งคำสั่ง"},
                {R.id.action_setting, SettingFragment.class, "ตั้งค่า"},
                {R.id.action_dashboard, DashboardFragment.class, "ภาพรวม"},
        };
        Menu menu = Host.menu(main);
        for (Object[] screen : screens) {
            Host.choose(main, menu, (Integer) screen[0], (Class<? extends android.support.v4.app.Fragment>) screen[1]);
            // show sets the chosen menu item's own title on the activity.
            assertEquals(screen[2], main.getTitle().toString());
        }
    }

    @Test
    public void refreshMakesTheScreenShowingLoadAgainAndTheBusySignShowsAndClears() throws Exception {
        Host.loggedIn();
        main = Host.mainScreen();
        ListView charts = main.findViewById(R.id.listView1);
        Host.waitUntil(() -> charts.getAdapter() != null);
        // Kept to tell the reloaded adapter from the first: the refresh is seen only as a new
        // adapter instance.
        ListAdapter first = charts.getAdapter();
        Menu menu = Host.menu(main);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        main.onOptionsItemSelected(refresh);
        Host.waitUntil(() -> charts.getAdapter() != first);

        MapFragment map = Host.choose(main, menu, R.id.action_map, MapFragment.class);
        // Host.menu ran onCreateOptionsMenu on this menu, so refreshItem is this menu's Refresh
        // item and its action view can be checked through refresh.
        map.startRefreshAnimation();
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        map.clearRefreshAnimation();
        assertNull(refresh.getActionView());
    }

    @Test
    public void dashboardShowsOneSlicePerNonZeroCountInItsOrder() throws Exception {
        Host.loggedIn();
        main = Host.mainScreen();
        PieChart chart = pie((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container));
        PieData data = chart.getData();
        // Six slices in a fixed order, each label carrying its count in brackets.
        assertEquals(Arrays.asList("เบา(1)", "วิ่ง(2)", "เร็ว(1)", "ดับ(1)", "หาย(1)", "เสา(1)"), data.getXVals());
        // One colour per slice, in the same order as the labels.
        assertEquals(Arrays.asList(0xFFFECF38, 0xFFADD57C, 0xFFD48FBE, 0xFFF37A80, 0xFFC0BFBF, 0xFF6ACFF6),
                data.getDataSet().getColors());
        // The second slice's value is 2, the count its label shows.
        assertEquals(2f, data.getDataSet().getYVals().get(1).getVal(), 0);
        // The chart's text lists every label on its own line, each followed by a newline.
        assertEquals("เบา(1)\nวิ่ง(2)\nเร็ว(1)\nดับ(1)\nหาย(1)\nเสา(1)\n", chart.getText().toString());
    }

    @Test
    public void dashboardOfAFleetWithNoVehiclesHasNoSlices() throws Exception {
        Host.loggedIn("1002", "empty", "empty123");
        main = Host.mainScreen();
        PieData data = pie((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getData();
        // An empty fleet still gets a chart, with no labels and no values.
        assertTrue(data.getXVals().isEmpty());
        assertTrue(data.getDataSet().getYVals().isEmpty());
    }

    @Test
    public void leavingTheDashboardWhileItLoadsDropsTheAnswerAndItsBusyDialog() throws Exception {
        Host.loggedIn();
        main = Host.mainScreen();
        Menu menu = Host.menu(main);
        // Refresh starts a new dashboard load, and the alarm screen replaces the dashboard before
        // that load is answered.
        main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        main.onOptionsItemSelected(menu.findItem(R.id.action_alarm));
        // show's commit runs later; executing it now makes the replace take effect before the
        // wait.
        main.getSupportFragmentManager().executePendingTransactions();
        // Passes only if no loading dialog stays showing, so the dashboard's busy dialog must be
        // gone once its screen has left.
        Host.loaded();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlarmFragment);
    }
}
