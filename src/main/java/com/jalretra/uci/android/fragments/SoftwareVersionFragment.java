/*
 * Inflates one layout and sets its text view to the localized label, then ": ", then
 * Globals.APP_VERSION, each time the view is created.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.BaseFragment;
import com.brivetia.crashlog.Globals;

/**
 * Settings ▸ General ▸ Software version: shows the app's version name (Globals.APP_VERSION, taken
 * from the package when the application starts).
 */
public class SoftwareVersionFragment extends BaseFragment {

	private static final String TAG = "SoftwareVersionFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.software_fragment_layout, container, false);
		TextView txtSoftwareVersion = (TextView) view.findViewById(R.id.txtSoftwareVersion);
		txtSoftwareVersion.setText(getString(R.string.software_ver) + ": " + Globals.APP_VERSION);
		return view;
	}
}
