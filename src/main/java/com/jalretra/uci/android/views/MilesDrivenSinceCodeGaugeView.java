/*
 * Shows the distance reported by the DistanceMILOn command as text, in the user's chosen unit.
 * setLayout must run first to inflate the view and find the text fields. Each getGaugeResult call
 * then fetches the command data and marks this gauge as used in the session record the first time
 * data arrives. It also stores the distance and posts a runnable that writes it to the screen.
 */
package com.jalretra.uci.android.views;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;
import com.quarovel.obdapi.mil.DistanceMILOn;

import java.text.DecimalFormat;

public class MilesDrivenSinceCodeGaugeView {

	private View view;

	/**
	 * Bound to the constructing thread's looper; distance updates are posted here so the text is
	 * set on that thread.
	 */
	private Handler distanceMILHandler = new Handler();
	private Handler totalCodesHandler = new Handler();

	private TextView txtDistanceMil;
	private TextView txtTotalCodes;
	private float distanceMIL_ON;
	private RelativeLayout rlLayoutGage;

	private FragmentActivity activity;
	private boolean isStatusUpdated = false;

	/*
	 * Get parent layout and context , initialize values for handler anf header
	 * type
	 * 
	 */
	public MilesDrivenSinceCodeGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
	}

	/*
	 * Inflate layout and get reference of controls and set values
	 */
	public void setLayout() {
		view = activity.getLayoutInflater().inflate(R.layout.miles_driven_since_code_gauge_layout, null);
		txtDistanceMil = (TextView) view.findViewById(R.id.txtDistanceMil);
		txtTotalCodes = (TextView) view.findViewById(R.id.txtTotalCodes);
		rlLayoutGage.addView(view);
		// Tags the parent layout so this gauge can be identified from it.
		rlLayoutGage.setTag("miles_since_code");
	}

	/*
	 * Get or fired the command for updating the gauges values.
	 */
	public void getGaugeResult() {
		DistanceMILOn distanceCommand = (DistanceMILOn) JalreTraApplication.getAppContext().getObdCommandData(new DistanceMILOn());
		if (distanceCommand != null) {
			if (!isStatusUpdated) {
				updateGaugesStatus();
			}

			// A speed unit of "Mile", in any case, selects the imperial distance; any other value
			// selects the metric one.
			if (Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
				distanceMIL_ON = distanceCommand.getImperialUnit();
			} else {
				distanceMIL_ON = distanceCommand.getMetricSpeed();
			}
			distanceMILHandler.post(distanceMILRunnable);
		}
	}

	private Runnable distanceMILRunnable = new Runnable() {
		@Override
		public void run() {
			// Negative distances leave the previous text in place.
			if (distanceMIL_ON >= 0) {
				// Shows at most one decimal, so 12.34 shows as "12.3" and 12.0 as "12", followed
				// by a line break and the unit.
				DecimalFormat myFormatter = new DecimalFormat("#.#");

				if (Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
					txtDistanceMil.setText(myFormatter.format(distanceMIL_ON) + "\nmiles");
				} else {
					txtDistanceMil.setText(myFormatter.format(distanceMIL_ON) + "\nkm");
				}
			}
		}
	};

	/*
	 * Use for removing the call back of thread
	 */
	public void removeCallBack() {
		distanceMILHandler.removeCallbacks(distanceMILRunnable);
	}

	private void updateGaugesStatus() {
		// Set before the database work, so the session record is updated at most once per
		// instance.
		isStatusUpdated = true;

		DBHelper dbHelper = new DBHelper(activity);
		VehicleSessionInfoBean bean = dbHelper.getVehicleSessionInfo(Preferences.getSessionId());
		if (bean != null) {
			bean.setGauge_miles_driven_since_code(1);
			dbHelper.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		dbHelper.close();
	}
}
