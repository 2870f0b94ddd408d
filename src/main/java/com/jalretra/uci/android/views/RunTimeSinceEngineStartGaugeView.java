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
import com.quarovel.obdapi.engine.EngineRuntimeCommand;

/**
 * View class for run time since engine start gauge.
 */
public class RunTimeSinceEngineStartGaugeView {

	/** The handler. */
	private Handler runTimeEngineHandler = new Handler();
	
	/** The is status updated. */
	private boolean isStatusUpdated = false;
	
	/** The time engine run. */
	private TextView txtTimeEngineRun;
	
	/** The view. */
	private View view;
	
	/** The layout. */
	private RelativeLayout rlLayoutGage;
	
	/** The run time engine. */
	private String runTimeEngine;
	
	/** The activity. */
	private FragmentActivity activity;
	
	/**
	 * Instantiates a new run time since engine start gauge view.
	 *
	 * @param rlLayoutGage the rl layout gage
	 * @param activity the activity
	 */
	public RunTimeSinceEngineStartGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
	}
	
	/**
	 * Sets the layout.
	 */
	public void setLayout() {
		view = activity.getLayoutInflater().inflate(R.layout.run_time_since_eng_start_gauge_layout, null);
		txtTimeEngineRun = (TextView)view.findViewById(R.id.txtTimeEngineRun);
		rlLayoutGage.addView(view);
		rlLayoutGage.setTag("run_time_engine_start");
	}

	/** The time engine runnable. */
	private Runnable timeEngineRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// A null value (no result yet) or one ending in "NODATA" shows "No Data" instead of
			// the raw string.
			if (runTimeEngine != null && !runTimeEngine.endsWith("NODATA")) {
				txtTimeEngineRun.setText(runTimeEngine);
			} else {
				txtTimeEngineRun.setText("No Data");
			}
		}
	};
	
	/**
	 * Gets the gauge result.
	 */
	public void getGaugeResult() {
		EngineRuntimeCommand tempCommand = new EngineRuntimeCommand();
		// A null result leaves the previous text in place and skips the status write.
		EngineRuntimeCommand tempResult = (EngineRuntimeCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
		if(tempResult != null) {
			// Marks this gauge as used for the current session, at most once per instance.
			if (!isStatusUpdated) {
				updateGaugesStatus();
			}
			runTimeEngine = tempResult.getFormattedResult();
			// The handler is bound to the looper of the thread that constructed this object, so
			// the text view is only touched on that thread.
			runTimeEngineHandler.post(timeEngineRunnable);
		}
	}
	
	/**
	 * Removes the call back.
	 */
	public void removeCallBack() {
		// This cancels only a post that is still queued; a later getGaugeResult call queues a new
		// one.
		runTimeEngineHandler.removeCallbacks(timeEngineRunnable);
	}
	
	/**
	 * Update gauges status.
	 */
	private void updateGaugesStatus() {
		// The flag is set before the database read, so it stays set even when no session row
		// exists.
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean != null) {
			bean.setGauge_run_time_since_engine_start(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
			
		}
		db.close();
	}
}
