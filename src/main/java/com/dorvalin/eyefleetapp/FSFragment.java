/*
 * Base fragment whose helpers forward title and refresh-animation calls to the hosting
 * MainActivity and do nothing while getActivity returns null. getMainActivity casts the host, so
 * any other host Activity makes these helpers throw ClassCastException.
 */
package com.dorvalin.eyefleetapp;

import android.support.v4.app.Fragment;

public class FSFragment extends Fragment {

	public void setTitle(String txt) {
		MainActivity main = getMainActivity();
		if(main != null) {
			main.setTitle(txt);
		}
	}

	public void startRefreshAnimation() {
		MainActivity main = getMainActivity();
		if(main != null) {
			// Any exception from starting the animation is swallowed, so callers never see it
			// fail.
			try {
				main.startRefreshAnimation();
			}catch(Exception ignore) {}
		}
	}

	public void clearRefreshAnimation() {
		MainActivity main = getMainActivity();
		if(main != null) {
			try {
				// Only RuntimeException is swallowed here, unlike startRefreshAnimation, which
				// swallows any Exception.
				main.clearRefreshAnimation();
			}catch(RuntimeException ignore) {}
		}
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	/**
	 * Both navigation helpers do nothing here, so a subclass must override them for them to have
	 * any effect.
	 */
	public void replaceFragmentAddToBackStack(FSFragment frg) {}
	public void replaceFragment(FSFragment frg) {}


}
