/*
 * Shows one page of up to four live engine gauges, taken from the shared
 * ScanMainTabFragment.alGaugesSequance list, and keeps them refreshed while tracking is on.
 * onCreateView picks the page's window of list entries from the "position" argument. startTracking
 * builds a gauge object into each of the four RelativeLayout slots and tags the slot with its type
 * string and that object. It then waits on a helper thread until ObdCommand.getScanStatus() is
 * false and posts to a handler, which starts a GaugesUpdate thread that asks each slot's gauge for
 * a new reading in turn. stopTracking clears the shared flag, removes each gauge's callbacks,
 * tears down some gauge views and dismisses any open chart dialog; chart popups and dialogs pause
 * tracking while open and restart it on dismiss.
 */
package com.jalretra.uci.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.ChartScreenActivity;
import com.jalretra.uci.android.beans.GaugesSequanceBean;
import com.jalretra.uci.android.listener.ChartPopupListener;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.views.ChartDialogView;
import com.jalretra.uci.android.views.EngineCoolantGaugeView;
import com.jalretra.uci.android.views.EngineLoadgauge;
import com.jalretra.uci.android.views.FuelTrimBankView;
import com.jalretra.uci.android.views.IntakeAirTempGaugeView;
import com.jalretra.uci.android.views.MafView;
import com.jalretra.uci.android.views.MilesDrivenSinceCodeGaugeView;
import com.jalretra.uci.android.views.OxyygenSensor;
import com.jalretra.uci.android.views.RPMGaugeView;
import com.jalretra.uci.android.views.RunTimeMilGaugeView;
import com.jalretra.uci.android.views.RunTimeSinceEngineStartGaugeView;
import com.jalretra.uci.android.views.SpeedGaugeView;
import com.jalretra.uci.android.views.ThrottleGaugeView;
import com.jalretra.uci.android.views.TimingAdvanceView;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * Every per-slot operation dispatches on two view tags set on each slot: R.string.type holds the
 * gauge type string and R.string.viewOFObject holds the gauge object built for that type.
 */
public class ScanSubTabFragment extends BaseFragment {

	/**
	 * Slot k (1 to 4) shows list entry startIndex + k - 1; a slot past the page's last entry is
	 * never filled.
	 */
	private RelativeLayout rlGauge1,rlGauge2,rlGauge3,rlGauge4;
	
	/**
	 * Window of list entries for this page, endIndex exclusive; endIndex - startIndex is between 0
	 * and 4 and decides how many slots every loop below visits.
	 */
	int startIndex,endIndex;
	/**
	 * Run condition for the update loop; startTracking sets it and stopTracking clears it, and the
	 * GaugesUpdate thread rereads it before every gauge read.
	 */
	private boolean isTrackingGauges=false;
	
	private static final String TAG = "ScanSubTabFragment";
	/**
	 * Chart dialog opened from a slot click; stopTracking dismisses it and stops its own tracking
	 * if it is still showing.
	 */
	private ChartDialogView dialog;
	 /**
	  * Request code that onActivityResult recognises; a result with it is only logged.
	  */
	 private static final int REQUEST_CHART_SCREEN = 101;
	 /**
	  * The one update thread that may keep running; a GaugesUpdate loops only while this field
	  * still refers to itself, so assigning a new thread makes an older one leave its loop at its
	  * next check. Volatile so that check sees the new value from another thread.
	  */
	 private volatile GaugesUpdate gaugesUpdate;

