/*
 * Binds MenuItemBean rows (name, description, icon) into row_app_item_list views, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each bind recolors the row: the item picked by
 * the global opt mode check gets grey text and a grey icon filter, and any other row gets white
 * text.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.MenuItemBean;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<MenuItemBean> {

	private ArrayList<MenuItemBean> items;
	private Context context;
	private GestureDetector detector;

	public MenuListAdapter(Context context, int textViewResourceId,
			ArrayList<MenuItemBean> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// The bean is read before any inflation, so position must be within items, the same list
		// handed to ArrayAdapter.
		MenuItemBean menuItemBean = items.get(position);
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_app_item_list, null);

			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.imgListView);
			holder.txtAppName = (TextView) v.findViewById(R.id.txtMenuName);
			holder.txtAppDesc = (TextView) v.findViewById(R.id.txtMenuDesc);

		} else {
			// A recycled view already carries its holder, stored by the setTag call at the end of
			// an earlier getView.
			holder = (ViewHolder) v.getTag();
		}

		if (menuItemBean != null) {
			if (menuItemBean != null) {

				try {
					holder.txtAppName.setText(menuItemBean.getMenuName());
					holder.txtAppDesc.setText(menuItemBean.getMenuDesc());
					// getIconId() is used as a drawable resource id; an id with no resource
					// throws, the catch below logs it, and the row is left partly bound.
					holder.image.setImageDrawable(context.getResources()
							.getDrawable(menuItemBean.getIconId()));
					holder.image.setBackgroundDrawable(null);
					// In global opt mode the TSB/Recall menu item is shown greyed out
					if (Preferences.isGlobalOptMode() == true
							&& (!Preferences.isGlobalOptMode()
									|| menuItemBean
											.getMenuName()
											.equalsIgnoreCase(
													"TSB/Recall Summaries"))) {
						// Traced: with opt mode on, !isGlobalOptMode() is false, so the
						// case-insensitive name test alone decides; with it off, the first test
						// fails and the row is white.
						holder.txtAppName.setTextColor(context
								.getResources().getColor(R.color.gray));
						holder.txtAppDesc.setTextColor(context
								.getResources().getColor(R.color.gray));
						holder.image.setColorFilter(Color.GRAY,
								PorterDuff.Mode.SRC_ATOP);
					} else {
						holder.txtAppName.setTextColor(context
								.getResources().getColor(R.color.white));
						holder.txtAppDesc.setTextColor(context
								.getResources().getColor(R.color.white));
					}

				} catch (Exception e) {
					// Log the exception
					AndroidLog.e("Error OrderAdapter", e.getMessage() + "");
				}
			}
		}

		// Storing the holder on every call lets the next recycle of v reach its child views
		// without findViewById.
		v.setTag(holder);

		return v;
	}

	private class ViewHolder {
		public TextView txtAppDesc;
		public TextView txtAppName;
		public ImageView image;
	}

}
