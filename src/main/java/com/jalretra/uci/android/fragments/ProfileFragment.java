/*
 * Fills four text fields from Preferences with the stored first name, last name, email and date.
 * The values are read once, when the view is created, so later changes appear only after the view
 * is recreated.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;

public class ProfileFragment extends BaseFragment {

	private View view = null;
	private TextView txtFName, txtLName, txtEmail, txtDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.profile_layout, container, false);
		if (view != null) {
			txtFName = (TextView) view.findViewById(R.id.txtfName);
			txtLName = (TextView) view.findViewById(R.id.txtlName);
			txtEmail = (TextView) view.findViewById(R.id.txtEmail);
			txtDate = (TextView) view.findViewById(R.id.txtDate);

			// No listener updates these fields after this point.
			txtFName.setText(Preferences.getFName());
			txtLName.setText(Preferences.getLName());
			txtEmail.setText(Preferences.getProfileEmail());
			txtDate.setText(Preferences.getProfileDate());
		}

		return view;
	}
}
