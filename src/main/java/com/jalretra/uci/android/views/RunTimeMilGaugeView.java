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
import com.quarovel.obdapi.mil.TimeMILOn;

/**
 * View class for run time mil gauge.
 */
public class RunTimeMilGaugeView {

	/** The handler. */
	private Handler runTimeMILHandler = new Handler();
	
	/** The is status updated. */
	private boolean isStatusUpdated = false;
	
	/** The time mil. */
	private TextView txtTimeMil;
	
	/** The view. */
	private View view;
	
	/** The layout. */
	private RelativeLayout rlLayoutGage;
	
	/** The run time mil. */
	private String runTimeMIL;
	
	/** The activity. */
	private FragmentActivity activity;
	
	/**
	 * Instantiates a new run time mil gauge view.
	 *
	 * @param rlLayoutGage the rl layout gage
	 * @param activity the activity
	 */
	public RunTimeMilGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
	}
	
	/**
	 * Sets the layout.
	 */
	public void setLayout() {
		view = activity.getLayoutInflater().inflate(R.layout.time_run_mil_gauge_layout, null);
		txtTimeMil = (TextView)view.findViewById(R.id.txtTimeMil);
		rlLayoutGage.addView(view);
		rlLayoutGage.setTag("run_time_mil");
	}

	/** The time mil runnable. */
	private Runnable timeMILRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// A null value (no result yet) or one ending in "NODATA" is shown as "No Data".
			if (runTimeMIL != null && !runTimeMIL.endsWith("NODATA")) {
				txtTimeMil.setText(runTimeMIL);
			} else {
				txtTimeMil.setText("No Data");
			}
		}
	};
	
	/**
	 * Gets the gauge result.
	 */
	public void getGaugeResult() {
		// TIME_RUN_WITH_MIL
		TimeMILOn timeCommand = new TimeMILOn();
		// A null result means no reading this round: nothing is stored or posted, and the last
		// text stays on screen.
		TimeMILOn timeResult = (TimeMILOn) JalreTraApplication.getAppContext().getObdCommandData(timeCommand);
		if(timeResult != null) {
			// The session row is marked at most once per instance, on the first non-null result.
			if (!isStatusUpdated) {
				updateGaugesStatus();
			}
			runTimeMIL = timeResult.getFormattedResult();
			// The field is written before posting so the runnable, which runs on the thread that
			// created this object, reads the new value.
			runTimeMILHandler.post(timeMILRunnable);
		}
	}
	
	/**
	 * Removes the call back.
	 */
	public void removeCallBack() {
		runTimeMILHandler.removeCallbacks(timeMILRunnable);
	}
	
	/**
	 * Update gauges status.
	 */
	private void updateGaugesStatus() {
		// Set first, so a missing session row is not looked up again on later polls.
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean != null) {
			bean.setGauge_time_run_mil(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
}
