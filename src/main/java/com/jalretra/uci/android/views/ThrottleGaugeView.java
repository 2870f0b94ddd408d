/*
 * Shows the throttle position reading on a meter inside a host layout, and opens a chart dialog
 * when the gauge or its graph icon is tapped. The caller calls setLayout first and then calls
 * getGaugeResult repeatedly. Each call reads the latest throttle command result, strips the
 * percent sign into valueInFer and posts throttleRunnable, which passes the number to the meter.
 * The first usable reading also marks the throttle gauge as used in the stored session record.
 */
package com.jalretra.uci.android.views;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.ChartPopupListener;
import com.jalretra.uci.android.util.Preferences;
import com.quarovel.obdapi.engine.ThrottlePositionCommand;

public class ThrottleGaugeView {

	private RelativeLayout rlLayoutGage;
	private View view;
	private FragmentActivity activity;
	private LinearLayout layoutGauge5;
	/**
	 * Static, so every instance shares one meter, and the most recent setLayout call decides which
	 * inflated meter throttleRunnable updates; it stays null until setLayout runs.
	 */
	public static ThrottlePositionMeter throttleMeter;
	private ImageView imgGraph;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this object, and the meter is updated there rather than on the thread calling
	 * getGaugeResult.
	 */
	private Handler throttleHandler = new Handler();
	private String valueInFer;
	private ChartPopupListener chartListener;

	/**
	 * Set on the first usable reading so the session record is written only once per instance.
	 */
	private boolean isStatusUpdated = false;

	public ThrottleGaugeView(RelativeLayout rlLayoutGage,
			FragmentActivity activity, ChartPopupListener listener) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
		chartListener = listener;
	}

	public void setLayout() {
		view = activity.getLayoutInflater().inflate(
				R.layout.throttle_gauge_layout, null);
		layoutGauge5 = (LinearLayout) view.findViewById(R.id.layoutGauge5);
		layoutGauge5.setOnClickListener(clickListener);

		throttleMeter = (ThrottlePositionMeter) view
				.findViewById(R.id.throttle_pos_meter);

		imgGraph = (ImageView) view.findViewById(R.id.imgGraph);
		imgGraph.setOnClickListener(clickListener);
		rlLayoutGage.addView(view);
		rlLayoutGage.setTag("throttle_position");

	}

	/**
	 * Shared by the gauge panel and the graph icon, so a tap on either opens the same dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == imgGraph || v == layoutGauge5) {

				ChartDialogView dialog = new ChartDialogView(activity,
						"Throttle Position");
				// Color value 0 is fully transparent, so the window background disappears behind
				// the dialog content.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				dialog.show();

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						chartListener.onPopupDismiss();

					}
				});

				chartListener.onPopupShow();

			}
		}
	};

	public void getGaugeResult() {

		ThrottlePositionCommand tempCommand = new ThrottlePositionCommand();
		ThrottlePositionCommand tempCommand1 = (ThrottlePositionCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);

		// Empty and NODATA results are skipped and the meter keeps its last value; any other
		// non-numeric text reaches Float.parseFloat in throttleRunnable and throws there.
		if (tempCommand1 != null
				&& !tempCommand1.getFormattedResult().equals("")
				&& !tempCommand1.getFormattedResult().equals("NODATA")) {
			valueInFer = tempCommand1.getFormattedResult();

			// Example: a result of "42.7 %" loses the sign and the trailing space and becomes
			// "42.7".
			if (valueInFer.contains("%")) {
				valueInFer = valueInFer.replaceAll("%", "").trim();
			}

			if (!isStatusUpdated) {
				updateGaugesStatus();
			}

			throttleHandler.post(throttleRunnable);

		}

	}

	/**
	 * Reads valueInFer when it runs, not when it was posted, so several quick posts all show the
	 * newest reading.
	 */
	private Runnable throttleRunnable = new Runnable() {

		@Override
		public void run() {

			if (valueInFer != null && !valueInFer.equals("")) {
				throttleMeter.onSpeedChanged(Float.parseFloat(valueInFer));
			}

		}
	};

	/**
	 * Removes only runnables still waiting in the queue; one that is already running finishes.
	 */
	public void removeCallBack() {
		throttleHandler.removeCallbacks(throttleRunnable);

	}

	/**
	 * The flag is set before any database work, so a missing session record is not looked up again
	 * by this instance; the helper is closed whether or not a record was found.
	 */
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences
				.getSessionId());
		if (bean != null) {
			// USE bean object to update gauge status
			bean.setGauge_throttle_pos(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
}
