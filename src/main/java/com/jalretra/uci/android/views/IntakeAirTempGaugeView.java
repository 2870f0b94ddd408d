/*
 * Shows the live intake air temperature as a whole number on a gauge card and opens a chart popup
 * when the card is tapped. setLayout must run first, because it inflates the card into the given
 * container and binds the text and image views that the update runnable and click listener later
 * use. Each call to getGaugeResult fetches the latest air intake command from the application and
 * converts it to the preferred unit. It stores the value in a shared field and posts a runnable
 * that writes it to the screen. The first fetched command also marks the intake gauge as used in
 * the current session's database row.
 */
package com.jalretra.uci.android.views;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.ChartPopupListener;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;

public class IntakeAirTempGaugeView {

	private RelativeLayout rlLayoutGage;
	private View view;
	private TextView txtCelciusIntake, txtIntakeValue;
	private ImageView imgGraph;
	private FragmentActivity activity;
	/**
	 * The handler is bound to the looper of the thread that constructs this object, so posted
	 * runnables update views on that thread.
	 */
	private Handler intakeHandler = new Handler();
	/**
	 * getGaugeResult writes this value and intakeRunnable reads it later, so each run shows
	 * whatever value was stored last.
	 */
	private float intakeTemp;
	private LinearLayout layoutIntake;
	private final String TAG = "IntakeAirTempGaugeView";
	/**
	 * Keeps the session row from being written more than once per instance.
	 */
	private boolean isStatusUpdated = false;
	private ChartPopupListener chartListener;
	public IntakeAirTempGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity , ChartPopupListener chartListener) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		 isStatusUpdated = false;
		 this.chartListener = chartListener;
	}

	public void setLayout() {
		view = activity.getLayoutInflater().inflate(R.layout.intake_air_temp_gauge_layout, null);
		layoutIntake = (LinearLayout) view.findViewById(R.id.layoutIntake);
		layoutIntake.setOnClickListener(clickListener);
		txtCelciusIntake = (TextView) view.findViewById(R.id.txtCelciusIntake);
		// Any unit other than Celsius (compared ignoring case) falls through to the Fahrenheit
		// label.
		if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
			SpannableStringBuilder cs = new SpannableStringBuilder("oC");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // make "o" like a superscript
			cs.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // make superscript smaller
			txtCelciusIntake.setText(cs);
		} else {
			SpannableStringBuilder cs = new SpannableStringBuilder("oF");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // make "o" like a superscript
			cs.setSpan(new RelativeSizeSpan(.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // make superscript smaller
			txtCelciusIntake.setText(cs);
		}
		txtIntakeValue = (TextView) view.findViewById(R.id.txtIntakeValue);
		imgGraph = (ImageView) view.findViewById(R.id.imgGraph);
		
		imgGraph.setOnClickListener(clickListener);
		
		rlLayoutGage.addView(view);
		rlLayoutGage.setTag("engine_coolant");

	}
	/**
	 * Instance initializers run before the constructor body, so this listener is already set when
	 * setLayout attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == imgGraph || v == layoutIntake) {
				ChartDialogView dialog = new ChartDialogView(activity, "Intake Air Temperature (IAT)");
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						chartListener.onPopupDismiss();
					}
				});
				// Paired with onPopupDismiss in the dismiss listener, so the listener is told
				// about each opening and each closing of the chart.
				chartListener.onPopupShow();
			}
		}
	};

	public void getGaugeResult() {
		String intakeUnit = Preferences.getTemperatureUnit();
		
		AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand();
		intakeCommand = (AirIntakeTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(intakeCommand);
		// A null command leaves the displayed value and the database flag unchanged.
		if (intakeCommand != null) {
			if (intakeUnit.equalsIgnoreCase("Celsius")) {
				intakeTemp = intakeCommand.getTemperature();
			} else {
				intakeTemp = intakeCommand.getImperialUnit();
			}
			if (!isStatusUpdated) {
				updateGaugesStatus();
			}
			intakeHandler.post(intakeRunnable);
		} 

	}

	/**
	 * Drops runs of intakeRunnable that are still queued; a run that has already started is not
	 * stopped.
	 */
	public void removeCallBack() {
		
		intakeHandler.removeCallbacks(intakeRunnable);
	}

	private Runnable intakeRunnable = new Runnable() {

		@Override
		public void run() {
			AndroidLog.e(TAG, "Intake update Runnable----------------------->>>>>>>" + Float.toString(intakeTemp));
			// Math.round rounds halves up, so 21.5 shows as 22 and -2.5 shows as -2.
			int value = Math.round(intakeTemp);
			txtIntakeValue.setText(Integer.toString(value));
		}
	};
	
	/**
	 * Method to update status in Table.
	 */
	private void updateGaugesStatus() {
		// Set before the lookup, so a missing session row still stops later attempts.
		isStatusUpdated = true;
		
		DBHelper db = new DBHelper(activity);

		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (bean != null) {
			bean.setGauge_intake_temp(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		
		db.close();
	}
}
