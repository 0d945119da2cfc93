/*
 * Opens a single map screen centred on the position passed in the intent, using Conf's Thai centre
 * for a missing extra. The fragment is added only on a fresh start, and newMapFragment is the hook
 * a subclass overrides to put a different map in the container.
 */
package com.dorvalin.eyefleetapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Map of all vehicles, zoomed on the one at the intent's "lat" and "lng".
 */
public class MapActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            double lat = getIntent().getDoubleExtra("lat", Conf.CENTER_THAI_LAT);
            double lng = getIntent().getDoubleExtra("lng", Conf.CENTER_THAI_LNG);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, newMapFragment(lat, lng))
                    .commit();
        }
    }

    Fragment newMapFragment(double lat, double lng) {
        return MapFragment.newInstance(lat, lng, true);
    }
}
