/*
 * Hosts the app's screens in one container, picked from the options menu. A menu choice goes
 * through show, which reuses the Fragment cached in screens for that item id or builds one with
 * newScreen, then replaces the container and sets the title. Refresh is not a screen: it posts
 * Conf.EVENT_REFRESH on the default EventBus for whatever listens there. startRefreshAnimation and
 * clearRefreshAnimation work on the item saved by onCreateOptionsMenu, so the menu must have been
 * created before they are called.
 */
package com.dorvalin.eyefleetapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

/**
 * Main screen: its menu moves between the screens, each kept so that it comes back as it was
 * left, and its Refresh action asks the screen showing to reload.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Keyed by menu item id; an entry is added only the first time that item's screen is shown, so
     * later choices put back the same Fragment instance.
     */
    private final SparseArray<Fragment> screens = new SparseArray<>();
    private MenuItem refreshItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager brings back the screen that was showing, so the
        // dashboard is added only on a fresh start.
        if (savedInstanceState == null) {
            show(R.id.action_dashboard, "ภาพรวม");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            EventBus.getDefault().post(Conf.EVENT_REFRESH);
            return true;
        }
        // For an id newScreen does not know, show returns false and the item goes to the
        // framework.
        return show(item.getItemId(), item.getTitle()) || super.onOptionsItemSelected(item);
    }

    private boolean show(int id, CharSequence title) {
        Fragment screen = screens.get(id);
        if (screen == null) {
            screen = newScreen(id);
            if (screen == null) {
                // Nothing is cached for an unknown id, so screens holds only real screens.
                return false;
            }
            screens.put(id, screen);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        setTitle(title);
        return true;
    }

    private Fragment newScreen(int id) {
        if (id == R.id.action_dashboard) return DashboardFragment.newInstance("", "");
        if (id == R.id.action_current_position) return CurrentPositionFragment.newInstance("", "");
        if (id == R.id.action_map) return MapFragment.newInstance(Conf.CENTER_THAI_LAT, Conf.CENTER_THAI_LNG, false);
        if (id == R.id.action_previous_position) return PreviousPositionFragment.newInstance("", "");
        if (id == R.id.action_alarm) return AlarmFragment.newInstance("", "");
        if (id == R.id.action_send_cmd) return SendCmdFragment.newInstance("", "");
        if (id == R.id.action_setting) return SettingFragment.newInstance("", "");
        return null;
    }

    public void startRefreshAnimation() {
        refreshItem.setActionView(new ProgressBar(this));
    }

    public void clearRefreshAnimation() {
        refreshItem.setActionView(null);
    }
}
