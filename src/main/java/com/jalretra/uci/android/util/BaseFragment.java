/*
 * Keeps a typed reference to the host activity and a page index for subclasses, and gives a
 * default back-handling hook.
 */
package com.jalretra.uci.android.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;

/**
 * Base of the tab fragments. mActivity is the hosting AppMainFragmentActivity, set on attach, through
 * which fragments push and pop their tab's stack. indexPageNo is the page a gauge pager fragment shows.
 */
public class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";

	public AppMainFragmentActivity mActivity;

	public int indexPageNo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts the fragment; mActivity
		// stays null until attach.
		mActivity = (AppMainFragmentActivity) activity;
	}

	/**
	 * Called by AppMainFragmentActivity on back. True means the fragment handled it; the default
	 * lets the activity pop the tab's stack.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
