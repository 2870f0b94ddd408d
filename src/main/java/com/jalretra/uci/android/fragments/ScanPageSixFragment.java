/*
 * Polls an OBD adapter on a background thread for engine run time, time and distance with the MIL
 * on, and the trouble code count, and shows each value in a text view. The polling thread stores
 * each reading in a field, then posts a Runnable through a Handler, and that Runnable writes the
 * value to its view. startTrackingGauges waits for any scan to finish, marks the current session's
 * gauges in the database, and starts one polling thread. stopTrackingGauges clears the flag and
 * the thread reference, so the running thread exits at its next check. The reset control stops
 * polling and sends a clear-trouble-codes command from a worker thread, deletes the current VIN's
 * stored code row, and posts a runnable that restarts polling.
 */
package com.jalretra.uci.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.beans.VehicleTroubleCodesBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.engine.EngineRuntimeCommand;
import com.quarovel.obdapi.mil.DistanceMILOn;
import com.quarovel.obdapi.mil.TimeMILOn;
import com.quarovel.obdapi.troublecode.ClearTroubleCommand;
import com.quarovel.obdapi.troublecode.TroubleCodeCountCommand;

import java.text.DecimalFormat;

public class ScanPageSixFragment extends BaseFragment {

	private RelativeLayout rlGauge1, rlGauge2, rlGauge3, rlGauge4;

	private LinearLayout llReset;

	private TextView txtTimeEngineRun, txtTimeMil, txtDistanceMil,
			txtTotalCodes;

	/**
	 * Set when startTrackingGauges accepts a start and cleared by stopTrackingGauges; volatile so
	 * the polling thread sees a change made on another thread.
	 */
	private volatile boolean isTrackingGauges = false;

	/**
	 * The polling thread that may run, or null once tracking stops. Any other polling thread ends
	 * at its next check.
	 */
	private volatile Thread trackingThread;

	/**
	 * Each Handler is built with no Looper argument, so it posts to the looper of the thread that
	 * constructs the fragment; the polling thread uses them to hand readings over for display.
	 */
	private Handler runTimeEngineHandler = new Handler();
	private Handler runTimeMILHandler = new Handler();
	private Handler clearTroubleCodes = new Handler();
	private Handler distanceMILHandler = new Handler();
	private Handler totalCodesHandler = new Handler();

	/**
	 * The polling thread writes these fields just before posting the matching runnable, which
	 * reads them on the handler's thread.
	 */
	private String runTimeEngine;
	private int runTimeMIL;
	private float distanceMIL_ON;
	private TroubleCodeCountCommand troubleCodeCount;

