/*
 * Shows settings titles as list rows. Each row keeps its ViewHolder in the view tag, so a recycled
 * row skips inflating and looking up its views again. A row shows an arrow image only when its
 * title starts with "Oxygen Sensor".
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

public class SettingsListAdapter extends ArrayAdapter<String> {

	private ArrayList<String> items;
	private Context context;

	public SettingsListAdapter(Context context, int textViewResourceId,
			ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		String title = items.get(position);
		ViewHolder holder;
		// A row is inflated only when the list has none to recycle. Otherwise the holder comes
		// from the tag set at the end of an earlier call.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_settings_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.imgArrow);
			holder.txtTitle = (TextView) v.findViewById(R.id.text);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (title != null) {
			if (title != null) {
				try {
					holder.txtTitle.setText(title);
				} catch (Exception e) {
					AndroidLog.e("Error OrderAdapter", "" + e.getMessage());
				}
			}
		}

		// For example, "Oxygen Sensor Bank 1" shows the arrow and any other title hides it.
		// INVISIBLE keeps the image's space in the layout.
		if (title.startsWith("Oxygen Sensor")) {
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}

		// Storing the holder in the tag lets the recycling branch above find it the next time this
		// view is reused.
		v.setTag(holder);

		return v;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView txtTitle;
	}
}
