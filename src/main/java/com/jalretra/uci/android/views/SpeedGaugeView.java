package com.jalretra.uci.android.views;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;
import com.quarovel.obdapi.commands.SpeedCommand;

/**
 * View class for speed gauge.
 */
public class SpeedGaugeView {

	/** The handler. */
	private Handler speedHandler = new Handler();
	
	/** The is status updated. */
	private boolean isStatusUpdated = false;
	
	/** The view. */
	private View view;
	
	/** The layout. */
	private RelativeLayout rlLayoutGage;
	
	/** The speedmph. */
	private float speedmph;
	
	/** The activity. */
	private FragmentActivity activity;
	
	/**
	 * Instantiates a new speed gauge view.
	 *
	 * @param rlLayoutGage the rl layout gage
	 * @param activity the activity
	 */
	public SpeedGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
	}
	
	/**
	 * Sets the layout.
	 */
	public void setLayout() {
		view = activity.getLayoutInflater().inflate(R.layout.speed_gauge_layout, null);
		// The field is static, so every instance drives the speedometer from the most recent
		// setLayout call.
		speedometer = (Speedometer) view.findViewById(R.id.speedometer);
		rlLayoutGage.addView(view);
		rlLayoutGage.setTag("speed");
	}

	/** The speedometer. */
	private static Speedometer speedometer;
	
	/** The speed runnable. */
	private Runnable speedRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// onSpeedChanged clamps the value to 0..max and then redraws.
			speedometer.onSpeedChanged(speedmph);
		}
	};
	
	/**
	 * Gets the gauge result.
	 */
	public void getGaugeResult() {
		// SPEED 
		SpeedCommand speedCommand = new SpeedCommand();
		SpeedCommand speedResult = (SpeedCommand) JalreTraApplication.getAppContext().getObdCommandData(speedCommand);
		// Unlike the run-time gauges, the session flag is written even when the command returns
		// null.
		if (!isStatusUpdated) {
			updateGaugesStatus();
		}
		if(speedResult != null) {
			// "Mile" picks imperial speed and anything else picks metric. Speedometer reads the
			// same preference for its range and unit label, so the two stay in step.
			if(Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
				speedmph = speedResult.getImperialSpeed();
			} else {
				speedmph = speedResult.getMetricSpeed();
			}
			speedHandler.post(speedRunnable);
		}
	}
	
	/**
	 * Removes the call back.
	 */
	public void removeCallBack() {
		speedHandler.removeCallbacks(speedRunnable);
	}
	
	/**
	 * Update gauges status.
	 */
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean != null) {
			bean.setGauge_speed(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
			
		}
		db.close();
	}
}
