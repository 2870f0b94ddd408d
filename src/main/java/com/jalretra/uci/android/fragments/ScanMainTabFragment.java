/*
 * Connects to an OBD Bluetooth dongle, checks the car's VIN against stored vehicles, and then
 * shows the dongle's gauges in a pager, four per page. onStart calls connectDevice. That either
 * asks the user to enable Bluetooth or, on a worker thread, registers the ACL/adapter receiver and
 * starts or rebinds the application-wide BluetoothConnectService. Connection states come back
 * through mHandler, which on STATE_CONNECTED fetches the VIN; handlerVIN then either rejects the
 * vehicle, asks the user to pick one, or hands off to Utils.onDeviceConnected with handlerUI.
 * OxygenInvoke probes the sensors, calls fillupGaugesOrder to rebuild the static gauge list, and
 * sends handlerUI message 2, which builds the pager and starts tracking. All dialogs and views are
 * touched only from handlers or callbacks, never from the worker threads directly.
 */
package com.jalretra.uci.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.DeviceListActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.adapter.GaugesPageAdapter;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.GaugesSequanceBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.jalretra.uci.android.views.CustomViewPager;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.OtherCommand;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.fuel.FuelTrim;
import com.quarovel.obdapi.fuel.FuelTrimCommand;
import com.quarovel.obdapi.oxygen.OxygenData;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;
import com.quarovel.obdapi.oxygen.OxygenSensorsPresent;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;

