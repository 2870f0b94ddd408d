/*
 * Binds SettingsBankListBean rows into row_settings_bank_oxy_list_item views, showing the bank and
 * sensor text and reusing recycled rows through a ViewHolder stored in the view tag.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.SettingsBankListBean;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

public class SettingsBankListAdapter extends
		ArrayAdapter<SettingsBankListBean> {
	private String TAG="SettingsBankListAdapter";

	private ArrayList<SettingsBankListBean> items;
	private Context context;
	
	public SettingsBankListAdapter(Context context, int textViewResourceId,
			ArrayList<SettingsBankListBean> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// position must be within items, the same list passed to ArrayAdapter.
		final SettingsBankListBean objRowdata = items.get(position);
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_settings_bank_oxy_list_item, null);

			holder = new ViewHolder();
			holder.tglBtn = (ToggleButton) v.findViewById(R.id.tglButton);
			holder.txtBank = (TextView) v.findViewById(R.id.txtBank);
			holder.txtSensor = (TextView) v.findViewById(R.id.txtSensor);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (objRowdata != null) {

			try {
				// Each field is written only when non-null, so a null bank or sensor leaves
				// whatever text the view already holds: the layout's default or a recycled row's
				// value.
				if(objRowdata.getBank()!=null){
					holder.txtBank.setText(objRowdata.getBank());
				}
				if(objRowdata.getSensor()!=null){
					holder.txtSensor.setText(objRowdata.getSensor());
				}
			} catch (Exception e) {
				// A binding exception is logged with its message, or "null" when it has none, and
				// the row is still returned.
				AndroidLog.e(TAG,e.getMessage()+"");
			}
		}

		// Tagging on each call keeps the holder with the view for its next recycle.
		v.setTag(holder);
		
		return v;
	}

	private class ViewHolder {
		public TextView txtBank;
		public TextView txtSensor;
		public ToggleButton tglBtn;
	}
}