	private static final String TAG = "ScanPageSixFragment";

	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.scan_page_six_fragment_layout, null);

		rlGauge1 = (RelativeLayout) root.findViewById(R.id.layoutGauge1);
		rlGauge2 = (RelativeLayout) root.findViewById(R.id.layoutGauge2);
		rlGauge3 = (RelativeLayout) root.findViewById(R.id.layoutGauge3);
		rlGauge4 = (RelativeLayout) root.findViewById(R.id.layoutGauge4);
		llReset = (LinearLayout) root.findViewById(R.id.ll_gaugeReset);
		llReset.setOnClickListener(clickListener);

		txtTimeEngineRun = (TextView) root.findViewById(R.id.txtTimeEngineRun);
		txtTimeMil = (TextView) root.findViewById(R.id.txtTimeMil);
		txtDistanceMil = (TextView) root.findViewById(R.id.txtDistanceMil);
		txtTotalCodes = (TextView) root.findViewById(R.id.txtTotalCodes);

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e(TAG, "onDestroy......");
		// Stopping here drops pending updates and lets the polling thread end at its next check.
		stopTrackingGauges();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == llReset) {

				// Polling is stopped first, so the loop starts no further command after the one it
				// may be running now.
				stopTrackingGauges();

				// The wait for scanning to end happens on a new thread, checking every 200 ms, so
				// the click returns at once and the dialog below can show.
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						while (ObdCommand.getScanStatus()) {
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								AndroidLog.e(TAG, e.getMessage() + "");
							}
						}
						resetCodes();
					}
				});
				th.start();

				// The dialog is later dismissed by clearCodesRunnable, by the first engine-time
				// update, or by stopTrackingGauges.
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Loading...");

			}
		}
	};

	private void resetCodes() {
		try {

			AndroidLog.e(TAG, "calling reset codes---->");

			ClearTroubleCommand clearCommand = new ClearTroubleCommand();
			// This command runs directly over the Bluetooth socket's streams rather than through
			// getObdCommandData as the gauge reads do.
			clearCommand.run(JalreTraApplication.getAppContext()
					.getBtConnectService().mmSocket.getInputStream(),
					JalreTraApplication.getAppContext().getBtConnectService().mmSocket
							.getOutputStream());

			if (clearCommand != null) {
				// The clear succeeded without throwing, so the current VIN's stored trouble code
				// row is deleted. An exception skips this, but tracking still restarts.
				DBHelper db = new DBHelper(mActivity);
				VehicleTroubleCodesBean codeBean = db
						.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
				if (codeBean != null) {
					db.deleteVehicleTroubleCodes(codeBean.get_id());
				}
				db.close();
				// Posting moves the dialog dismissal and the polling restart onto the handler's
				// thread.
				clearTroubleCodes.post(clearCodesRunnable);
			}

		} catch (Exception e) {
			AndroidLog.e(TAG, e.getMessage() + "");
			clearTroubleCodes.post(clearCodesRunnable);
		}
	}

	// UI updates posted from the tracking thread
	private Runnable timeEngineRunnable = new Runnable() {

		@Override
		public void run() {

			// The first engine run time after a start also dismisses any dialog left from a reset.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			txtTimeEngineRun.setText(runTimeEngine);

		}
	};

	private Runnable timeMilRunnable = new Runnable() {

		@Override
		public void run() {

			// A reading of -1 leaves the previous text in place.
			if (runTimeMIL != -1) {
				txtTimeMil.setText(Integer.toString(runTimeMIL));
			}

		}
	};

	private Runnable clearCodesRunnable = new Runnable() {

		@Override
		public void run() {

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Retries every 200 ms while a scan runs instead of blocking this thread.
			if (ObdCommand.getScanStatus()) {
				clearTroubleCodes.postDelayed(this, 200);
				return;
			}
			startTrackingGauges();

		}
	};

	private Runnable distanceMILRunnable = new Runnable() {

		@Override
		public void run() {

			// "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows as "12.5"
			// and 3.456 as "3.46".
			DecimalFormat myFormatter = new DecimalFormat("#.##");
			txtDistanceMil.setText(myFormatter.format(distanceMIL_ON)
					+ "\nmiles");

		}
	};

	private Runnable totalDTCRunnable = new Runnable() {

		@Override
		public void run() {

			// A null command or a total of -128 blanks the text instead of showing a count.
			if (troubleCodeCount != null
					&& troubleCodeCount.getTotalDTCs() != -128) {
				txtTotalCodes.setText("Total DTCs: \n"
						+ Integer.toString(troubleCodeCount.getTotalDTCs()));
			} else {
				txtTotalCodes.setText("");
			}

		}
	};

	public void startTrackingGauges() {

		// Blocks the calling thread until no scan is running, checking every 200 ms; when reached
		// from clearCodesRunnable that runnable has already seen the scan stopped.
		while (ObdCommand.getScanStatus()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				AndroidLog.e(TAG, e.getMessage() + "");
			}
		}

		AndroidLog.e(TAG, "Start Tracking------------>>>>>>>" + isTrackingGauges);
		// The flag check keeps a second call from starting another thread while tracking is on;
		// scan status is read again after the wait.
		if (isTrackingGauges == false && ObdCommand.getScanStatus() != true) {
			isTrackingGauges = true;

			// Before polling starts, the current session's row gets both gauge fields set to 1.
			updateGaugesStatus();

			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {

					// Each round reads the four values in order with 100 ms pauses between them,
					// rechecking before every step.
					while (isCurrentTracker()) {

						AndroidLog.e(TAG, "Start Tracking in while loop------------>>>>>>>" + isTrackingGauges);

						// While the socket is down nothing is read, and the loop goes straight
						// back to its check with no pause.
						if (JalreTraApplication.getAppContext()
								.isSocketConnected()) {

							if (isCurrentTracker()
									&& ObdCommand.getScanStatus() != true) {
								// Run time Engine
								getRunTimeEngine();
								try {
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// break ends the polling thread itself, not only the current
								// round.
								break;
							}
							if (isCurrentTracker()
									&& ObdCommand.getScanStatus() != true) {
								// Run time MIL On
								getRunTimeMil();
								try {
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
							if (isCurrentTracker()
									&& ObdCommand.getScanStatus() != true) {
								// Distance MIL On
								getDistanceMil();
								try {
									Thread.sleep(100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
							if (isCurrentTracker()
									&& ObdCommand.getScanStatus() != true) {
								// Trouble codes total count

								getTotalDTC();

							} else {
								break;
							}
						}
					}

				}

			});
			// The reference is set before start, so the thread's first isCurrentTracker check
			// finds itself current.
			trackingThread = th;
			th.start();
		}
	}

	private boolean isCurrentTracker() {
		// Both parts matter: the flag ends tracking, and the identity check makes a thread from an
		// earlier start exit even after tracking is restarted.
		return isTrackingGauges && trackingThread == Thread.currentThread();
	}

	public void stopTrackingGauges() {
		AndroidLog.e(TAG, "-----Stop Tracking Gauges-------");
		// A queued clearCodesRunnable would restart polling, so it goes, and its dialog with it.
		clearTroubleCodes.removeCallbacks(clearCodesRunnable);
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// Pending gauge updates are removed so values read before the stop are not drawn
		// afterwards.
		if (isTrackingGauges) {
			isTrackingGauges = false;
			trackingThread = null;

			runTimeEngineHandler.removeCallbacks(timeEngineRunnable);
			runTimeMILHandler.removeCallbacks(timeMilRunnable);
			distanceMILHandler.removeCallbacks(distanceMILRunnable);
			totalCodesHandler.removeCallbacks(totalDTCRunnable);

		}
	}

	private void getRunTimeEngine() {
		if (isTrackingGauges) {

			EngineRuntimeCommand tempCommand = new EngineRuntimeCommand();
			// A null return leaves the field and its view unchanged.
			tempCommand = (EngineRuntimeCommand) JalreTraApplication
					.getAppContext().getObdCommandData(tempCommand);
			if (tempCommand != null) {
				runTimeEngine = tempCommand.getFormattedResult();
				runTimeEngineHandler.post(timeEngineRunnable);
			}

		}
	}

	private void getRunTimeMil() {
		if (isTrackingGauges) {

			TimeMILOn timeCommand = new TimeMILOn();

			timeCommand = (TimeMILOn) JalreTraApplication.getAppContext()
					.getObdCommandData(timeCommand);
			if (timeCommand != null) {
				// Minutes with the MIL on; timeMilRunnable skips a value of -1.
				runTimeMIL = timeCommand.getMILMinutes();
				runTimeMILHandler.post(timeMilRunnable);
			}

		}
	}

	private void getDistanceMil() {
		if (isTrackingGauges) {

			DistanceMILOn distanceMilCommand = new DistanceMILOn();

			distanceMilCommand = (DistanceMILOn) JalreTraApplication
					.getAppContext().getObdCommandData(distanceMilCommand);
			if (distanceMilCommand != null) {
				// The imperial reading is used, matching the "miles" label that
				// distanceMILRunnable appends.
				distanceMIL_ON = distanceMilCommand.getImperialUnit();
				distanceMILHandler.post(distanceMILRunnable);
			}

		}
	}

	private void getTotalDTC() {

		try {

			// The field is replaced each round, so totalDTCRunnable reads whichever command is
			// newest when it runs.
			troubleCodeCount = new TroubleCodeCountCommand();
			troubleCodeCount.run(JalreTraApplication.getAppContext()
					.getBtConnectService().mmSocket.getInputStream(),
					JalreTraApplication.getAppContext().getBtConnectService().mmSocket
							.getOutputStream());
			troubleCodeCount.getFormattedResult();

			totalCodesHandler.post(totalDTCRunnable);
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getMessage() + "");
		}
	}

	private void updateGaugesStatus() {
		// If the session row is missing nothing is updated, but the helper is still closed.
		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences
				.getSessionId());
		if (bean != null) {
			bean.setGauge_time_run_mil(1);
			bean.setGauge_pcode_info(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);

		}
		db.close();
	}
}
