/*
 * Supplies Google Maps info-window contents from one view, inflated from custom_info_contents at
 * construction and reused for every marker. Returning null from getInfoWindow keeps the map's
 * default frame, so only the inner contents come from here.
 */
package com.jalretra.uci.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalretra.uci.android.R;

/**
 * Info window adapter that shows the marker title in red.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Each getInfoContents call re-renders this single view, so it holds only the title of the
	 * marker rendered last.
	 */
	private final View mContents;

	public CustomInfoWindowAdapter(FragmentActivity act) {

		mContents = act.getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
	}

	public CustomInfoWindowAdapter(Activity act) {

		mContents = act.getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {

		if (marker.getTitle() == null
				|| marker.getTitle().equalsIgnoreCase("")) {
			// A null contents view lets the map fall back to its default contents for a marker
			// without a title.
			return null;
		} else {
			render(marker, mContents);
			return mContents;

		}

	}

	private void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null && !title.equalsIgnoreCase("")) {
			// Spannable string allows us to edit the formatting of the text.
			SpannableString titleText = new SpannableString(title);
			// The span runs from 0 to the title's length, so the whole title is red; for "Depot"
			// it covers 0 to 5.
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setText(titleText);
			titleUi.setVisibility(View.VISIBLE);

		} else {
			titleUi.setVisibility(View.GONE);
			titleUi.setText("");
		}

	}

}
