package com.dorvalin.eyefleetapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that keeps its own state in its arguments, so it comes back when the fragment is
 * shown again as well as after the activity is recreated. onFirstTimeLaunched runs when there is
 * no state yet; otherwise the Bundle that onSaveState filled is handed to onRestoreState.
 */
public class StatedFragment extends Fragment {

    private static final String ARG_STATE = "internalSavedViewState";

    Bundle savedState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (savedState == null && args != null) {
            savedState = args.getBundle(ARG_STATE);
        }
        if (savedState == null && savedInstanceState != null) {
            savedState = savedInstanceState.getBundle(ARG_STATE);
        }
        if (savedState == null) {
            onFirstTimeLaunched();
        } else {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
        outState.putBundle(ARG_STATE, savedState);
    }

    @Override
    public void onDestroyView() {
        saveState();
        super.onDestroyView();
    }

    private void saveState() {
        if (getView() == null) {
            return;
        }
        savedState = new Bundle();
        onSaveState(savedState);
        if (getArguments() != null) {
            getArguments().putBundle(ARG_STATE, savedState);
        }
    }

    protected void onFirstTimeLaunched() {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
