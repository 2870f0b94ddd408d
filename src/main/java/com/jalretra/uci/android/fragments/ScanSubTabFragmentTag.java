/*
 * Shows one page of up to four engine gauges, taking the slice of
 * ScanMainTabFragment.alGaugesSequance that belongs to the page number passed in the fragment
 * arguments. onCreateView turns that page number into a half-open range startIndex..endIndex, and
 * every later method walks this range, mapping its first to fourth entries onto rlGauge1 to
 * rlGauge4. Each slot layout carries two tags, the gauge type name under R.string.type and the
 * gauge view under R.string.viewOFObject, and the helper methods dispatch on the type name to
 * reach the view. The GaugesUpdate thread polls the gauges in turn while isTrackingGauges is true;
 * stopTracking clears that flag, then removes pending callbacks, then detaches some of the gauge
 * views.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.GaugesSequanceBean;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.views.EngineCoolantGaugeView;
import com.jalretra.uci.android.views.EngineLoadgauge;
import com.jalretra.uci.android.views.FuelTrimBankView;
import com.jalretra.uci.android.views.IntakeAirTempGaugeView;
import com.jalretra.uci.android.views.MafView;
import com.jalretra.uci.android.views.OxyygenSensor;
import com.jalretra.uci.android.views.RPMGaugeView;
import com.jalretra.uci.android.views.SpeedGaugeView;
import com.jalretra.uci.android.views.TimingAdvanceView;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

public class ScanSubTabFragmentTag extends BaseFragment {

	private static final String TAG = "ScanSubTabFragment";
	/**
	 * Worker whose polling loop keeps going only while isTrackingGauges stays true.
	 */
	private GaugesUpdate gaugesUpdate;
	/**
	 * Loop condition for GaugesUpdate; stopTracking sets it false so the thread leaves its loop
	 * after the slot it is on.
	 */
	private boolean isTrackingGauges = false;
	private RelativeLayout rlGauge1, rlGauge2, rlGauge3, rlGauge4;
	/**
	 * startIndex and endIndex bound a half-open range of alGaugesSequance for this page; the span
	 * is never more than four, one entry per slot layout.
	 */
	int startIndex, endIndex, noofActiveGauges = 0;

	private EngineCoolantGaugeView engineCoolantGaugeView = null;
	private RPMGaugeView rpmGauesView = null;
	private SpeedGaugeView speedGaugesView = null;

	public ScanSubTabFragmentTag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.scan_sub_page_fragment, null);
		rlGauge1 = (RelativeLayout) root.findViewById(R.id.layoutGauge1);
		rlGauge2 = (RelativeLayout) root.findViewById(R.id.layoutGauge2);
		rlGauge3 = (RelativeLayout) root.findViewById(R.id.layoutGauge3);
		rlGauge4 = (RelativeLayout) root.findViewById(R.id.layoutGauge4);

		AndroidLog.e("ScanPageOne", "onCreateView......");

		// Without arguments indexPageNo is left unchanged, so the page range below is computed
		// from whatever value it already holds.
		if (getArguments() != null) {
			indexPageNo = getArguments().getInt("position", 0);
		} else {
			AndroidLog.e("", indexPageNo + " null ==" + null);
		}

		// Page 0 starts at entry 0 and takes at most four entries: with three gauges in the list,
		// endIndex is 3 and noofActiveGauges is 3.
		if (indexPageNo == 0) {
			startIndex = 0;
			if (ScanMainTabFragment.alGaugesSequance.size() < 4) {
				endIndex = ScanMainTabFragment.alGaugesSequance.size();
				noofActiveGauges = ScanMainTabFragment.alGaugesSequance.size();
			} else {
				endIndex = 4;
				noofActiveGauges = 4;
			}
		} else {
			// Later pages start at four times the page number and stop at the list end; with ten
			// gauges, page 1 covers 4..8 and page 2 covers 8..10. If startIndex is already past
			// the list size, endIndex ends up below it and every loop over the range does nothing.
			startIndex = indexPageNo * 4;
			if (ScanMainTabFragment.alGaugesSequance.size() < (startIndex + 4)) {
				endIndex = ScanMainTabFragment.alGaugesSequance.size();
			} else {
				endIndex = startIndex + 4;
				noofActiveGauges = 4;
			}
		}
		AndroidLog.e("Satrt index ", indexPageNo + "==" + startIndex + "=="
				+ endIndex);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e("ScanPageOne", "onDestroy......");
		// Stops the polling loop and the gauge callbacks once the fragment is destroyed.
		stopTracking();
	}

	/**
	 * This is used to stop the gauges to track.
	 */
	public void stopTracking() {
		isTrackingGauges = false;
		removeCallBack();
		removeView();
	}

	/**
	 * return the Reference of gauges and update them
	 * 
	 * @param rlGauge
	 */
	private void getGaugesView(RelativeLayout rlGauge, int time,
			GaugesSequanceBean gauesSequanceBean) {
		// A slot without a type tag is skipped. The view tag is cast to the class matching the
		// type name, so a mismatched pair of tags would throw ClassCastException. Some gauges take
		// the running time counter, the bean's command or its fuel trim value; Throttle Position
		// has no update here.
		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);
			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")) {
				EngineCoolantGaugeView engineCoolentView = (EngineCoolantGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				engineCoolentView.getGaugeResult();

			} else if (typeOfGaues.equals("Engine RPM")) {
				RPMGaugeView rpmGaugesView = (RPMGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				rpmGaugesView.getGaugeResult();

			} else if (typeOfGaues.equals("Vehicle Speed (VSS)")) {
				SpeedGaugeView speedGaugesView = (SpeedGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				speedGaugesView.getGaugeResult();

			} else if (typeOfGaues.equals("Throttle Position")) {

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")) {
				OxyygenSensor oxySensor = (OxyygenSensor) rlGauge
						.getTag(R.string.viewOFObject);
				oxySensor.getGaugeResult(gauesSequanceBean.getCommand(), time);
			} else if (typeOfGaues
					.equals("Intake Air Temperature (IAT)")) {
				IntakeAirTempGaugeView intakeAirGauge = (IntakeAirTempGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				intakeAirGauge.getGaugeResult();
			} else if (typeOfGaues
					.equals("Mass Air Flow (MAF)")) {
				MafView maf = (MafView) rlGauge.getTag(R.string.viewOFObject);
				maf.getGaugeResult(time);
			} else if (typeOfGaues
					.equals("Calculated Engine Load Value")) {
				EngineLoadgauge engineeLoadgauge = (EngineLoadgauge) rlGauge
						.getTag(R.string.viewOFObject);
				engineeLoadgauge.getGaugeResult(time);
			}else if (typeOfGaues
					.equals("Timing Advance")) {
				TimingAdvanceView timingAdvanceView = (TimingAdvanceView) rlGauge
						.getTag(R.string.viewOFObject);
				timingAdvanceView.getGaugeResult(time);
			}else if (typeOfGaues
					.equals("Short-term Fuel Trim")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				// Both fuel trim types use FuelTrimBankView and differ only in the type name; each
				// passes the time counter together with the bean's fuel trim value.
				fueltrimBankView.getGaugeResult(time, gauesSequanceBean.getFuelTrim());
			}else if (typeOfGaues
					.equals("Long-term Fuel Trim")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.getGaugeResult(time, gauesSequanceBean.getFuelTrim());
			}
		}
	};

	/**
	 * remove the pending callbacks of the gauge held by the layout
	 * 
	 * @param rlGauge
	 */
	private void remvoeCallbackfromGaues(RelativeLayout rlGauge) {
		// Same dispatch as getGaugesView, but asks each gauge view to drop its pending callbacks;
		// untagged slots and Throttle Position are left alone.
		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);
			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")) {
				EngineCoolantGaugeView engineCoolentView = (EngineCoolantGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				engineCoolentView.removeCallBack();
			} else if (typeOfGaues.equals("Engine RPM")) {
				RPMGaugeView rpmGaugesView = (RPMGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				rpmGaugesView.removeCallBack();

			} else if (typeOfGaues.equals("Vehicle Speed (VSS)")) {
				SpeedGaugeView speedGaugesView = (SpeedGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				speedGaugesView.removeCallBack();
			} else if (typeOfGaues.equals("Throttle Position")) {

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")) {
				OxyygenSensor oxySensor = (OxyygenSensor) rlGauge
						.getTag(R.string.viewOFObject);
				oxySensor.removeCallBack();
			} else if (typeOfGaues
					.equals("Intake Air Temperature (IAT)")) {
				IntakeAirTempGaugeView intakeAirGauge = (IntakeAirTempGaugeView) rlGauge
						.getTag(R.string.viewOFObject);
				intakeAirGauge.removeCallBack();
			} else if (typeOfGaues
					.equals("Mass Air Flow (MAF)")) {
				MafView maf = (MafView) rlGauge.getTag(R.string.viewOFObject);
				maf.removeCallBack();
			} else if (typeOfGaues
					.equals("Calculated Engine Load Value")) {
				EngineLoadgauge engineeLoadgauge = (EngineLoadgauge) rlGauge
						.getTag(R.string.viewOFObject);
				engineeLoadgauge.removeCallBack();
			}else if (typeOfGaues
					.equals("Timing Advance")) {
				TimingAdvanceView timingAdvanceView = (TimingAdvanceView) rlGauge
						.getTag(R.string.viewOFObject);
				timingAdvanceView.removeCallBack();
			}else if (typeOfGaues
					.equals("Short-term Fuel Trim")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();
			}else if (typeOfGaues
					.equals("Long-term Fuel Trim")) {
				FuelTrimBankView fueltrimBankView = (FuelTrimBankView) rlGauge
						.getTag(R.string.viewOFObject);
				fueltrimBankView.removeCallBack();
			}
		}
	};

	private void removeCallBack() {
		// The counter maps the nth entry of the page range to the nth slot layout, so a page with
		// two gauges only touches rlGauge1 and rlGauge2; the default branch is not reached because
		// the range holds at most four entries.
		int removeCallbacCounter = 0;
		for (int i = startIndex; i < endIndex; i++) {
			switch (++removeCallbacCounter) {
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

	private void removeView() {
		// Uses the same slot mapping as removeCallBack, so both stay in step with the range
		// computed in onCreateView.
		int removeViewCounter = 0;
		for (int i = startIndex; i < endIndex; i++) {
			switch (++removeViewCounter) {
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

	private void removeViewFromlayout(RelativeLayout rlGauge) {
		// Only Oxygen Sensor, MAF, engine load, timing advance and both fuel trim slots are
		// detached here: their children are removed and both tags cleared, so later passes see an
		// untagged slot and skip it. Coolant, RPM, speed, throttle and intake air slots keep their
		// views and tags.
		if ((String) rlGauge.getTag(R.string.type) != null) {
			String typeOfGaues = (String) rlGauge.getTag(R.string.type);
			if (typeOfGaues.equals("Engine Coolant Temperature (ECT)")) {

			} else if (typeOfGaues.equals("Engine RPM")) {

			} else if (typeOfGaues.equals("Vehicle Speed (VSS)")) {

			} else if (typeOfGaues.equals("Throttle Position")) {

			} else if (typeOfGaues.equals("Oxygen Sensor Voltage")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			} else if (typeOfGaues
					.equals("Intake Air Temperature (IAT)")) {

			} else if (typeOfGaues
					.equals("Mass Air Flow (MAF)")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			} else if (typeOfGaues
					.equals("Calculated Engine Load Value")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			}else if (typeOfGaues
					.equals("Timing Advance")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			}else if (typeOfGaues
					.equals("Short-term Fuel Trim")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			}else if (typeOfGaues
					.equals("Long-term Fuel Trim")) {
				rlGauge.removeAllViews();
				rlGauge.setTag(R.string.type, null);
				rlGauge.setTag(R.string.viewOFObject, null);
			}
		}
	};

	/**
	 * Polling thread that updates the page's gauges one slot at a time until isTrackingGauges
	 * turns false.
	 */
	class GaugesUpdate extends Thread {
		@Override
		public void run() {
			// time starts at 0 and grows by one for each slot visited, across all passes, so with
			// three gauges the second pass hands out 3, 4 and 5.
			int i, counter, time = 0;
			while (isTrackingGauges) {
				counter = 0;
				for (i = startIndex; i < endIndex; i++) {
					switch (++counter) {
					case 1:
						// A slot is updated only while tracking is on and
						// ObdCommand.getScanStatus() reports false; its bean comes from
						// alGaugesSequance at startIndex plus the slot number minus one.
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getGaugesView(rlGauge1, time,
									ScanMainTabFragment.alGaugesSequance
											.get((startIndex)));
						break;
					case 2:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getGaugesView(rlGauge2, time,
									ScanMainTabFragment.alGaugesSequance
											.get((startIndex + 1)));
						break;

					case 3:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getGaugesView(rlGauge3, time,
									ScanMainTabFragment.alGaugesSequance
											.get((startIndex + 2)));
						break;
					case 4:
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getGaugesView(rlGauge4, time,
									ScanMainTabFragment.alGaugesSequance
											.get((startIndex + 3)));
						break;
					default:
						break;
					}
					// Rechecking the flag after each slot lets stopTracking end the pass early
					// instead of waiting for the remaining slots.
					if (!isTrackingGauges) {
						break;
					}
					time++;
				}
			}
		}
	}

}
