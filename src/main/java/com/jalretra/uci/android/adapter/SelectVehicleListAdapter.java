/*
 * Lists VehicleIdentificationBean rows as a checkbox with name and VIN. Tapping a row flips
 * selectedPosition, and notifyDataSetChanged redraws every visible row so the ticks match it.
 * getSelectedVin maps the stored position back to a VIN for the caller.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

/**
 * Vehicle list that allows at most one selected row, tracked by position in selectedPosition, where
 * -1 means none.
 */
public class SelectVehicleListAdapter extends
		ArrayAdapter<VehicleIdentificationBean> {

	private String TAG = "SelectVehicleListAdapter";
	private ArrayList<VehicleIdentificationBean> items;
	private Context context;
	private int selectedPosition = -1;

	public SelectVehicleListAdapter(Context context, int textViewResourceId,
			ArrayList<VehicleIdentificationBean> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final VehicleIdentificationBean objRowdata = items.get(position);
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.select_vehicle_row, null);

			holder = new ViewHolder();
			holder.chkBox = (CheckBox) v.findViewById(R.id.chkBox);
			holder.txtName = (TextView) v.findViewById(R.id.txtName);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The checked state comes from selectedPosition rather than the recycled view, so a reused
		// row cannot keep another row's tick.
		if (position != selectedPosition) {
			holder.chkBox.setChecked(false);
		} else {
			holder.chkBox.setChecked(true);
		}
		
		
		try {
			if (objRowdata != null) {
				if (objRowdata.getVehicleName() != null) {
					// The text is the name, a line break and the VIN; a row whose name is null
					// leaves the text as it was.
					holder.txtName.setText(objRowdata.getVehicleName() + "\n" + objRowdata.getVinNumber());
				}
			}
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getMessage() + "");
		}
		

		v.setTag(holder);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox rdBtn = (CheckBox) v.findViewById(R.id.chkBox);

				// The shown tick decides the toggle: tapping the selected row resets
				// selectedPosition to -1, and tapping any other row moves it there. For example,
				// with row 2 selected, tapping row 4 sets it to 4 and the redraw unticks row 2.
				if (rdBtn.isChecked()) {
					rdBtn.setChecked(false);
					rdBtn.setTag(false);
					selectedPosition = -1;
				} else {
					rdBtn.setChecked(true);
					rdBtn.setTag(true);
					selectedPosition = position;
				}
				// Without this redraw, the row ticked before would keep its tick until it was next
				// rebound.
				notifyDataSetChanged();
			}
		});

		return v;
	}

	private class ViewHolder {
		public CheckBox chkBox;
		public TextView txtName;
	}

	
	public String getSelectedVin() {
		
		AndroidLog.e(TAG, "----selected Pos: "+selectedPosition);
		// Reads the VIN at the stored position when called, so removing or reordering items after
		// a selection changes which vehicle is returned; null when nothing is selected.
		return selectedPosition != -1 ? items.get(selectedPosition).getVinNumber() : null;
	}
}