public class ScanMainTabFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private static final String TAG = ScanMainTabFragment.class.getSimpleName();

	private LinearLayout layoutPageIndicator, layoutAddLabel;
	private ImageView imgHelp, imgConnectionStatus, imgDeviceStatus,
			imgVehicle, imgGenericMode;
	private TextView txtApp, txtDeviceStatus;
	private GaugesPageAdapter _adapter;
	/**
	 * Public and static, so this reference outlives the fragment instance and other classes can
	 * reach it; onCreateView replaces it each time the view is inflated.
	 */
	public static CustomViewPager _mViewPager;
	private ProgressDialog pDialog;
	private OxygenInvoke oxygenInvoke;
	private View view = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice device;

	/**
	 * True once the address saved in Preferences has been tried or found missing. mHandler uses it
	 * to allow exactly one fallback retry before sending the user to DeviceListActivity.
	 */
	private boolean isPrefMacAddUsed = false;

	private SelectVehicleListAdapter vehicleListAdapter;
	private ListView vehicleListView;
	/**
	 * Kept as a field so the broadcast receiver can dismiss it when the link drops or Bluetooth
	 * turns off.
	 */
	Dialog dialogSelectVin;
	private String vinNumber;

	/**
	 * Public and static, so it outlives this instance. Rebuilt in place by fillupGaugesOrder;
	 * setUpView's page count is derived from its size.
	 */
	public static ArrayList<GaugesSequanceBean> alGaugesSequance = null;
	/**
	 * Null until OxygenInvoke runs; fillupGaugesOrder treats null as empty.
	 */
	public static ArrayList<OxygenData> oxygenDataArrayActive = null;
	private boolean isOxygenGauge = false;
	/**
	 * Set to true once a bank-2 oxygen sensor is seen. Nothing in this class sets it back to
	 * false, so it stays true for the life of the instance.
	 */
	private boolean isoxyGenBank2 = false;
	public static boolean isActivityVisible  =false ; // Background checking

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment. what 0 shows the loading dialog and what 1 dismisses it, which lets
	 * worker threads drive the dialog by posting messages.
	 */
	private Handler pDilogShow = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pDialog = ProgressDialog.show(mActivity,
						  mActivity.getString(R.string.app_name),
						  "Loading...  ");
				pDialog.setCancelable(true);
				break;
			case 1:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request codes matched against requestCode in onActivityResult.
	 */
	private final static int REQUEST_CONNECT_DEVICE = 1;
	private final static int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CODE_QR = 101;

	/**
	 * The page whose tracking was last started. onPageSelected stops that page before starting the
	 * new one. It starts at 0 to match setCurrentItem(0) in setUpView.
	 */
	int previousPos = 0;
	int currentPos = 0;
	int numOfPages = 0;

	/**
	 * Drives the main gauge flow on the UI thread. A session-created message asks the user to
	 * confirm and then launches OxygenInvoke. Message 2, sent by OxygenInvoke once the gauge list
	 * is ready, builds the pager.
	 */
	private Handler handlerUI = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// OxygenInvoke starts only after the user taps OK, so no gauge probing happens behind
			// the connected dialog.
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						getString(R.string.dongle_connected_msg),
						getString(R.string.btn_ok), null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								AndroidLog.e("Data ", "OxygenGauge");
								pDilogShow.sendEmptyMessage(0);
								oxygenInvoke = new OxygenInvoke();
								oxygenInvoke.start();
							}

						}, null);
				break;

			// Dismisses the loading dialog that was shown before OxygenInvoke started, then builds
			// or refreshes the pager.
			case 2:
				pDilogShow.sendEmptyMessage(1);
				setUpView();
				int currPos = _mViewPager.getCurrentItem();
				Fragment currentFrg = _adapter.getFragmentAtPos(currPos);
				// Only page 0 is started from here. Every other page is started by onPageSelected
				// when the user swipes to it.
				if (currPos == 0) {
					AndroidLog.e(TAG,"Start Tracking from handlerUI------------>>>>>>>");
					((ScanSubTabFragment) currentFrg).startTracking();
				}
				break;

			}
		}
	};

	/**
	 * Message 3 comes from connectDevice when a service already exists. It replaces the
	 * "Connecting..." dialog with the loading dialog and re-probes the gauges without
	 * reconnecting.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				pDilogShow.sendEmptyMessage(0);
				oxygenInvoke = new OxygenInvoke();
				oxygenInvoke.start();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Receives the outcome of getVINFromDevice and of VIN selection. 0 means the vehicle is
	 * unknown or changed, 1 means it matches, 2 means the VIN is empty, and 3 means no command
	 * result came back.
	 */
	private Handler handlerVIN = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Every outcome first dismisses the progress dialog that was showing "Retrieving VIN
			// from car...".
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			switch (msg.what) {
			// Dismissing the dialog stops the Bluetooth service, clears the current VIN, and opens
			// MyVehiclesActivity with CLEAR_TOP, so activities above it in the task are removed.
			case 0:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						getActivity().getString(
								R.string.vehicle_is_not_recently_connected),
						getString(R.string.btn_ok), "",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								if (JalreTraApplication.getAppContext()
										.getBtConnectService() != null) {
									JalreTraApplication.getAppContext()
											.getBtConnectService().stop();
								}
								Preferences.setVIN_Curr(null);
								Intent intent = new Intent(mActivity,
										MyVehiclesActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}, null);
				break;
			// The VIN matches the current vehicle. handlerUI is passed along so later session
			// messages can reach this fragment.
			case 1:
				Utils.onDeviceConnected(mActivity,handlerUI);
				break;
			// An empty VIN cannot identify the car, so the user picks from the stored vehicles
			// instead.
			case 2:
				showSelectVINDialog();
				break;
			// The Retry button only closes the alert; no new VIN request is made from here.
			case 3:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						"VIN number not found, due to some device connection problem",
						"Retry", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						}, null);
				break;
			}
		};
	};

	/**
	 * The status views start out as "connected" and are switched to disconnected below if the
	 * shared service is missing or not in STATE_CONNECTED. mHandler later keeps them in step with
	 * state changes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.scan_tab_fragment_layout, container,
				false);
		txtApp = (TextView) view.findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.vehicle_scan_dashboards));

		txtDeviceStatus = (TextView) view.findViewById(R.id.txtDeviceStatus);
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
		txtDeviceStatus.setOnClickListener(clickListener);
		imgDeviceStatus = (ImageView) view.findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);

		imgConnectionStatus = (ImageView) view
				.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		// The second null check is redundant but harmless. Either a missing service or any state
		// other than STATE_CONNECTED shows the disconnected icon.
		if ((JalreTraApplication.getAppContext().getBtConnectService() == null)
				|| ((JalreTraApplication.getAppContext().getBtConnectService() != null) && (JalreTraApplication
						.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED))) {
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
			imgConnectionStatus.setTag(getString(R.string.title_not_connected));
		}

		imgVehicle = (ImageView) view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);

		imgGenericMode = (ImageView) view.findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);

		// In global mode, the generic-mode icon replaces the vehicle icon, so only one of the two
		// is clickable.
		if (Preferences.isGlobalOptMode()) {
			imgGenericMode.setVisibility(View.VISIBLE);
			imgVehicle.setVisibility(View.GONE);
		}

		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);
		// A fresh list for each new view. fillupGaugesOrder later fills it in place.
		alGaugesSequance = new ArrayList<GaugesSequanceBean>();
		_mViewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
		layoutPageIndicator = (LinearLayout) view
				.findViewById(R.id.layoutPageIndicator);
		isOxygenGauge = true;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return view;
	}

	/**
	 * Each start re-runs the whole connection flow. onStop clears isActivityVisible again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		isActivityVisible = true;
		connectDevice();
	}

	/**
	 * Adds one dot per page, with the first one active to match setCurrentItem(0). For example,
	 * numOfPages 3 gives one active dot and two normal ones, the latter with a 5-pixel left
	 * margin.
	 */
	private void setPageIndiactor() {
		if (layoutPageIndicator != null) {
			layoutPageIndicator.removeAllViews();
			for (int i = 0; i < numOfPages; i++) {
				ImageView imgView = new ImageView(mActivity);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i != 0) {
					imgView.setBackgroundResource(R.drawable.ic_page_indicator_normal);
					layoutParms.setMargins(5, 0, 0, 0);
				} else {
					imgView.setBackgroundResource(R.drawable.ic_page_indicator_active);
					layoutParms.setMargins(0, 0, 0, 0);
				}
				imgView.setLayoutParams(layoutParms);
				layoutPageIndicator.addView(imgView, i);
			}
		}
	}

	/**
	 * Rebuilds alGaugesSequance from the saved gauge order. Names are matched with contains() in
	 * the order of the branches, so the first match wins and names that match nothing are dropped.
	 * Each added bean gets the next sequence number. For example, with the order [Engine RPM,
	 * Oxygen Sensor Voltage, Timing Advance] and two active sensors, the sequences are 0, 1, 2, 3.
	 * A null oxygenDataArrayActive is treated as empty. Any exception is only logged and leaves a
	 * partial list.
	 */
	private void fillupGaugesOrder() {
		try {
			int pos = 0;
			if (alGaugesSequance != null && alGaugesSequance.size() > 0) {
				alGaugesSequance.clear();
			}
			ArrayList<String> alGauges = Preferences.getGaugeOrderList();
			int j;
			if (oxygenDataArrayActive == null) {
				oxygenDataArrayActive = new ArrayList<OxygenData>();
			}

			// Only the bank name decides this. A sensor whose bank is "B2" or "Bank 2" enables the
			// bank-2 fuel-trim gauges.
			for (j = 0; j < oxygenDataArrayActive.size(); j++) {
				if (oxygenDataArrayActive.get(j).getBankName().equals("B2") || oxygenDataArrayActive.get(j).getBankName().equals("Bank 2")) {
					isoxyGenBank2 = true;
					break;
				}
			}
			// remove(Object) drops only the first matching entry, so each bank-2 fuel-trim gauge
			// disappears from the order when no bank-2 oxygen sensor was found.
			if (!isoxyGenBank2) {
				alGauges.remove("Short Term Fuel Trim - Bank 2");
				alGauges.remove("Long Term Fuel Trim - Bank 2");
			}
			for (int i = 0; i < alGauges.size(); i++) {

				if (alGauges.get(i).contains("Engine Coolant Temperature (ECT)")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Engine Coolant Temperature (ECT)");
					gaugesBean.setActive(true);
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Engine RPM")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Engine RPM");
					gaugesBean.setActive(true);
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if ((alGauges.get(i).contains("Vehicle Speed (VSS)"))) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Vehicle Speed (VSS)");
					gaugesBean.setActive(true);
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Throttle Position")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Throttle Position");
					gaugesBean.setActive(true);
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if(alGauges.get(i).contains("Oxygen Sensor Voltage")) {
					for (j=0; j<oxygenDataArrayActive.size(); j++) {
						GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
						gaugesBean.setGaugesName(oxygenDataArrayActive.get(j).getBankName()+" / "+oxygenDataArrayActive.get(j).getSensorName());
						gaugesBean.setSequance(pos);
						gaugesBean.setType("Oxygen Sensor Voltage");
						gaugesBean.setObdCommand(new OxygenSensorVoltage(oxygenDataArrayActive.get(j).getCommand()));
						gaugesBean.setCommand(oxygenDataArrayActive.get(j).getCommand());
						gaugesBean.setActive(oxygenDataArrayActive.get(j).isActive());
						alGaugesSequance.add(gaugesBean);
						pos++;
					}
				}else if (alGauges.get(i).contains("Intake Air Temperature (IAT)")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Intake Air Temperature (IAT)");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if ((alGauges.get(i).contains("Mass Air Flow (MAF)"))) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Mass Air Flow (MAF)");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Timing Advance")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Timing Advance");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Calculated Engine Load Value")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Calculated Engine Load Value");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Short Term Fuel Trim - Bank 1")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					FuelTrim ft = FuelTrim.SHORT_TERM_BANK_1;
					String gaugesName = getBank(ft.getValue());
					gaugesBean.setGaugesName(gaugesName);
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Short Term Fuel Trim - Bank 1");
					gaugesBean.setCommand(FuelTrim.SHORT_TERM_BANK_1.getObdCommand());
					gaugesBean.setFuelTrim(ft);
					gaugesBean.setObdCommand(new FuelTrimCommand(ft));
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Short Term Fuel Trim - Bank 2")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					FuelTrim ft =  FuelTrim.SHORT_TERM_BANK_2;
					String gaugesName = getBank(ft.getValue());
					gaugesBean.setGaugesName(gaugesName);
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Short Term Fuel Trim - Bank 2");
					gaugesBean.setCommand(ft.getObdCommand());
					gaugesBean.setFuelTrim(ft);
					gaugesBean.setObdCommand(new FuelTrimCommand(ft));
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Long Term Fuel Trim - Bank 1")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					FuelTrim ft = FuelTrim.LONG_TERM_BANK_1;
					String gaugesName = getBank(ft.getValue());
					gaugesBean.setGaugesName(gaugesName);
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Long Term Fuel Trim - Bank 1");
					gaugesBean.setCommand(ft.getObdCommand());
					gaugesBean.setFuelTrim(ft);
					gaugesBean.setObdCommand(new FuelTrimCommand(ft));
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Long Term Fuel Trim - Bank 2")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					FuelTrim ft = FuelTrim.LONG_TERM_BANK_2;
					String gaugesName = getBank(ft.getValue());
					gaugesBean.setGaugesName(gaugesName);
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Long Term Fuel Trim - Bank 2");
					gaugesBean.setCommand(ft.getObdCommand());
					gaugesBean.setFuelTrim(ft);
					gaugesBean.setObdCommand(new FuelTrimCommand(ft));
					alGaugesSequance.add(gaugesBean);
					pos++;
				}
				else if ( alGauges.get(i).contains("Long-term Fuel Trim") || alGauges.get(i).contains("Short-term Fuel Trim")){
					// Do not add to list
				}
				else if (alGauges.get(i).contains("Time Since Engine Start")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Time Since Engine Start");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Time Since Code Set")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Time Since Code Set");
					alGaugesSequance.add(gaugesBean);
					pos++;
				}else if (alGauges.get(i).contains("Miles Driven Since Code Set")) {
					GaugesSequanceBean gaugesBean = new GaugesSequanceBean();
					gaugesBean.setGaugesName(alGauges.get(i));
					gaugesBean.setSequance(pos);
					gaugesBean.setType("Miles Driven Since Code Set");
					alGaugesSequance.add(gaugesBean);
					pos++;

				}
			}
		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
	}
	/**
	 * Maps a FuelTrim value to an HTML label for the gauge. For example, 8 gives "Short Term Fuel
	 * Trim <br> <b>Bank 2</b>". Any value other than 6 through 9 gives "NODATA".
	 */
	public final String getBank(int value){
		String res = "NODATA";
		switch (value) {
			case 6:
				res =  "Short Term Fuel Trim <br> <b>Bank 1</b>";
				break;
			case 7:
				res = "Long Term Fuel Trim <br> <b>Bank 1</b>";
				break;
			case 8:
				res =  "Short Term Fuel Trim <br> <b>Bank 2</b>";
				break;
			case 9:
				res =  "Long Term Fuel Trim <br> <b>Bank 2</b>";
				break;
			default:
				break;
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);
				// Resetting the flag re-arms the single fallback retry in mHandler: if this
				// address fails, the address from Preferences is tried once before the device list
				// is shown again.
				isPrefMacAddUsed = false;
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Looper.prepare lets Handler objects be created on this worker thread;
						// loop() is never called on it.
						Looper.prepare();
						startBTService(address);
					}
				}).start();

				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");

			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth was just enabled, so the receiver is registered and the saved address
				// is connected from the main thread.
				setBroadcastReceiver();
				startBTService(null);
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");

			} else {
				// User did not enable Bluetooth or an error occured
				AndroidLog.appendLog(TAG, TAG + " BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String vinNumber = data.getStringExtra("SCAN_RESULT");
				// A scanned value longer than 17 characters that starts with 'I' loses that first
				// character. For example, an 18-character "I..." result becomes 17 characters
				// long.
				if(vinNumber.length()>17){
					Character ch = vinNumber.charAt(0);
					if(ch.charValue()=='I'){
						vinNumber = vinNumber.substring(1);
					}
				}
				AndroidLog.appendLog(TAG + "Scan VIN: ", "" + vinNumber);
				if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
					DBHelper dbHelper = new DBHelper(mActivity);
					VehicleIdentificationBean bean = dbHelper
							.getVehicleIdentificationForVIN(vinNumber);
					// An unknown VIN goes to handlerVIN case 0. A known one is bound to the
					// connected dongle's MAC address and becomes the current vehicle before case 1
					// runs.
					if (bean == null) {
						handlerVIN.sendEmptyMessage(0);
					} else {
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(
								bean.get_id(), bean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
					}
					dbHelper.close();
				}
			}
			break;

		// Shows "Processing..." unless a dialog is already visible. After 3000 ms it dismisses the
		// dialog and switches to normal mode.
		case Constants.REQUEST_SETTINGS:
			if (pDialog == null
					|| (pDialog != null && !pDialog.isShowing())) {
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Processing...");
			}
			// This Handler is created on the thread running onActivityResult, and the delayed
			// message runs there.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.switchToNormalMode(mActivity);
				}
			}.sendEmptyMessageDelayed(0, 3000);
			break;
		default:
			break;
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver was never registered; the
	 * empty catch absorbs that. Setting the field to null lets setBroadcastReceiver register a
	 * fresh one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Stops polling on the visible page only, since onPageSelected ensures that at most that page
	 * was started. isActivityVisible is cleared first.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isActivityVisible = false ;  // Background checking

		if (_mViewPager != null) {
			int currPos = _mViewPager.getCurrentItem();
			if (_adapter != null && _adapter.getFragmentAtPos(currPos) != null) {
				Fragment currentFrg = _adapter.getFragmentAtPos(currPos);
				((ScanSubTabFragment) currentFrg).stopTracking();
			}
		}

	}

	/**
	 * Worker thread that prepares the gauge list. It first checks that the engine answers an ECT
	 * request, then loads or probes the oxygen sensors, and finally posts handlerUI message 2.
	 */
	class OxygenInvoke extends Thread {

		@Override
		public void run() {
			AndroidLog.appendLog(TAG, "OxygenGauge startttt");
			try {
				// The ECT reply is used only as a probe. On null or "NODATA" it sends "AT PC" and
				// asks again, and either way the outcome is only logged.
				EngineCoolantTemperatureCommand cmd = new EngineCoolantTemperatureCommand();
				EngineCoolantTemperatureCommand obdCommandData = (EngineCoolantTemperatureCommand) JalreTraApplication
						.getAppContext().getObdCommandData(cmd);
				AndroidLog.appendLog(TAG, "EngineCoolantCMD exe ");
				if (obdCommandData == null
						|| obdCommandData.getFormattedResult().equalsIgnoreCase(
								"NODATA")) {
					AndroidLog.appendLog(TAG, "EngineCoolantCMD NODATA ");
					OtherCommand cmd1 = new OtherCommand("AT PC");
					OtherCommand obdCommandData1 = (OtherCommand) JalreTraApplication
							.getAppContext().getObdCommandData(cmd1);
					AndroidLog.appendLog(TAG, "EngineCoolantCMD exe 2 ");
					EngineCoolantTemperatureCommand cmd2 = new EngineCoolantTemperatureCommand();
					EngineCoolantTemperatureCommand obdCommandData2 = (EngineCoolantTemperatureCommand) JalreTraApplication
							.getAppContext().getObdCommandData(cmd2);

					if (obdCommandData2 == null
							|| obdCommandData2.getFormattedResult()
									.equalsIgnoreCase("NODATA")) {
						AndroidLog.appendLog(TAG,
								"EngineCoolantCMD NODATA 2 ");
					} else {
						AndroidLog.appendLog(TAG,
								"EngineCoolantCMD data found 2 ");
					}
				} else {
					AndroidLog.appendLog(TAG, "EngineCoolantCMD data found");
				}
				// A non-empty sensor list saved in Preferences is reused as-is, which skips the
				// slow per-sensor probe.
				if (Preferences.getOxyGenSensor() != null && Preferences.getOxyGenSensor().size() > 0) {
					AndroidLog.e(TAG,
							"Not Null=="
									+ Preferences.getOxyGenSensor().size());
					for (int i = 0; i < Preferences.getOxyGenSensor().size(); i++) {
						AndroidLog.e(TAG,
								"Not Null=="
										+ Preferences.getOxyGenSensor().get(i)
												.getBankName()
										+ "=="
										+ Preferences.getOxyGenSensor().get(i)
												.getSensorName());

					}
					oxygenDataArrayActive = Preferences.getOxyGenSensor();
				} else {
					oxygenDataArrayActive = new ArrayList<OxygenData>();
					// The probe runs only while ObdCommand.getScanStatus() is false; otherwise the
					// active list stays empty.
					if (!ObdCommand.getScanStatus()) {
						OxygenSensorsPresent oxygenSensorsPresent = JalreTraApplication
								.getAppContext().isOxygenPresent();
						if (oxygenSensorsPresent != null) {
							ArrayList<OxygenData> oxygenDataArray = oxygenSensorsPresent
									.getPresentBankSensorArray();
							for (int i = 0; i < oxygenDataArray.size(); i++) {
								OxygenData oxygenData = oxygenDataArray
										.get(i);
								AndroidLog.appendLog(TAG,
										"oxygenData.getCommand() ==== index"
												+ "   "
												+ i
												+ "====="
												+ oxygenData.getCommand());
								AndroidLog
										.e("oxygenData.getCommand()",
												""
														+ "oxygenData.getCommand()=="
														+ oxygenData
																.getCommand());
								OxygenSensorVoltage oxygenSensorVoltage = JalreTraApplication
										.getAppContext()
										.getOxygenSensorVoltage(
												oxygenData.getCommand());
								// A sensor counts as active only if its voltage read returns
								// something other than "NODATA". Its A and B voltages are copied
								// onto the OxygenData before it is kept.
								if (oxygenSensorVoltage != null
										&& (!oxygenSensorVoltage
												.getFormattedResult()
												.equals("NODATA"))) {
									oxygenData.setActive(true);
									oxygenData.setOxygenVoltageA(oxygenSensorVoltage
											.getOxygenVoltageA());

									oxygenData.setOxygenVoltageB(oxygenSensorVoltage
											.getOxygenVoltageB());
									oxygenDataArrayActive.add(oxygenData);
								}
								try {
									// Pauses 100 ms between sensor reads, so three sensors add
									// about 300 ms.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// The result is saved even when empty. An empty saved list fails the
							// size() > 0 check, so the next run probes again.
							Preferences
									.setOxyGenSensor(oxygenDataArrayActive);
						}
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// This still runs after a caught IOException or ClassNotFoundException, so the pager
			// is built from whatever sensor list exists at that point.
			fillupGaugesOrder();
			handlerUI.sendEmptyMessage(2);
		}
	}

	/**
	 * On the first call, builds the adapter with ceil(size / 4) pages. Later calls keep the
	 * adapter and its first page count and just restart tracking on the current page.
	 */
	private void setUpView() {
		if (_adapter == null) {
			// For example, 10 gauges gives 10 % 4 = 2, so 10 / 4 + 1 = 3 pages, while 8 gauges
			// gives exactly 2.
			if ((alGaugesSequance.size() % 4) > 0) {
				numOfPages = (alGaugesSequance.size() / 4) + 1;
			} else {
				numOfPages = (alGaugesSequance.size() / 4);
			}
			_adapter = new GaugesPageAdapter(mActivity,
					mActivity.getSupportFragmentManager(), numOfPages);
			_mViewPager.setAdapter(_adapter);
			// Keeping numOfPages - 1 pages offscreen means no page is destroyed while swiping
			// between them.
			_mViewPager.setOffscreenPageLimit(numOfPages - 1);
			_mViewPager.setCurrentItem(0);
			setPageIndiactor();
			setTab();
		} else {
			// The cast assumes every pager page is a ScanSubTabFragment; the same assumption holds
			// wherever tracking is started or stopped.
			int currPos = _mViewPager.getCurrentItem();
			Fragment currentFrg = _adapter.getFragmentAtPos(currPos);
			((ScanSubTabFragment) currentFrg).startTracking();
		}
	}

	/**
	 * Installs the page listener that moves the active dot and hands tracking from the previous
	 * page to the newly selected one.
	 */
	private void setTab() {

		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Indicator dots are indexed by page position, because setPageIndiactor added them
				// in page order.
				for (int i = 0; i < layoutPageIndicator.getChildCount(); i++) {
					ImageView imgView = (ImageView) layoutPageIndicator
							.getChildAt(i);
					if (i == position) {
						imgView.setBackgroundResource(R.drawable.ic_page_indicator_active);
					} else {
						imgView.setBackgroundResource(R.drawable.ic_page_indicator_normal);
					}
				}
				// The old page is stopped before the new one starts, so only one page polls the
				// dongle at a time.
				Fragment currentFrg = _adapter.getFragmentAtPos(previousPos);
				((ScanSubTabFragment) currentFrg).stopTracking();

				Fragment currentFrg1 = _adapter.getFragmentAtPos(position);
				((ScanSubTabFragment) currentFrg1).startTracking();
				previousPos = position;

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * Resolves which device to use: an explicit address wins, and otherwise the address saved in
	 * Preferences is used. It then makes sure the shared service exists and reports to mHandler,
	 * and calls connect.
	 */
	private void startBTService(String mcAddr) {
		if (mcAddr != null) {
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		} else {
			String address = Preferences.getOBDMACAddCurr();
			// With no saved address, the flag is set and device keeps its previous value. A later
			// STATE_NOT_CONNECTED then goes straight to the device-list dialog.
			if (address == null) {
				isPrefMacAddUsed = true;
			}
			if (!isPrefMacAddUsed) {
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}
		// The service lives on the application object, so it persists beyond this fragment. An
		// existing one is only redirected to this fragment's mHandler.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService()
					.setHandler(mHandler);
		}
		if ((JalreTraApplication.getAppContext().getBtConnectService() == null)
				&& (JalreTraApplication.getAppContext().getBtConnectService()
						.getState() == BluetoothConnectService.STATE_NONE)) {
			// Start the BluetoothConnectService to perform bluetooth connection
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}
		// The outcome arrives asynchronously as MESSAGE_STATE_CHANGE messages on mHandler.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device); // connect to paired
	}

	/**
	 * Handles three cases: no adapter shows a toast, a disabled adapter asks the user to enable it
	 * (the reply is handled as REQUEST_ENABLE_BT), and an enabled adapter continues on a worker
	 * thread while the "Connecting..." dialog is shown.
	 */
	private void connectDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Device does not support Bluetooth
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {
			// **Make sure Bluetooth is enabled.**
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent,
						REQUEST_ENABLE_BT);
			} else {
				// registerReceiver is called here without a Handler, so onReceive still runs on
				// the main thread and may update views.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						setBroadcastReceiver();
						// With no service, a full connect is attempted. With an existing one, the
						// handler is rebound and only the gauges are re-probed, via message 3.
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null) {
							startBTService(null); // not connected yet
						} else {
							JalreTraApplication.getAppContext()
									.getBtConnectService()
									.setHandler(mHandler);
							AndroidLog.e("Data ", "OxygenGauge");
							handler.sendEmptyMessage(3);
						}
					}
				});
				th.start();
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			}
		}
	}

	/**
	 * Reads _mViewPager without a null check, so it expects onCreateView to have run. Without an
	 * adapter, nothing is stopped.
	 */
	private void stopTrackingGauges() {
		int currPos = _mViewPager.getCurrentItem();
		if (_adapter != null) {
			Fragment currentFrg = _adapter.getFragmentAtPos(currPos);
			((ScanSubTabFragment) currentFrg).stopTracking();
			AndroidLog.appendLog(TAG, "----StopTracking----" + currPos);
		}
	}

	/**
	 * Registers at most once, guarded by the null field, for four actions using separate filters.
	 * The same receiver handles ACL connect and disconnect events and adapter state changes.
	 */
	private void setBroadcastReceiver() {
		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
						// Nothing to do on connect
					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Disconnects of Bluetooth devices other than the dongle are ignored.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if (dialogSelectVin != null && dialogSelectVin.isShowing()) {
							dialogSelectVin.dismiss();
						}
						if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
							JalreTraApplication.getAppContext().getBtConnectService().stop();
						}
						txtDeviceStatus.setText(getString(R.string.title_not_connected));
						txtDeviceStatus.setTextColor(getResources().getColor(R.color.red_app));
						imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
						imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
						// Unlike STATE_OFF below, an ACL drop stops tracking here. Adapter
						// shutdown stops it earlier, at STATE_TURNING_OFF, which Android
						// broadcasts before STATE_OFF.
						stopTrackingGauges();
						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);
					} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						int state = intent
								.getIntExtra(BluetoothAdapter.EXTRA_STATE,
										BluetoothAdapter.ERROR);
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							AndroidLog.e(TAG, " State Off...");
							if (dialogSelectVin != null && dialogSelectVin.isShowing()) {
								dialogSelectVin.dismiss();
							}
							if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
								JalreTraApplication.getAppContext().getBtConnectService().stop();
							}
							txtDeviceStatus.setText(getString(R.string.title_not_connected));
							txtDeviceStatus.setTextColor(getResources().getColor(R.color.red_app));
							imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
							imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
							Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
							Utils.showDeviceDisconnectedDialog(mActivity, null);
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							AndroidLog.e(TAG, " Turning Off...");
							stopTrackingGauges();
							break;
						case BluetoothAdapter.STATE_ON:
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						}
					}
				}
			};
			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter1); // Don't
																		// forget
																		// to
																		// unregister
																		// during
																		// onDestroy
			IntentFilter filter2 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter2); // Don't
																		// forget
																		// to
																		// unregister
																		// during
																		// onDestroy
			IntentFilter filter3 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter3);
			IntentFilter filter4 = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter4);
		}
	}

	/**
	 * Null means no receiver is registered, both before setBroadcastReceiver runs and after
	 * onDestroy.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	/**
	 * Runs on a worker thread started by mHandler and reports only through handlerVIN. For
	 * example, with a stored VIN "ABC" and a reply of "abc", the case-insensitive compare matches
	 * and message 1 is sent.
	 */
	private void getVINFromDevice() {
		JalreTraApplication.getAppContext().resetBT();
		VinCommand cmd = new VinCommand();
		VinCommand obdCommandData = (VinCommand) JalreTraApplication
				.getAppContext().getObdCommandData(cmd);
		if (obdCommandData != null) {
			String vinNumber = obdCommandData.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				// A VIN that differs from the current vehicle's leads to message 0, which sends
				// the user back to MyVehiclesActivity.
				if (!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber)) {
					handlerVIN.sendEmptyMessage(0);
				} else {
					handlerVIN.sendEmptyMessage(1);
				}
			} else {
				handlerVIN.sendEmptyMessage(2);
			}
		} else {
			handlerVIN.sendEmptyMessage(3);
		}
	}
	
	/**
	 * this will request the help text
	 * **/
	private void getMonitorHelp() {
		String strURL = "https://www.obd-help.example/service/service.php?action=cms&title=";
		APIRequest apiRequest = new APIRequest(strURL+Constants.EnumHelpType.MonitorHelp.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		// The reply comes back asynchronously to onTaskComplete with method "help_text".
		ServiceCallHelper serviceCm = new ServiceCallHelper(mActivity,
				apiRequest, "help_text", this);
		serviceCm.callServiceAsyncTask(true, null);
	}

	/**
	 * One listener serves four views, told apart by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == imgHelp) {
				getMonitorHelp();
			}else if (v == txtDeviceStatus || v  == imgConnectionStatus) {
				// A reconnect is attempted only while the status text reads "not connected". The
				// old service is stopped first so connectDevice starts a new connection.
				if (txtDeviceStatus.getText().toString()
						.equalsIgnoreCase(getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
						JalreTraApplication.getAppContext().getBtConnectService().stop();
					}
					connectDevice();
				}
			}else if (v == imgVehicle) {
				// Returns RESULT_OK to whatever started this activity and closes the scan screen.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else if (v == imgGenericMode) {
				Utils.switchToNormalMode(mActivity);
			}
		}
	};

	/**
	 * Receives the shared service's state changes in arg1 and keeps the status views and progress
	 * dialog in step with them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE: // message state change
				AndroidLog.appendLog(TAG, TAG + " MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case BluetoothConnectService.STATE_CONNECTED: // connected
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Retrieving VIN from car...");
					}
					txtDeviceStatus.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
					imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
					// The VIN request runs off the main thread, and its result returns through
					// handlerVIN.
					new Thread(new Runnable() {
						@Override
						public void run() {
							getVINFromDevice();
						}
					}).start();
					break;
				case BluetoothConnectService.STATE_CONNECTING: // connecting
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Connecting...");
					}
					txtDeviceStatus.setText(getString(R.string.device_connecting));
					txtDeviceStatus.setTextColor(getResources().getColor(R.color.yellow_app));
					imgDeviceStatus.setBackgroundResource(R.drawable.ic_connecting);
					imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
					break;

				case BluetoothConnectService.STATE_LISTEN:
				case BluetoothConnectService.STATE_NONE:
					AndroidLog.e(TAG, "Not Connected....State None...");
					break;
				// The first failure retries once with the saved address. The second shows an alert
				// whose OK opens DeviceListActivity, and the chosen address returns as
				// REQUEST_CONNECT_DEVICE.
				case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					if (!isPrefMacAddUsed) {
						isPrefMacAddUsed = true;
						startBTService(null);
					} else {
						if (pDialog != null && pDialog.isShowing())
							pDialog.dismiss();
						Utils.displayAlertDialog(mActivity,
								getString(R.string.app_name),
								getString(R.string.new_obd_dongle_found),
								getString(R.string.btn_ok), "",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
										Intent serverIntent = new Intent(
												mActivity,
												DeviceListActivity.class);
										mActivity.startActivityForResult(serverIntent,
												REQUEST_CONNECT_DEVICE);
									}
								}, null);
					}
					break;
				}
				break;

			}
		}
	};

	/**
	 * Lists every stored vehicle. "New" returns the dongle address to the calling activity and
	 * closes this screen. "OK" binds the selected vehicle to this dongle and continues as a VIN
	 * match.
	 */
	private void showSelectVINDialog() {
		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db
				.selectAll_VehicleIdentificationDetails();
		db.close();
		dialogSelectVin = new Dialog(mActivity,
				R.style.Theme_Dialog);
		dialogSelectVin
				.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin
				.findViewById(R.id.btnNew);
		// The Bluetooth service is stopped before finishing, so the caller receives the address
		// with no open connection.
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogSelectVin.dismiss();
				if (JalreTraApplication.getAppContext()
						.getBtConnectService() != null) {
					JalreTraApplication.getAppContext()
							.getBtConnectService().stop();
				}
				Intent intent = new Intent();
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
						device.getAddress());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});

		Button btnOk = (Button) dialogSelectVin
				.findViewById(R.id.btnOk);
		// With no selection, getSelectedVin yields null or an empty string, nothing happens, and
		// the dialog stays open.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vehicleListAdapter != null) {
					vinNumber = vehicleListAdapter
							.getSelectedVin();
					AndroidLog.e(TAG, "selected VIN: " + vinNumber);
					// Saves this dongle's MAC address on the chosen vehicle and in Preferences
					// along with its VIN, then sends handlerVIN message 1, the same path as a
					// matching VIN.
					if (vinNumber != null
							&& !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(
								mActivity);
						VehicleIdentificationBean bean = dbHelper
								.getVehicleIdentificationForVIN(vinNumber);
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(
								bean.get_id(), bean);
						Preferences.setOBDMACAddCurr(device
								.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						dialogSelectVin.dismiss();
					}
				}
			}
		});

		// The OK listener reads vehicleListAdapter when clicked, so it sees the adapter set
		// here.
		vehicleListAdapter = new SelectVehicleListAdapter(
				mActivity, R.layout.select_vehicle_row,
				arryVehicles);
		vehicleListView = (ListView) dialogSelectVin
				.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);
		dialogSelectVin.show();
	}

	/**
	 * Reacts only to "help_text" responses that carry data. A null parse result is ignored.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		if (method.equalsIgnoreCase("help_text") && serviceResponse.getData()!=null) {
			AndroidLog.e("Help", "Response: "+serviceResponse.getData().toString());
			PrivacyPolicyResponseBean bean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
			if(bean!=null){
				// An article ack of "true" (any case) shows the help body; otherwise the server's
				// message is shown in a plain alert.
				if(bean.getAtticleAck().equalsIgnoreCase("true")){
					Utils.showHelpDialog(mActivity, bean.getArticleBody());
				}else{
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), bean.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.dialog.dismiss();
						}
					}, null);
				}
			}
		}
	}

}
