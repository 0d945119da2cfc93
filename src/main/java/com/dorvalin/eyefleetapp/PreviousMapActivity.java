package com.dorvalin.eyefleetapp;

import android.support.v4.app.Fragment;

/**
 * Previous positions on the map, zoomed on the vehicle at the intent's "lat" and "lng".
 */
public class PreviousMapActivity extends MapActivity {

    @Override
    Fragment newMapFragment(double lat, double lng) {
        return PreviousMapFragment.newInstance(lat, lng, true);
    }
}
