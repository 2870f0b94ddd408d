/*
 * ArrayAdapter that renders every item, in the closed spinner and in the drop-down alike, through
 * one shared getRow using row_spinner. The constructor copies the caller's list, so a later change
 * to that list shows only if it is also made through the adapter.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalretra.uci.android.R;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of strings. The spinner and its drop-down both show each item in the
 * app's own row (row_spinner), whatever row layout the caller names. It keeps its own copy of the
 * list: the screen adds each item to its list and to the adapter.
 */
public class SpinneArrayAdapter extends ArrayAdapter<String> {

	private static final String TAG = "SpinneArrayAdapter";

	private final LayoutInflater inflater;

	public SpinneArrayAdapter(Context context, int resource, ArrayList<String> objects) {
		// resource is kept by the base class, but getRow never uses it.
		super(context, resource, new ArrayList<String>(objects));
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	private View getRow(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent only for its layout parameters, without attaching. A
			// recycled convertView is reused, and only its text is set.
			convertView = inflater.inflate(R.layout.row_spinner, parent, false);
		}
		TextView spinnerText = (TextView) convertView.findViewById(R.id.spinnerText);
		spinnerText.setText(getItem(position));
		return convertView;
	}
}
