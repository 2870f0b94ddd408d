/*
 * Shows one row per oxygen sensor entry, each with a toggle and the entry's bank and sensor names.
 * getView builds the row, sets the toggle from the entry's active flag and attaches a click
 * listener. When the toggle is clicked, the listener changes that entry in the adapter's own list
 * and then hands the whole list to Preferences.setOxyGenSensor to be saved. Because the adapter
 * and its superclass hold the same list, a change made by a click is seen the next time any row is
 * drawn.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.oxygen.OxygenData;

import java.io.IOException;
import java.util.ArrayList;

public class SettingsBankListAdapterOxygen extends ArrayAdapter<OxygenData> {

	private ArrayList<OxygenData> items;
	private Context context;
	private String TAG = "SettingsBankListAdapter";

	public SettingsBankListAdapterOxygen(Context context,
			int textViewResourceId, ArrayList<OxygenData> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// items is the same list the superclass holds, so each position that ArrayAdapter asks for
		// matches an entry in it.
		OxygenData bean = items.get(position);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.row_settings_bank_oxy_list_item, null);

		final ViewHolder holder = new ViewHolder();
		holder.tglBtn = (ToggleButton) v.findViewById(R.id.tglButton);
		holder.txtBank = (TextView) v.findViewById(R.id.txtBank);
		holder.txtSensor = (TextView) v.findViewById(R.id.txtSensor);
		
		// Every call inflates a new row, so the toggle starts from the layout's default state and
		// has to be set again from the model.
		if (items.get(position).isActive()) {
			holder.tglBtn.setChecked(true);
		} else {
			holder.tglBtn.setChecked(false);
		}
		
		// A ToggleButton flips its checked state before onClick runs, so isChecked already holds
		// the new value. For example, tapping an active sensor reads false, clears its flag and
		// saves the list.
		holder.tglBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (holder.tglBtn.isChecked()) {
					items.get(position).setActive(true);
				} else {
					items.get(position).setActive(false);
				}
				// If saving fails, only the stack trace is printed, and the flag changed in memory
				// stays changed.
				try {
					Preferences.setOxyGenSensor(items);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		holder.tglBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});

		// A null bank or sensor name leaves that text view as it was inflated, and any exception
		// while binding is logged so the row is still returned.
		if (bean != null) {
			try {
				if (bean.getBankName() != null) {
					holder.txtBank.setText(bean.getBankName());
				}
				if (bean.getSensorName() != null) {
					holder.txtSensor.setText(bean.getSensorName());
				}
			} catch (Exception e) {
				AndroidLog.e(TAG, "" + e.getMessage());
			}
		}
		v.setTag(holder);

		return v;
	}

	private class ViewHolder {
		public TextView txtBank;
		public TextView txtSensor;
		public ToggleButton tglBtn;
	}
}