	/**
	 * Reacts only to the four slots, and only when the slot has a type tag; the three types
	 * handled here open a chart, any other type does nothing.
	 */
	private View.OnClickListener clickeListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ((v == rlGauge1 || v == rlGauge2 || v == rlGauge3 || v == rlGauge4)
					&& v.getTag(R.string.type) != null) {
				String type = v.getTag(R.string.type).toString();

				if (type.equals("Engine Coolant Temperature (ECT)")) {
					// Tracking is paused before the chart opens so gauge reads do not run while
					// the dialog shows.
					stopTracking();
					new Intent(mActivity, ChartScreenActivity.class).putExtra("header", type);
					dialog = new ChartDialogView(mActivity, type);
					// ColorDrawable(0) is a fully transparent colour, so only the dialog's own
					// content is drawn over the page.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.show();
					// Dismissing the chart resumes the page's tracking, which rebuilds any slots
					// that stopTracking cleared.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							AndroidLog.e(TAG, "-----onDismiss----");
							startTracking();
						}
					});
				} else if (type.equals("Throttle Position")) {
					stopTracking();
					new Intent(mActivity, ChartScreenActivity.class).putExtra("header", type);
					dialog = new ChartDialogView(mActivity, type);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							AndroidLog.e(TAG, "-----onDismiss----");
							startTracking();
						}
					});
				} else if (type.equals("Intake Air Temperature (IAT)")) {
					stopTracking();
					new Intent(mActivity, ChartScreenActivity.class).putExtra("header", type);
					dialog = new ChartDialogView(mActivity, type);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							AndroidLog.e(TAG, "-----onDismiss----");
							startTracking();
						}
					});
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the returned root is attached by the fragment host.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.scan_sub_page_fragment, null);

		rlGauge1 = (RelativeLayout) root.findViewById(R.id.layoutGauge1);
		rlGauge2 = (RelativeLayout) root.findViewById(R.id.layoutGauge2);
		rlGauge3 = (RelativeLayout) root.findViewById(R.id.layoutGauge3);
		rlGauge4 = (RelativeLayout) root.findViewById(R.id.layoutGauge4);

		AndroidLog.e("ScanPageOne", "onCreateView......");
		// Page number defaults to 0 when the argument is absent, and stays at the inherited
		// field's current value when there are no arguments at all.
		if (getArguments() != null) {
			indexPageNo = getArguments().getInt("position", 0);
		} else
			AndroidLog.e("",indexPageNo + " null ==" + null);
		
		// each page shows up to four gauges of the shared gauge sequence
		if (indexPageNo == 0) {
			startIndex = 0;
			if (ScanMainTabFragment.alGaugesSequance != null
					&& ScanMainTabFragment.alGaugesSequance.size() < 4) {
				endIndex = ScanMainTabFragment.alGaugesSequance.size();

			} else {
				endIndex = 4;
			}

		} else {
			startIndex = indexPageNo * 4;
			if (ScanMainTabFragment.alGaugesSequance != null
					&& ScanMainTabFragment.alGaugesSequance.size() < (startIndex + 4)) {
				endIndex = ScanMainTabFragment.alGaugesSequance.size();
			} else {
				endIndex = startIndex + 4;
			}
		}
		
		AndroidLog.e("Satrt index ", indexPageNo + "==" + startIndex + "==" + endIndex);
		
		return root;
	}
	    

	    /**
	     * Only logs the result code when the request code is REQUEST_CHART_SCREEN; other codes
	     * fall through with no effect.
	     */
	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
		
	    	switch (requestCode) {
			case REQUEST_CHART_SCREEN:
				AndroidLog.e(TAG, "------OnActivityResult----------"+resultCode);
				break;

			default:
				break;
			}
			
		}
	    
	/**
	 * Fills one slot per entry in the window; counter runs 1 to endIndex - startIndex and
	 * setUitoGaues maps it to a slot.
	 */
	private void addViewtoLayout() {
		
		int counter = 0;
		
		for (int i = startIndex; i < endIndex; i++) {

			
			AndroidLog.e("add view layout", "onDestroy......"+counter);
			++counter;
			setUitoGaues(counter);
		}
		
	}
	/**
	 * Stopping here ends the update loop, removes gauge callbacks and closes an open chart dialog
	 * when the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e("ScanPageOne", "onDestroy......");
		stopTracking();
	}
	
	/**
	 * Counter 1 to 4 selects the slot and the matching list offset from startIndex; any other
	 * value is ignored by the default case.
	 */
	private void setUitoGaues(int counter) {
		switch (counter) {

		case 1:
			setGaugesLayout(
					ScanMainTabFragment.alGaugesSequance.get(startIndex),
					rlGauge1);

			break;
		case 2:
			setGaugesLayout(
					ScanMainTabFragment.alGaugesSequance.get(startIndex + 1),
					rlGauge2);

			break;
		case 3:
			setGaugesLayout(
					ScanMainTabFragment.alGaugesSequance.get(startIndex + 2),
					rlGauge3);

			break;
		case 4:
			setGaugesLayout(
					ScanMainTabFragment.alGaugesSequance.get(startIndex + 3),
					rlGauge4);

			break;

		default:
			break;
		}

	}
	/**
	 * Builds a gauge only into a slot that has no gauge object tag, so slots left tagged by
	 * removeViewFromlayout are reused as they are rather than rebuilt. Each branch creates the
	 * gauge into the slot, calls setLayout, then sets both tags; a type matching no branch leaves
	 * the slot untagged and empty, and every later dispatch skips it.
	 */
	private void setGaugesLayout(GaugesSequanceBean gauesSequanceBean,
			RelativeLayout rlGauges) {
		
		
		if (rlGauges.getTag(R.string.viewOFObject) == null) {

			if (gauesSequanceBean.getType().equals(
					"Engine Coolant Temperature (ECT)")
				) {
				// The three chart-capable gauges get chartListener, so opening their popup pauses
				// tracking and closing it resumes.
				EngineCoolantGaugeView engineCoolantGaugeView = new EngineCoolantGaugeView(
						rlGauges, mActivity,chartListener);

				engineCoolantGaugeView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, engineCoolantGaugeView);
			} else if (gauesSequanceBean.getType().equals("Engine RPM")
					) {
				RPMGaugeView rpmGauesView = new RPMGaugeView(rlGauges,
						mActivity);
				rpmGauesView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, rpmGauesView);

			} else if (gauesSequanceBean.getType()
					.equals("Vehicle Speed (VSS)"))
						{
				SpeedGaugeView speedGaugesView = new SpeedGaugeView(rlGauges,
						mActivity);

				speedGaugesView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, speedGaugesView);

			} else if (gauesSequanceBean.getType()
					.equals("Throttle Position")
					)
						{

				ThrottleGaugeView throttleView = new ThrottleGaugeView(
						rlGauges, mActivity, chartListener);
				throttleView.setLayout();

				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, throttleView);

			} else if (gauesSequanceBean.getType().equals(
					"Oxygen Sensor Voltage")
					) {
				// Gauges built with getGaugesName show the list entry's own name; the others take
				// no name.
				OxyygenSensor oxygenSensor = new OxyygenSensor(rlGauges,
						gauesSequanceBean.getGaugesName(), mActivity);
				oxygenSensor.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, oxygenSensor);
			} else if (gauesSequanceBean.getType().equals(
					"Intake Air Temperature (IAT)")
						) {

				IntakeAirTempGaugeView intakeAirTempGauge = new IntakeAirTempGaugeView(
						rlGauges, mActivity, chartListener);
				intakeAirTempGauge.setLayout();

				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, intakeAirTempGauge);
			} else if (gauesSequanceBean.getType().equals(
					"Mass Air Flow (MAF)")
						) {

				MafView maf = new MafView(rlGauges,
						gauesSequanceBean.getGaugesName(), mActivity);

				maf.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, maf);

			} else if (gauesSequanceBean.getType().equals(
					"Calculated Engine Load Value")
						) {
				EngineLoadgauge engineLoadGauge = new EngineLoadgauge(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);

				engineLoadGauge.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, engineLoadGauge);

			} else if (gauesSequanceBean.getType().equals(
					"Timing Advance")
				) {
				TimingAdvanceView timingAdavanceView = new TimingAdvanceView(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);
				timingAdavanceView.setLayout();

				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, timingAdavanceView);

			} else if (gauesSequanceBean.getType().equals(
					"Short-term Fuel Trim")
					) {
				// The five fuel trim types all use FuelTrimBankView; they differ only by the
				// entry's name here and by the getFuelTrim value passed at each read.
				FuelTrimBankView fueltrimBankView = new FuelTrimBankView(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);

				fueltrimBankView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, fueltrimBankView);

			} else if (gauesSequanceBean.getType().equals(
					"Short Term Fuel Trim - Bank 1")
					) {
				FuelTrimBankView fueltrimBankView = new FuelTrimBankView(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);

				fueltrimBankView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, fueltrimBankView);

			} else if (gauesSequanceBean.getType().equals(
					"Short Term Fuel Trim - Bank 2")
					) {
				FuelTrimBankView fueltrimBankView = new FuelTrimBankView(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);

				fueltrimBankView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, fueltrimBankView);
		
			} else if (gauesSequanceBean.getType().equals(
					"Long Term Fuel Trim - Bank 1")
					) {
				FuelTrimBankView fueltrimBankView = new FuelTrimBankView(
						rlGauges, gauesSequanceBean.getGaugesName(),
						mActivity);

				fueltrimBankView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, fueltrimBankView);
		
				} else if (gauesSequanceBean.getType().equals(
				"Long Term Fuel Trim - Bank 2")
				) {
				FuelTrimBankView fueltrimBankView = new FuelTrimBankView(
				rlGauges, gauesSequanceBean.getGaugesName(),
				mActivity);
				
				fueltrimBankView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, fueltrimBankView);
				
			} else if (gauesSequanceBean.getType().equals(
					"Time Since Engine Start")
					) {
				RunTimeSinceEngineStartGaugeView runTimeEngineView = new RunTimeSinceEngineStartGaugeView(
						rlGauges, mActivity);
				
				runTimeEngineView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, runTimeEngineView);

			} else if (gauesSequanceBean.getType().equals(
					"Time Since Code Set")
					) {
				RunTimeMilGaugeView runTimeMilView = new RunTimeMilGaugeView(
						rlGauges, mActivity);
				
				runTimeMilView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, runTimeMilView);

			} else if (gauesSequanceBean.getType().equals(
					"Miles Driven Since Code Set")
					) {
				MilesDrivenSinceCodeGaugeView miledDrivenView = new MilesDrivenSinceCodeGaugeView(
						rlGauges, mActivity);
				
				miledDrivenView.setLayout();
				rlGauges.setTag(R.string.type, gauesSequanceBean.getType());
				rlGauges.setTag(R.string.viewOFObject, miledDrivenView);

			} 

		}

	}

	/**
	 * Does nothing unless ScanMainTabFragment.isActivityVisible is true. The flag is set before
	 * the gauges are built so the update thread started later finds it on.
	 */
	public void startTracking() {
		
		if(ScanMainTabFragment.isActivityVisible){
		isTrackingGauges = true;
		addViewtoLayout();
		// The wait runs off the main thread so the UI is not held while a scan is in progress.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until the running OBD scan has finished
				while (ObdCommand.getScanStatus()) {
				}

				// The update thread is started through handler rather than from this thread, so
				// the gaugesUpdate field is written on the handler's looper thread.
				handler.sendEmptyMessage(0);

			}
		});

		th.start();
		}
	}

	/**
	 * Order matters: the flag is cleared first so a running update thread stops at its next check,
	 * and callbacks are removed before removeView, because removeView clears the tags that
	 * remvoeCallbackfromGaues needs to find each gauge object.
	 */
	public void stopTracking() {
		
		
		isTrackingGauges = false;
		removeCallBack();
		removeView();

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog.stopTracking();
		}

	}

	/**
	 * Passed to the chart-capable gauges in setGaugesLayout; pairs popup show and dismiss with
	 * stopTracking and startTracking.
	 */
	private ChartPopupListener chartListener=new ChartPopupListener() {
		
		@Override
		public void onPopupShow() {
			stopTracking();
		}
		
		@Override
		public void onPopupDismiss() {
			startTracking();
		}
	};
	

	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				   // Replacing the field retires any earlier GaugesUpdate, whose loop condition
				   // gaugesUpdate == this is now false.
				   gaugesUpdate=new GaugesUpdate();
				   gaugesUpdate.start();

				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Each pass walks the page's slots in order and reads each gauge through getGaugesView. time
	 * counts reads across passes and goes to the gauges that take it: with three slots the first
	 * pass uses 0, 1, 2 and the second 3, 4, 5.
	 */
	class GaugesUpdate extends Thread{

		@Override
		public void run() {
			
			int time = 0;
			// Ends when tracking is switched off or a newer GaugesUpdate has replaced this one.
			while (isTrackingGauges && gaugesUpdate == this) {

				int counter = 0;
				for (int i = startIndex; i < endIndex; i++) {

					++counter;

					switch (counter) {

					case 1:
						// Each read rechecks the flag and the scan status, since stopTracking or a
						// new scan can start in the middle of a pass.
						if (isTrackingGauges && !ObdCommand.getScanStatus())
										
							getGaugesView(
									rlGauge1,
									time,
									ScanMainTabFragment.alGaugesSequance
											.get(startIndex));
						

						break;
					case 2:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
						
							getGaugesView(
									rlGauge2,
									time,
									ScanMainTabFragment.alGaugesSequance
											.get(startIndex + 1));
						

						break;
					case 3:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getGaugesView(
									rlGauge3,
									time,
									ScanMainTabFragment.alGaugesSequance
											.get(startIndex + 2));

						break;
					case 4:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
						
							getGaugesView(
									rlGauge4,
									time,
									ScanMainTabFragment.alGaugesSequance
											.get(startIndex + 3));
						

						break;

					default:
						break;
					}
					// Leaves the pass before time is advanced, so the skipped read does not
					// consume a time value.
					if (!isTrackingGauges || ObdCommand.getScanStatus()) {
						break;
					}
					time++;

				}
				// A stop or a running scan ends this thread for good; reads resume only after
				// startTracking is called again and starts a fresh thread.
				if (!isTrackingGauges || ObdCommand.getScanStatus()) {
					return;
				}

			}
		
			
		}
		
	}

	/**
	 * Looks up the slot's type tag, casts the stored gauge object to the class setGaugesLayout
	 * built for that type, and asks it for a new reading. The list entry supplies per-entry data:
	 * the command for the oxygen sensor and the fuel trim value for fuel trim gauges. An untagged
	 * slot is skipped.
	 */
	private void getGaugesView(RelativeLayout rlGauge, int time,
			GaugesSequanceBean gauesSequanceBean) {

		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);

			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")
				) {

				EngineCoolantGaugeView engineCoolentView = (EngineCoolantGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				engineCoolentView.getGaugeResult();
			} else if (typeOfGaues.equals("Engine RPM")
				) {
				RPMGaugeView rpmGaugesView = (RPMGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				rpmGaugesView.getGaugeResult();
			} else if (typeOfGaues.equals("Vehicle Speed (VSS)")
				) {
				SpeedGaugeView speedGaugesView = (SpeedGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				speedGaugesView.getGaugeResult();

			} else if (typeOfGaues.equals("Throttle Position")
					) {
				ThrottleGaugeView throttleGaugesView = (ThrottleGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				throttleGaugesView.getGaugeResult();

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")) {

				// The oxygen sensor is read only when its list entry is marked active; an inactive
				// entry keeps its last display.
				if (gauesSequanceBean.isActive()) {
					OxyygenSensor oxySensor = (OxyygenSensor) rlGauge
							.getTag(R.string.viewOFObject);

					oxySensor.getGaugeResult(gauesSequanceBean.getCommand(),
							time);
				}

			} else if (typeOfGaues.equals("Intake Air Temperature (IAT)")
					) {

				IntakeAirTempGaugeView intakeAirGauge = (IntakeAirTempGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				intakeAirGauge.getGaugeResult();

			} else if (typeOfGaues.equals("Mass Air Flow (MAF)")
					) {

				MafView maf = (MafView) rlGauge.getTag(R.string.viewOFObject);
				maf.getGaugeResult(time);

			} else if (typeOfGaues.equals("Calculated Engine Load Value")
					) {

				EngineLoadgauge engineeLoadgauge = (EngineLoadgauge) rlGauge
						.getTag(R.string.viewOFObject);
				engineeLoadgauge.getGaugeResult(time);

			} else if (typeOfGaues.equals("Timing Advance")
					) {

				TimingAdvanceView timingAdvanceView = (TimingAdvanceView) rlGauge
						.getTag(R.string.viewOFObject);
				timingAdvanceView.getGaugeResult(time);

			} else if (typeOfGaues.equals("Short-term Fuel Trim")
					) {

				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time, gauesSequanceBean.getFuelTrim());

			} else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 1")
					) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time,gauesSequanceBean.getFuelTrim());

			
			} else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 2")
					) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time,gauesSequanceBean.getFuelTrim());

			
			} else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 1")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time,gauesSequanceBean.getFuelTrim());
				
			} else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 2")
					) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time,gauesSequanceBean.getFuelTrim());
				
			
			} else if (typeOfGaues.equals("Long-term Fuel Trim")
					) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time, gauesSequanceBean.getFuelTrim());
				
			} else if (typeOfGaues
					.equals("Time Since Engine Start")) {

				RunTimeSinceEngineStartGaugeView runTimeEngineGaugesView = (RunTimeSinceEngineStartGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				runTimeEngineGaugesView.getGaugeResult();
			} else if (typeOfGaues.equals("Time Since Code Set")
					) {

				RunTimeMilGaugeView runTimeMilGaugesView = (RunTimeMilGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				runTimeMilGaugesView.getGaugeResult();

			} else if (typeOfGaues.equals("Miles Driven Since Code Set")
					) {
				MilesDrivenSinceCodeGaugeView milesDrivenSinceCodeGaugesView = (MilesDrivenSinceCodeGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				milesDrivenSinceCodeGaugesView.getGaugeResult();

			}

		}
	}

	/**
	 * Same type dispatch as getGaugesView, but calls removeCallBack on the gauge object; it
	 * depends on both tags still being set, which is why stopTracking runs it before removeView.
	 */
	private void remvoeCallbackfromGaues(RelativeLayout rlGauge) {
		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);

			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")) {

				EngineCoolantGaugeView engineCoolentView = (EngineCoolantGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				engineCoolentView.removeCallBack();
			} else if (typeOfGaues.equals("Engine RPM")
					) {
				RPMGaugeView rpmGaugesView = (RPMGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				rpmGaugesView.removeCallBack();

			} else if (typeOfGaues.equals("Vehicle Speed (VSS)")
				) {
				SpeedGaugeView speedGaugesView = (SpeedGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				speedGaugesView.removeCallBack();

			} else if (typeOfGaues.equals("Throttle Position")
				) {
				ThrottleGaugeView throttleGaugesView = (ThrottleGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				throttleGaugesView.removeCallBack();

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")
					) {

				OxyygenSensor oxySensor = (OxyygenSensor) rlGauge
						.getTag(R.string.viewOFObject);

				oxySensor.removeCallBack();

			} else if (typeOfGaues.equals("Intake Air Temperature (IAT)")
				) {

				IntakeAirTempGaugeView intakeAirGauge = (IntakeAirTempGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				intakeAirGauge.removeCallBack();

			} else if (typeOfGaues.equals("Mass Air Flow (MAF)")
				) {

				MafView maf = (MafView) rlGauge.getTag(R.string.viewOFObject);
				maf.removeCallBack();

			} else if (typeOfGaues.equals("Calculated Engine Load Value")
				) {

				EngineLoadgauge engineeLoadgauge = (EngineLoadgauge) rlGauge
						.getTag(R.string.viewOFObject);
				engineeLoadgauge.removeCallBack();

			} else if (typeOfGaues.equals("Timing Advance")
				) {

				TimingAdvanceView timingAdvanceView = (TimingAdvanceView) rlGauge
						.getTag(R.string.viewOFObject);
				timingAdvanceView.removeCallBack();

			} else if (typeOfGaues.equals("Short-term Fuel Trim")
				) {

				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();

			} else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 1")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();

			} else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 2")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();
				
			} else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 1")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();
			
			} else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 2")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();
			
			} else if (typeOfGaues.equals("Long-term Fuel Trim")) {
			FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
					.getTag(R.string.viewOFObject);
			fueltrimBankView.removeCallBack();
		
		} else if (typeOfGaues
					.equals("Time Since Engine Start")
					) {

				RunTimeSinceEngineStartGaugeView runTimeEngineGaugesView = (RunTimeSinceEngineStartGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				runTimeEngineGaugesView.removeCallBack();
			} else if (typeOfGaues.equals("Time Since Code Set")
					) {

				RunTimeMilGaugeView runTimeMilGaugesView = (RunTimeMilGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				runTimeMilGaugesView.removeCallBack();

			} else if (typeOfGaues.equals("Miles Driven Since Code Set")
					) {
				MilesDrivenSinceCodeGaugeView milesDrivenSinceCodeGaugesView = (MilesDrivenSinceCodeGaugeView) rlGauge
						.getTag(R.string.viewOFObject);

				milesDrivenSinceCodeGaugesView.removeCallBack();

			} 

		}

	}

	/**
	 * Visits the same slots as addViewtoLayout, one per entry in the window, mapping counter 1 to
	 * 4 onto slots 1 to 4.
	 */
	private void removeCallBack() {
		int removeCallbacCounter = 0;
		for (int i = startIndex; i < endIndex; i++) {
			++removeCallbacCounter;

			switch (removeCallbacCounter) {

			case 1:
				remvoeCallbackfromGaues(rlGauge1);

				break;

			case 2:
				remvoeCallbackfromGaues(rlGauge2);

				break;
			case 3:
				remvoeCallbackfromGaues(rlGauge3);

				break;
			case 4:
				remvoeCallbackfromGaues(rlGauge4);

				break;

			default:
				break;

			}

		}

	}

	/**
	 * Visits the same slots as removeCallBack and hands each to removeViewFromlayout, which
	 * decides per type whether the view stays.
	 */
	private void removeView() {
		int removeViewCounter = 0;
		for (int i = startIndex; i < endIndex; i++) {

			++removeViewCounter;

			switch (removeViewCounter) {

			case 1:
				removeViewFromlayout(rlGauge1);

				break;

			case 2:
				removeViewFromlayout(rlGauge2);

				break;
			case 3:
				removeViewFromlayout(rlGauge3);

				break;
			case 4:
				removeViewFromlayout(rlGauge4);

				break;

			default:
				break;

			}

		}
	}

	/**
	 * Splits gauge types into those whose view survives a stop and those that are torn down. A
	 * kept slot stays tagged, so the next setGaugesLayout skips it. A torn-down slot loses its
	 * child views and both tags, so the next startTracking builds a new gauge in it. Types with no
	 * branch here, such as the run time and distance gauges, also keep their views.
	 */
	private void removeViewFromlayout(RelativeLayout rlGauge) {
		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);

			// The four types in this branch keep their built views and tags between tracking runs.
			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")
					|| typeOfGaues.equals("Engine RPM")
					|| typeOfGaues.equals("Vehicle Speed (VSS)")
					|| typeOfGaues.equals("Throttle Position")) {
				// these gauges keep their views between tracking runs

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")) {

				// Clearing both tags, not only the views, is what lets setGaugesLayout rebuild
				// this slot; getGaugesView and remvoeCallbackfromGaues then skip the slot until it
				// is rebuilt.
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);

			} else if (typeOfGaues.equals("Intake Air Temperature (IAT)")) {
				// the intake air temperature gauge keeps its view as well

			} else if (typeOfGaues.equals("Mass Air Flow (MAF)")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Calculated Engine Load Value")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Timing Advance")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);

			} else if (typeOfGaues.equals("Short-term Fuel Trim")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Short-term Fuel Trim")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 1")) {
					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Short Term Fuel Trim - Bank 2")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 1")) {

					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);
				}

			else if (typeOfGaues.equals("Long Term Fuel Trim - Bank 2")) {
				
					rlGauge.removeAllViews();
					rlGauge.setTag(R.string.type, null);
					rlGauge.setTag(R.string.viewOFObject, null);

			}

		}
	}

}
