/*
 * Shows live short- and long-term fuel trim for banks 1 and 2 in four FuelTrimBankView gauges,
 * each drawn into its own RelativeLayout. startTracking rebuilds any missing gauges and waits
 * while a scan runs. It then starts a FulelTrimBankUpdate thread that reads the four trims in
 * turn, and marks both fuel-trim gauges as used in the current session record. stopTracking clears
 * isTrackingGauges, which ends the polling loop at its next check, then cancels pending gauge
 * callbacks and empties the layouts. onDestroy calls stopTracking.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.views.FuelTrimBankView;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.fuel.FuelTrim;
import com.quarovel.obdapi.fuel.FuelTrimCommand;

public class ScanPageFiveFragment extends BaseFragment {

	private FuelTrimBankView shortTermBank1, shortTermBank2, longTermBank1,
			longTermBank2;
	private RelativeLayout rlGauge1, rlGauge2, rlGauge3, rlGauge4;
	private int sleepTime = 0;
	private FuelTrimCommand shortTermBank1Command, shortTermBank2Command,
			longTermBank1Command, longTermBank2Command, fuelTrimcommand;
	int activeSensor = 0;
	ScanPageTwoFragment.InvokeOxygenGaugess oxyGauge;
	/**
	 * Checked before every gauge read and at each pass of the polling loop.
	 */
	private boolean isTrackingGauges = true;
	/**
	 * Volatile so the polling thread sees a replacement; a loop stops once it is no longer the
	 * current instance, so a second startTracking retires the earlier thread.
	 */
	volatile FulelTrimBankUpdate fulelTrimBankUpdate = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.scan_page_five_fragment_layout, null);

		rlGauge1 = (RelativeLayout) root.findViewById(R.id.layoutGauge1);
		rlGauge2 = (RelativeLayout) root.findViewById(R.id.layoutGauge2);
		rlGauge3 = (RelativeLayout) root.findViewById(R.id.layoutGauge3);
		rlGauge4 = (RelativeLayout) root.findViewById(R.id.layoutGauge4);

		shortTermBank1 = new FuelTrimBankView(rlGauge1,
				FuelTrim.SHORT_TERM_BANK_1.getBank(), mActivity);
		longTermBank1 = new FuelTrimBankView(rlGauge2,
				FuelTrim.LONG_TERM_BANK_1.getBank(), mActivity);
		shortTermBank2 = new FuelTrimBankView(rlGauge3,
				FuelTrim.SHORT_TERM_BANK_2.getBank(), mActivity);
		longTermBank2 = new FuelTrimBankView(rlGauge4,
				FuelTrim.LONG_TERM_BANK_2.getBank(), mActivity);

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isTrackingGauges = false;
		stopTracking();
	}

	/**
	 * Blocks the calling thread while a scan runs, checking every 200 ms; an interrupted sleep is
	 * logged and the wait continues.
	 */
	public void startTracking() {
		isTrackingGauges = true;
		setUiForgraphics();
		while (ObdCommand.getScanStatus()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {

				AndroidLog.e("", "" + e.getMessage());
			}
		}

		fulelTrimBankUpdate = new FulelTrimBankUpdate();
		fulelTrimBankUpdate.start();
		updateGaugesStatus();
	}

	public void stopTracking() {
		isTrackingGauges = false;
		removeCallback();
		removeView();
	}

	/**
	 * Emptied layouts report zero children, so the next setUiForgraphics lays the gauges out
	 * again.
	 */
	public void removeView() {
		if (rlGauge1 != null)
			rlGauge1.removeAllViews();
		if (rlGauge2 != null)
			rlGauge2.removeAllViews();
		if (rlGauge3 != null)
			rlGauge3.removeAllViews();
		if (rlGauge4 != null)
			rlGauge4.removeAllViews();
	}

	private void removeCallback() {
		if (shortTermBank1 != null) {
			shortTermBank1.removeCallBack();
		}

		if (longTermBank1 != null) {
			longTermBank1.removeCallBack();
		}

		if (shortTermBank2 != null) {
			shortTermBank2.removeCallBack();
		}

		if (longTermBank2 != null) {
			longTermBank2.removeCallBack();
		}

	}

	public void setUiForgraphics() {

		if (shortTermBank1 == null)
			shortTermBank1 = new FuelTrimBankView(rlGauge1,
					FuelTrim.SHORT_TERM_BANK_1.getBank(), mActivity);
		if (longTermBank1 == null)
			longTermBank1 = new FuelTrimBankView(rlGauge2,
					FuelTrim.LONG_TERM_BANK_1.getBank(), mActivity);
		if (shortTermBank2 == null)
			shortTermBank2 = new FuelTrimBankView(rlGauge3,
					FuelTrim.SHORT_TERM_BANK_2.getBank(), mActivity);
		if (longTermBank2 == null)
			longTermBank2 = new FuelTrimBankView(rlGauge4,
					FuelTrim.LONG_TERM_BANK_2.getBank(), mActivity);

		// A gauge is laid out only into an empty layout, so repeated calls do not add duplicate
		// views.
		if (rlGauge1.getChildCount() == 0) {
			shortTermBank1.setLayout();
		}
		if (rlGauge2.getChildCount() == 0) {
			longTermBank1.setLayout();
		}
		if (rlGauge3.getChildCount() == 0) {
			shortTermBank2.setLayout();
		}
		if (rlGauge4.getChildCount() == 0) {
			longTermBank2.setLayout();
		}

	}

	/**
	 * Reads the latest cached command for the trim from the application object. A missing command,
	 * an empty or "NODATA" result, a null formatted result or a value of exactly 0 leaves the
	 * gauge unchanged; otherwise it passes {time, value} as strings, e.g. pass 5 with value 3.1
	 * gives {"5", "3.1"}.
	 */
	private void getResult(FuelTrimBankView fuelTrimBankView, int index,
			int time, FuelTrim ftrim

	) {

		FuelTrimCommand ftCommand = JalreTraApplication.getAppContext()
				.getltft(ftrim);

		if (ftCommand != null && !ftCommand.getResult().equals("")
				&& !ftCommand.getResult().equals("NODATA")
				&& ftCommand.getFormattedResult() != null
				&& ftCommand.getValue() != 0) {

			String[] messageString = { time + "", ftCommand.getValue() + "" };
			fuelTrimBankView.UpdateMethod(messageString);
		}
	}

	/**
	 * Sets both fuel-trim gauge flags to 1 on the session row for Preferences' session id; when no
	 * row exists nothing is written, and the database is closed in both cases.
	 */
	private void updateGaugesStatus() {

		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean vehicleSessionInfoBean = db
				.getVehicleSessionInfo(Preferences.getSessionId());
		if (vehicleSessionInfoBean != null) {
			vehicleSessionInfoBean.setGauge_long_term_fuel_trim(1);
			vehicleSessionInfoBean.setGauge_short_term_fuel_trim(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(),
					vehicleSessionInfoBean);
		}
		db.close();
	}

	/**
	 * Each pass reads the four gauges in a fixed order with a 100 ms pause after each read. A
	 * gauge is skipped when tracking has stopped or a scan is running. Exceptions are swallowed so
	 * one failed read does not end the loop.
	 */
	class FulelTrimBankUpdate extends Thread {
		@Override
		public void run() {
			int k = 0;

			while (isTrackingGauges && fulelTrimBankUpdate == this) {

				try {

					if (isTrackingGauges && !ObdCommand.getScanStatus()) {
						getResult(shortTermBank1, 0, k,
								FuelTrim.SHORT_TERM_BANK_1);
						Thread.sleep(100);
					}
					if (isTrackingGauges && !ObdCommand.getScanStatus()) {
						getResult(longTermBank1, 0, k,
								FuelTrim.LONG_TERM_BANK_1);
						Thread.sleep(100);
					}

					if (isTrackingGauges && !ObdCommand.getScanStatus()) {
						getResult(shortTermBank2, 0, k,
								FuelTrim.SHORT_TERM_BANK_2);
						Thread.sleep(100);
					}

					if (isTrackingGauges && !ObdCommand.getScanStatus()) {
						getResult(longTermBank2, 0, k,
								FuelTrim.LONG_TERM_BANK_2);
						Thread.sleep(100);
					}

				} catch (Exception e) {
				}
				// k counts passes and is the time value every gauge gets in that pass; it advances
				// even when all four reads were skipped.
				k++;
			}
		}
	}
}
