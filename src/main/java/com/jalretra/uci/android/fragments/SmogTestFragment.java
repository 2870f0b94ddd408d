/*
 * Connects to an OBD Bluetooth dongle, checks the car's VIN against the current vehicle, and reads
 * the readiness monitors and the stored and pending trouble codes. It then shows each monitor as
 * pass, fail or not available, with an overall smog result. Control runs from onStart through
 * connectDevice and startBTService to the Bluetooth service held by the application object, whose
 * state messages reach mHandler; on connect a worker reads the VIN and handlerVIN decides whether
 * to go on, pick a vehicle or stop. The session-created message on mHandlerUI, or message 3 on
 * handler when a service already existed, leads to getProtocol, which runs three OBD commands in
 * order on a worker and posts troubleCodeRunnable then pendingCodeRunnable to handlers on the same
 * looper. pendingCodeRunnable ends with message 8, so updateUi draws once after both code lists
 * are built, while the shared pDialg is shown by slow steps and dismissed by the handlers that
 * report their outcome.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.DeviceListActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.TroubleCauseInfoBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.beans.VehicleStatusBean;
import com.jalretra.uci.android.beans.VehicleTroubleCodesBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.protocol.FindProtocolCommand;
import com.quarovel.obdapi.troublecode.PendingTroubleCodesCommand;
import com.quarovel.obdapi.troublecode.TroubleCodeCountCommand;
import com.quarovel.obdapi.troublecode.TroubleCodesCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.util.ArrayList;
import java.util.Date;

public class SmogTestFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {
	/**
	 * Bundle keys for the two optional strings that newInstance stores and onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request codes matched in onActivityResult: REQUEST_ENABLE_BT is sent by connectDevice when
	 * the adapter is off, and REQUEST_CONNECT_DEVICE by mHandler when it opens DeviceListActivity
	 * after repeated connect failures.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Matched in onActivityResult for a result that carries a VIN in its SCAN_RESULT extra.
	 */
	private static final int REQUEST_CODE_QR = 101;
	private String mParam1;
	private String mParam2;
	private TextView txtDeviceStatus, txtHelp,txtSmogResult;
	private TextView txtApp;
	private ImageView imgDeviceStatus, imgConnectionStatus;
	private ImageView imgHelp, imgVehicle, imgGenericMode;
	private View view;
	/**
	 * Whether the detected OBD protocol is CAN; getProtocol sets it before building both trouble
	 * code commands, which take it as their argument.
	 */
	boolean isCAN = true;
	/**
	 * Protocol number reported by FindProtocolCommand; getProtocol treats -1 as no protocol and
	 * ends the scan with message 7.
	 */
	private int protocolNo;
	/**
	 * Shared progress dialog; each slow step assigns a fresh one here, and the result handlers
	 * dismiss whichever is current after checking that it is showing.
	 */
	private ProgressDialog pDialg;
	private BluetoothAdapter mBluetoothAdapter = null;
	private VehicleIdentificationBean vehBean;
	/**
	 * Remote dongle being connected; set by startBTService from an explicit or stored MAC address,
	 * and read for its address whenever a VIN is bound to it.
	 */
	private BluetoothDevice device;
	/**
	 * Connect retry state: false means the stored MAC may still be tried. It becomes true when
	 * there is no stored address or after the first STATE_NOT_CONNECTED, so the next failure opens
	 * the device list instead of retrying. It is reset to false when the user picks a device.
	 */
	private boolean isPrefMacAddUsed = false;
	/**
	 * Trouble codes paired with their cause info. A list is null when the device returned no codes
	 * of that kind, and updateUi and updatePreTroubleCodes count null as zero codes.
	 */
	private ArrayList<TroubleCauseInfoBean> arryListDTPermanent,
			arryListDTStored, arryListDTPending;
	/**
	 * Vehicle picker from showSelectVINDialog, kept so that a Bluetooth disconnect or the adapter
	 * turning off can close it.
	 */
	private Dialog dialogSelectVin;

	/**
	 * Results of the last stored and pending code reads; getProtocol's worker writes them, and
	 * each runnable it posts right after a run reads them.
	 */
	private TroubleCodesCommand tcCommand;
	private PendingTroubleCodesCommand pendingCommand;

	/**
	 * Both are created without a looper argument, so they bind to the looper of the thread that
	 * constructs the fragment. Runnables posted to them from getProtocol's worker run there in
	 * posting order, so the stored-code runnable finishes before the pending-code runnable starts.
	 */
	private Handler troubleCodeHandler = new Handler(), pendingCodeHandler = new Handler();
	/**
	 * One receiver for ACL and adapter-state broadcasts; null means not registered, which
	 * setBroadcastReceiver uses to register only once and onDestroy restores after unregistering.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;
	/**
	 * Monitor status and MIL state. updateUi depends on this being set, which holds because
	 * getProtocol assigns it before running the code commands whose runnables lead to message 8.
	 */
	private TroubleCodeCountCommand troubleCodeCount;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment SmogTestFragment.
	 */
	public static SmogTestFragment newInstance(String param1, String param2) {
		SmogTestFragment fragment = new SmogTestFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public SmogTestFragment() {
		// Required empty public constructor
	}	

	/**
	 * Copies the two factory arguments into fields when the fragment came from newInstance; a
	 * fragment built with the empty constructor keeps them null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * Inflates the layout, binds the header views to the shared click listener, starts the vehicle
	 * lookup on a worker thread and returns the root view. The status text starts as connected and
	 * green; only the round connection icon is switched to disconnected here, and the handlers
	 * change the rest once the service reports a state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_smog_test, container, false);

		txtApp = (TextView) view.findViewById(R.id.txtApp);
		txtHelp = (TextView) view.findViewById(R.id.txtHelp);
		txtHelp.setOnClickListener(clickListener);
		txtApp.setText(R.string.smogtest);

		txtSmogResult = (TextView) view.findViewById(R.id.txtSmogResult);
		txtDeviceStatus = (TextView) view.findViewById(R.id.txtDeviceStatus);
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus
		.setTextColor(getResources().getColor(R.color.green_app));
		txtDeviceStatus.setOnClickListener(clickListener);

		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		imgDeviceStatus = (ImageView) view.findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
		imgConnectionStatus = (ImageView) view
				.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		// 3: connected
		if (JalreTraApplication.getAppContext().getBtConnectService() == null
				|| (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication
						.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)) {
			// Reached when there is no shared service, or when it is not in STATE_CONNECTED; the
			// tag marks the icon as not connected, while the status text is left for mHandler and
			// the receiver to change.
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
			imgConnectionStatus.setTag(getString(R.string.title_not_connected));
		}

		imgVehicle = (ImageView) view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);

		imgGenericMode = (ImageView) view.findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);

		// In the global mode preference, the generic-mode icon replaces the vehicle icon, so a tap
		// switches back to normal mode instead of leaving for the vehicle screen.
		if (Preferences.isGlobalOptMode()) {
			imgGenericMode.setVisibility(View.VISIBLE);
			imgVehicle.setVisibility(View.GONE);
		}

		// Bound before the worker below starts, because the worker's message 0 writes the vehicle
		// label into this view.
		lblMakeModelYear = (TextView) view.findViewById(R.id.lblMakeModelYear);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		initViews(view);
		// As the other tabs: the current vehicle for the cause lookups and the label (message 0).
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database read stays off the calling thread. vehBean stays null when there is
				// no current VIN or no matching row, and message 0 then leaves the label as it is.
				DBHelper db = new DBHelper(mActivity);
				vinNumber = Preferences.getVIN_Curr();
				if (vinNumber != null) {
					vehBean = db.getVehicleIdentificationForVIN(vinNumber);
				}
				db.close();
				mHandlerUI.sendEmptyMessage(0);
			}
		}).start();
		return view;
	}
	
	/**
	 * Text results of the monitor checks and the two code counts; updateUi is the only method that
	 * fills them.
	 */
	private TextView tvConfirmTroubleCode,tvMisFire,tvEngineLight,tvPendingTroubleCode,
	tvFuel,tvEgr,tvCompConponent,tvEvop,tvHeatedCatalyst,tvAcRef,tvCatalyst,tvSecAir,tvOxySensor,tvOxySensorHeater;

	private TextView lblMakeModelYear;
	
	/**
	 * Status icons for the same checks: check for pass, ic1 for fail, na for not available.
	 */
	private ImageView ivCompConponent,ivEgr,ivFuel,ivCatalyst,ivEvop,ivHeatedCatalyst,ivAcRef,ivEngineLight,ivMisFire,
	ivOxySensor,ivOxySensorHeater,ivSecAir,ivConfirmTroubleCode,ivPendingTroubleCode;
		
	private ListView vehicleListView;
	/**
	 * Recreated each time the vehicle picker opens; the picker's OK button reads its selected VIN.
	 */
	private SelectVehicleListAdapter vehicleListAdapter;
	/**
	 * VIN of the current vehicle, set from preferences in onCreateView, by the picker's OK button
	 * or by a scan result. It also chooses the trouble-cause table used by both runnables.
	 */
	private String vinNumber;
	/**
	 * Container of the results, made visible by updateUi once a scan completes.
	 */
	private ScrollView svScroll;
	
	
	/**
	 * Binds the result rows from the root view that onCreateView passes in.
	 */
	private void initViews(View view) {

		svScroll = (ScrollView) view.findViewById(R.id.svScroll);

		tvAcRef = (TextView) view.findViewById(R.id.tvAcRef);
		tvPendingTroubleCode = (TextView) view.findViewById(R.id.tvPendingTroubleCode);
		tvConfirmTroubleCode = (TextView) view.findViewById(R.id.tvConfirmTroubleCode);
		tvFuel = (TextView) view.findViewById(R.id.tvFuel);
		tvEgr = (TextView) view.findViewById(R.id.tvEgr);
		tvCompConponent = (TextView) view.findViewById(R.id.tvCompConponent);
		tvMisFire = (TextView) view.findViewById(R.id.tvMisFire);
		tvEngineLight = (TextView) view.findViewById(R.id.tvEngineLight);
		tvAcRef = (TextView) view.findViewById(R.id.tvAcRef);
		tvSecAir = (TextView) view.findViewById(R.id.tvSecAir);
		tvEvop = (TextView) view.findViewById(R.id.tvEvop);
		tvHeatedCatalyst = (TextView) view.findViewById(R.id.tvHeatedCatalyst);
		tvCatalyst = (TextView) view.findViewById(R.id.tvCatalyst);
		tvOxySensorHeater = (TextView) view.findViewById(R.id.tvOxySensorHeater);
		tvOxySensor = (TextView) view.findViewById(R.id.tvOxySensor);

		ivAcRef = (ImageView)view.findViewById(R.id.ivAcRef);
		ivConfirmTroubleCode = (ImageView)view.findViewById(R.id.ivConfirmTroubleCode);
		ivPendingTroubleCode = (ImageView)view.findViewById(R.id.ivPendingTroubleCode);
		
		ivEgr = (ImageView)view.findViewById(R.id.ivEgr);
		ivFuel = (ImageView)view.findViewById(R.id.ivFuel);
		ivCompConponent = (ImageView)view.findViewById(R.id.ivCompComponent);
		ivMisFire = (ImageView)view.findViewById(R.id.ivMisFire);
		ivEngineLight = (ImageView)view.findViewById(R.id.ivChkEngineLight);
		ivAcRef = (ImageView)view.findViewById(R.id.ivAcRef);
		ivSecAir = (ImageView)view.findViewById(R.id.ivSecAir);
		ivEvop = (ImageView)view.findViewById(R.id.ivEvop);
		ivHeatedCatalyst = (ImageView)view.findViewById(R.id.ivHeatedCatalyst);
		ivCatalyst = (ImageView)view.findViewById(R.id.ivCatalyst);
		ivOxySensorHeater = (ImageView)view.findViewById(R.id.ivOxySensorHeater);
		ivOxySensor = (ImageView)view.findViewById(R.id.ivOxySensor);
	}

	/**
	 * Every start of the fragment runs a new connect attempt, so coming back to this screen either
	 * reconnects or reuses the shared service.
	 */
	@Override
	public void onStart() {
		super.onStart();
		connectDevice();		
	}

	/**
	 * One listener serves all header views and branches on which view was clicked.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == imgHelp)
				getSmogTestHelp();
			else if (v == txtDeviceStatus
					|| v == imgConnectionStatus) {
				// Reconnects only while the status text reads not connected; in any other state a
				// click does nothing. Any existing service is stopped first, so connectDevice
				// starts from a stopped service.
				if (txtDeviceStatus
						.getText()
						.toString()
						.equalsIgnoreCase(
								getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
						JalreTraApplication.getAppContext().getBtConnectService()
								.stop();
					}
					connectDevice();
				}
			} else if (v == imgVehicle) {
				// Returns RESULT_OK to the hosting activity and closes it.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else if (v == imgGenericMode) {
				Utils.switchToNormalMode(mActivity);
			}
		}
	};

	/**
	 * Starts the service to connect to the OBD device.
	 */
	private void connectDevice() {
		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			// A null adapter means the device has no Bluetooth; the attempt ends here with no
			// progress dialog shown.
			Toast.makeText(mActivity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {
			// Asks the system to turn Bluetooth on; the attempt continues in onActivityResult
			// under REQUEST_ENABLE_BT.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				// Service setup runs on a worker thread while the progress dialog below is shown
				// on the calling thread.
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {						
						Looper.prepare();
						// Listen for all Bluetooth events
						setBroadcastReceiver();
						
						// With no shared service, one is created and connected. Otherwise the
						// existing one is given this fragment's mHandler, and handler message 3
						// goes straight to getProtocol without a new connect.
						if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
							startBTService(null);
						} else {
							JalreTraApplication.getAppContext().getBtConnectService()
									.setHandler(mHandler);
							handler.sendEmptyMessage(3);
						}
					}
				});
				th.start();
				// Closed by handler message 3 or by the mHandler branches, depending on which path
				// above runs.
				pDialg = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			}
		}
	}

	/**
	 * Registers BROADCAST_RECEIVER for four actions; a call while the field is non-null does
	 * nothing, so it is registered only once. registerReceiver is called without a handler, so
	 * onReceive runs on the main thread and can change views directly.
	 */
	private void setBroadcastReceiver() {
		
		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
						// Connected...
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e("ContentValues",
								"ACL Disconnect Requested...");
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e("ContentValues", "ACL Disconnected...");
						// Intents that isOtherDevice matches against device are ignored; any other
						// drop tears down the dialogs, the service and the connected display.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if (dialogSelectVin != null && dialogSelectVin.isShowing())
							dialogSelectVin.dismiss();
						if (pDialg != null && pDialg.isShowing())
							pDialg.dismiss();
						if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
							JalreTraApplication.getAppContext().getBtConnectService()
									.stop();
						}
						// The status turns to red not-connected text, which is also what lets a
						// later tap on the status views reconnect.
						txtDeviceStatus.setText(getString(R.string.title_not_connected));
						txtDeviceStatus.setTextColor(getResources().getColor(
								R.color.red_app));
						imgDeviceStatus
								.setBackgroundResource(R.drawable.ic_connection_failed);
						imgConnectionStatus
								.setImageResource(R.drawable.ic_disconnected_round);	
						
						// The disconnect is reported for the current session id before the user
						// sees the dialog.
						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);

					} else if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// ERROR is the fallback when the extra is missing, so such an intent falls
						// to the default branch and is ignored.
						int state = intent.getIntExtra(
								BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR);
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							// Adapter turned off: the same teardown as a dropped link, but with no
							// device check and no progress dialog dismissal.
							if (dialogSelectVin != null && dialogSelectVin.isShowing())
								dialogSelectVin.dismiss();
							if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
								JalreTraApplication.getAppContext().getBtConnectService()
										.stop();
							}
							txtDeviceStatus
									.setText(getString(R.string.title_not_connected));
							txtDeviceStatus.setTextColor(getResources()
									.getColor(R.color.red_app));
							imgDeviceStatus
									.setBackgroundResource(R.drawable.ic_connection_failed);
							imgConnectionStatus
									.setImageResource(R.drawable.ic_disconnected_round);	
							
							Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
							Utils.showDeviceDisconnectedDialog(mActivity, null);
							break;
						default:
							break;
						}
					}
				}
			};

			// Each action gets its own filter on the same receiver; the single unregisterReceiver
			// in onDestroy removes all four together.
			IntentFilter filter1 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter1);

			IntentFilter filter2 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter2);

			IntentFilter filter3 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter3);

			IntentFilter filter4 = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter4);
		}
	}


	/**
	 * Requests the smog-test help article by POST, with its title taken from the help type. The
	 * response returns to onTaskComplete tagged help_text.
	 */
	private void getSmogTestHelp() {
		APIRequest apiRequest = new APIRequest("http://www.vendor.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.SmogTest.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		// Start Service Call
		new ServiceCallHelper(mActivity, apiRequest, "help_text",
				this).callServiceAsyncTask(true, null);
	}

	/**
	 * Handles only the help_text call, and only when data came back; any other tag, or empty data,
	 * is ignored.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// parsing json string
		if (method.equalsIgnoreCase("help_text")
				&& serviceResponse.getData() != null) {
			AndroidLog.e("Help",
					"Response: " + serviceResponse.getData().toString());
			// A null parse result shows nothing. An acknowledgement of true, in any letter case,
			// shows the article body in the help dialog; any other value shows the server message
			// in an alert.
			PrivacyPolicyResponseBean privacyPolicyReponse = JsonHelper
					.parserPrivacyPolicyResponse(serviceResponse.getData()
							.toString());
			if (privacyPolicyReponse != null) {
				if (privacyPolicyReponse.getAtticleAck()
						.equalsIgnoreCase("true")) {
					Utils.showHelpDialog(mActivity,
							privacyPolicyReponse.getArticleBody());
				} else {
					Utils.displayAlertDialog(mActivity,
							getString(R.string.app_name),
							privacyPolicyReponse.getMessage(),
							getString(R.string.btn_ok), null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();
								}
							}, null);
				}
			}
		}
	}

	/**
	 * Receives result codes from getVINFromDevice and from the VIN scan result; it closes the
	 * progress dialog first, then branches on the code.
	 */
	private Handler handlerVIN = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pDialg != null && pDialg.isShowing())
				pDialg.dismiss();
			switch (msg.what) {
			case 0:
				// 0: the VIN differs from the current vehicle, or a scanned VIN has no row. OK
				// stops the service, clears the current VIN and opens the vehicle list with
				// CLEAR_TOP, so an existing instance in the task comes forward and the activities
				// above it are removed.
				Utils.displayAlertDialog(mActivity,
						getString(R.string.app_name), getActivity()
								.getString(R.string.vehicle_is_not_recently_connected),
						getString(R.string.btn_ok), "", new OnClickListener() {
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
			case 1:
				// 1: the VIN matches, or the user bound one to this dongle.
				// Utils.onDeviceConnected receives mHandlerUI, and the session-created message on
				// that handler starts the scan after the user confirms.
				Utils.onDeviceConnected(mActivity, mHandlerUI);
				break;
			case 2:
				// 2: the dongle returned an empty VIN, so the user picks which saved vehicle this
				// is.
				showSelectVINDialog();
				break;
			case 3:
				// 3: the VIN command gave no result; the Retry button only closes the alert.
				Utils.displayAlertDialog(mActivity,
						getString(R.string.app_name),
						"VIN number not found, due to some device connection problem",
						"Retry", null, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						}, null);
				break;
			}
		}
	};

	/**
	 * Runs on the worker that mHandler starts when the link comes up, because the OBD read blocks.
	 * resetBT is called on the application object before the read. A null command sends 3, a blank
	 * VIN sends 2, and a VIN compared case-insensitively with the current preference sends 0 on a
	 * mismatch or 1 on a match.
	 */
	private void getVINFromDevice() {
		JalreTraApplication.getAppContext().resetBT();
		VinCommand vinCommand = new VinCommand();
		vinCommand = (VinCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(vinCommand);
		if (vinCommand != null) {
			String vinNumber = vinCommand.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				// Example: a stored VIN in upper case and the car answering with the same
				// characters in lower case still count as a match and send 1.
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
	 * Shows a dialog to select the vehicle for the connected device.
	 */
	private void showSelectVINDialog() {
		// The vehicles are read and the helper is closed before the dialog is built, so the
		// adapter works from the list in memory.
		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db
				.selectAll_VehicleIdentificationDetails();
		db.close();

		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);

		// New vehicle: stops the service and returns RESULT_OK with the dongle's address to the
		// hosting activity, which then closes.
		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSelectVin.dismiss();

				if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
					JalreTraApplication.getAppContext().getBtConnectService()
							.stop();
				}

				Intent intent = new Intent();
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
						device.getAddress());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
		
		Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);

		// OK binds the selected vehicle to this dongle: its row gets the device MAC, the MAC and
		// VIN become the current preferences, and handlerVIN goes on as for a matching VIN. With
		// nothing selected, the dialog stays open.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vehicleListAdapter != null) {
					vinNumber = vehicleListAdapter.getSelectedVin();					
					AndroidLog.e("ContentValues", "selected VIN: "+vinNumber);					
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {						
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean vBean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						vBean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(vBean.get_id(), vBean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						dialogSelectVin.dismiss();
					}
					
				}
			}
		});
		
		// The adapter is built after both buttons are wired, and the OK button reads it through
		// the field at click time.
		vehicleListAdapter = new SelectVehicleListAdapter(mActivity,
				R.layout.select_vehicle_row, arryVehicles);
		vehicleListView = (ListView) dialogSelectVin.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);
		dialogSelectVin.show();
	}

	/**
	 * Picks the device, makes sure the shared service exists and reports to mHandler, starts it if
	 * idle, then connects. An explicit address always sets device; with null, the stored MAC is
	 * used only while isPrefMacAddUsed is false, and otherwise device keeps its previous value.
	 */
	private void startBTService(String mcAddr) {

		if (mcAddr != null) {
			AndroidLog.e("ContentValues", "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		} else {
			String address = Preferences.getOBDMACAddCurr();
			// With no stored MAC the flag is set, so this call keeps the current device and the
			// next STATE_NOT_CONNECTED opens the device list at once.
			if (address == null) {
				isPrefMacAddUsed = true;
			}

			if (!isPrefMacAddUsed) {
				AndroidLog.e("ContentValues", "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}

		// The service is held by the application object and outlives this fragment. An existing
		// service is given this fragment's mHandler, so its messages reach this screen.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService()
					.setHandler(mHandler);
		}
		
		// service start (state 0: none)
		if (JalreTraApplication.getAppContext().getBtConnectService() != null
				&& JalreTraApplication.getAppContext().getBtConnectService()
						.getState() == BluetoothConnectService.STATE_NONE) {
			// start is called only from STATE_NONE, so a service that is already listening or
			// connecting is not started twice.
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}

		// mHandler reacts to the state messages that follow this connect.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	// The Handler that gets information back from the BluetoothService
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// state change
			case Constants.MESSAGE_STATE_CHANGE:
				AndroidLog.appendLog("ContentValues",
						"ContentValues MESSAGE_STATE_CHANGE: " + msg.arg1);
				// arg1 carries the service state; message types other than MESSAGE_STATE_CHANGE
				// are ignored.
				switch (msg.arg1) {
				// connected
				case BluetoothConnectService.STATE_CONNECTED:
					if (pDialg != null && pDialg.isShowing())
						pDialg.setMessage("Retrieving VIN from car...");
					
					// The VIN read blocks on the socket, so it runs on its own thread while the
					// views below turn green.
					new Thread(new Runnable() {
						@Override
						public void run() {
							getVINFromDevice();
						}
					}).start();
					
					txtDeviceStatus
							.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connected_round);	
					
					break;
				// connecting
				case BluetoothConnectService.STATE_CONNECTING:
					// Connecting only updates the progress text and turns the status yellow; no
					// new work starts.
					if (pDialg != null && pDialg.isShowing())
						pDialg.setMessage("Connecting...");
					
					txtDeviceStatus.setText(getString(R.string.device_connecting));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.yellow_app));
					imgDeviceStatus
					.setBackgroundResource(R.drawable.ic_connecting);
					imgConnectionStatus
					.setImageResource(R.drawable.ic_connecting_round);		
					break;
				// listen / none
				case BluetoothConnectService.STATE_LISTEN:
				case BluetoothConnectService.STATE_NONE:
					AndroidLog.e("ContentValues", "Not Connected....State None...");
					break;
				// not connected
				case BluetoothConnectService.STATE_NOT_CONNECTED:
					AndroidLog.e("ContentValues", "STATE_NOT_CONNECTED");
					// The first failure retries once through startBTService(null) with the flag
					// set, so device keeps the dongle it already had. A second failure closes the
					// progress dialog and, on OK, opens DeviceListActivity for
					// REQUEST_CONNECT_DEVICE.
					if (!isPrefMacAddUsed) {
						isPrefMacAddUsed = true;					
						startBTService(null);
					} else {					
						if (pDialg != null && pDialg.isShowing())
							pDialg.dismiss();
						
						Utils.displayAlertDialog(mActivity,
								getString(R.string.app_name),
								getString(R.string.new_obd_dongle_found),
								getString(R.string.btn_ok), "",
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
										Intent serverIntent = new Intent(mActivity,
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
	 * Draws each readiness monitor and the overall verdict from troubleCodeCount and the two code
	 * lists. The verdict fails when the MIL is on, when either list has codes, or when any
	 * available monitor is incomplete; a monitor that is not available shows na and leaves the
	 * verdict alone. Example: MIL off, no codes, misfire available and complete, fuel not
	 * available gives Pass.
	 */
	private void updateUi()
	{
		isSmogPass = true;
		svScroll.setVisibility(View.VISIBLE);
		
		if (troubleCodeCount.isMILOn()) {
			tvEngineLight.setText("Check Engine Light ON");
			ivEngineLight.setImageResource(R.drawable.ic1);
			isSmogPass = false;
		} else {
			tvEngineLight.setText("Check Engine Light OFF");
			ivEngineLight.setImageResource(R.drawable.check);
		}
		// Null lists count as zero, so a scan that found no codes shows 0 Pending and 0 Confirmed.
		tvPendingTroubleCode.setText((arryListDTPending == null ? 0 : arryListDTPending.size())+" Pending Trouble Codes");
		tvConfirmTroubleCode.setText((arryListDTStored == null ? 0 : arryListDTStored.size())+" Confirmed Trouble Codes");
		if(arryListDTPending!=null && arryListDTPending.size()>0)
		{
			isSmogPass = false;
		}
		if(arryListDTStored!=null && arryListDTStored.size()>0)
		{
			isSmogPass = false;
		}
		// Each monitor below follows the same three-way rule: available and complete is pass,
		// available and incomplete is fail and clears isSmogPass, and not available is na.
		if(troubleCodeCount.isMisFireAvaiable())
		{
			if(troubleCodeCount.isMisFireComplete())
			{
				tvMisFire.setText(R.string.pass);
				ivMisFire.setImageResource(R.drawable.check);
			}
			else
			{
				ivMisFire.setImageResource(R.drawable.ic1);
				tvMisFire.setText(R.string.fail);
				isSmogPass = false;
			}
		}
		else
		{
			tvMisFire.setText(R.string.not_avaiable);
			ivMisFire.setImageResource(R.drawable.na);	
		}

		if(troubleCodeCount.isFuelSystemAvaiable())
		{
			if(troubleCodeCount.isFuelSystemComplete())
			{
				ivFuel.setImageResource(R.drawable.check);
				tvFuel.setText(R.string.pass);
			}
			else
			{
				ivFuel.setImageResource(R.drawable.ic1);
				tvFuel.setText(R.string.fail);
				isSmogPass = false;
			}
		}
		else
		{
			ivFuel.setImageResource(R.drawable.na);
			tvFuel.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isCompComponentAvaiable())
		{			
			if(troubleCodeCount.isComprehensiveComponentsComplete())
			{
				ivCompConponent.setImageResource(R.drawable.check);
				tvCompConponent.setText(R.string.pass);
			}
			else
			{
				isSmogPass = false;
				ivCompConponent.setImageResource(R.drawable.ic1);
				tvCompConponent.setText(R.string.fail);
			}
		}
		else
		{
			ivCompConponent.setImageResource(R.drawable.na);
			tvCompConponent.setText(R.string.not_avaiable);
		}
		
		if(troubleCodeCount.isEgrAvaiable())
		{
			if(troubleCodeCount.isEGRSystemComplete())
			{
				ivEgr.setImageResource(R.drawable.check);
				tvEgr.setText(R.string.pass);
			}
			else
			{
				isSmogPass = false;
				ivEgr.setImageResource(R.drawable.ic1);
				tvEgr.setText(R.string.fail);
			}
		}
		else
		{
			ivEgr.setImageResource(R.drawable.na);
			tvEgr.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isCatalystAvaiable())
		{

			if(troubleCodeCount.isCatalystComplete())
			{
				ivCatalyst.setImageResource(R.drawable.check);
				tvCatalyst.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivCatalyst.setImageResource(R.drawable.ic1);
				tvCatalyst.setText(getString(R.string.fail));
			}
		}
		else
		{
			ivCatalyst.setImageResource(R.drawable.na);
			tvCatalyst.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isHeatedCatalystAvaiable())
		{
			if(troubleCodeCount.isHeatedCatalystComplete())
			{
				ivHeatedCatalyst.setImageResource(R.drawable.check);
				tvHeatedCatalyst.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivHeatedCatalyst.setImageResource(R.drawable.ic1);
				tvHeatedCatalyst.setText(getString(R.string.fail));
			}	
		}
		else
		{
			ivHeatedCatalyst.setImageResource(R.drawable.na);
			tvHeatedCatalyst.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isEvaporativeAvaiable())
		{
			if(troubleCodeCount.isEvaporativeComplete())
			{
				ivEvop.setImageResource(R.drawable.check);
				tvEvop.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivEvop.setImageResource(R.drawable.ic1);
				tvEvop.setText(getString(R.string.fail));
			}	
		}
		else
		{
			ivEvop.setImageResource(R.drawable.na);
			tvEvop.setText(R.string.not_avaiable);
		}
		
		if(troubleCodeCount.isSecAirAvaiable())
		{
			
			if(troubleCodeCount.isSecondaryAirComplete())
			{
				ivSecAir.setImageResource(R.drawable.check);
				tvSecAir.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivSecAir.setImageResource(R.drawable.ic1);
				tvSecAir.setText(getString(R.string.fail));
			}	
		}
		else
		{
			ivSecAir.setImageResource(R.drawable.na);
			tvSecAir.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isAcRefAvaiable())
		{
			
			if(troubleCodeCount.isAcRefrigentComplete())
			{
				ivAcRef.setImageResource(R.drawable.check);
				tvAcRef.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivAcRef.setImageResource(R.drawable.ic1);
				tvAcRef.setText(getString(R.string.fail));
			}	
		}
		else
		{
			ivAcRef.setImageResource(R.drawable.na);
			tvAcRef.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isOxySensorAvaiable())
		{
			if(troubleCodeCount.isOxygenSensorComplete())
			{
				ivOxySensor.setImageResource(R.drawable.check);
				tvOxySensor.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				ivOxySensor.setImageResource(R.drawable.ic1);
				tvOxySensor.setText(getString(R.string.fail));
			}
		}
		else
		{
			ivOxySensor.setImageResource(R.drawable.na);
			tvOxySensor.setText(R.string.not_avaiable);
		}

		if(troubleCodeCount.isOxygenSensorHeaterAvaiable())
		{
			if(troubleCodeCount.isOxygenSensorHeaterComplete())
			{
				ivOxySensorHeater.setImageResource(R.drawable.check);
				tvOxySensorHeater.setText(getString(R.string.pass));
			}
			else
			{
				isSmogPass = false;
				tvOxySensorHeater.setText(getString(R.string.fail));
				ivOxySensorHeater.setImageResource(R.drawable.ic1);
			}
		}
		else
		{
			tvOxySensorHeater.setText(R.string.not_avaiable);
			ivOxySensorHeater.setImageResource(R.drawable.na);		
		}
		// isSmogPass was set to true at the top of this run, so only the checks above decide the
		// text and colour.
		if(isSmogPass)
		{
			txtSmogResult.setText("Smog Test Result : Pass");
			txtSmogResult.setTextColor(getResources().getColor(R.color.green_app));
		}
		else
		{
			txtSmogResult.setText("Smog Test Result : Fail");
			txtSmogResult.setTextColor(getResources().getColor(R.color.red_app));
		}
	}
	
	// The Runnable, that gets Trouble Codes information from TroubleCodesCommand
	private Runnable troubleCodeRunnable = new Runnable() {
		// Runs on troubleCodeHandler's looper after getProtocol posts it. Each stored code is
		// matched to cause info from the vehicle's trouble-cause table, with a placeholder bean
		// when the table is empty or lacks the code. The joined codes are then written to the
		// vehicle status, the session and the saved code history.
		@Override
		public void run() {			
			// A fresh list is built only when the device returned codes. With none, the list is
			// null, as on a new screen.
			arryListDTStored = null;
			if (tcCommand.getCodes() != null && tcCommand.getCodes().size() > 0) {
				arryListDTStored = new ArrayList<TroubleCauseInfoBean>();
				DBHelper db = new DBHelper(mActivity);
				// The table is chosen from vehBean and vinNumber, so the lookups follow the
				// vehicle loaded in onCreateView or picked later.
				String tableName = Utils.getTroubleCauseTableName(vehBean, vinNumber);
				// An empty table skips the per-code lookup, and every code gets a placeholder.
				int count = db.getTroubleCauseInfoCount(tableName);
				String strTroubleCodes = null;
				for (int i = 0; i < tcCommand.getCodes().size(); i++) {
					AndroidLog.e("ContentValues", "Trouble Codes: "
							+ tcCommand.getCodes().get(i));
					// Codes are joined with # in device order; example: P0300 then P0171 gives
					// P0300#P0171.
					if (strTroubleCodes == null) {
						strTroubleCodes = tcCommand.getCodes().get(i);
					} else {
						strTroubleCodes += "#" + tcCommand.getCodes().get(i);
					}

					if (count > 0) {
						TroubleCauseInfoBean troubleCauseInfo = db.getTroubleCauseInfo(tableName,
								tcCommand.getCodes().get(i));
						if (troubleCauseInfo != null) {
							arryListDTStored.add(troubleCauseInfo);
						} else {
							// For a code missing from a non-empty table, the bean keeps the code
							// and fills its texts with not-found messages, so the list still holds
							// one entry per code.
							troubleCauseInfo = new TroubleCauseInfoBean();
							troubleCauseInfo.setTroublecode(tcCommand.getCodes()
									.get(i));
							troubleCauseInfo
									.setCausedescription(getActivity().getString(
											R.string.trouble_code_data_conflict_details));
							troubleCauseInfo.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							troubleCauseInfo.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
							arryListDTStored.add(troubleCauseInfo);
						}
					} else {
						TroubleCauseInfoBean troubleCauseInfo = new TroubleCauseInfoBean();
						troubleCauseInfo.setTroublecode(tcCommand.getCodes().get(
								i));
						troubleCauseInfo
								.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
						troubleCauseInfo.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
						troubleCauseInfo.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						arryListDTStored.add(troubleCauseInfo);
					}
				}
				AndroidLog.e("ContentValues", "Trouble Codes size: "+ arryListDTStored.size());
				
				// A missing status row for the current VIN is inserted with the VIN, codes and
				// scan time; an existing one has its codes and time overwritten by id. MIL status
				// is only raised to 1 here and is cleared only by updatePreTroubleCodes.
				if (strTroubleCodes != null) {
					VehicleStatusBean vehStatusBean = db
							.getVehicleStatusForVIN(Preferences.getVIN_Curr());
					if (vehStatusBean == null) {
						vehStatusBean = new VehicleStatusBean();
						vehStatusBean.setVin_number(Preferences.getVIN_Curr());
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());						
						if(troubleCodeCount!=null && troubleCodeCount.isMILOn())
						{
							vehStatusBean.setMilStatus(1);
						}
						db.insertVehicleStatus(vehStatusBean);
					} else {												
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());
						if(troubleCodeCount!=null && troubleCodeCount.isMILOn())
						{
							vehStatusBean.setMilStatus(1);
						}
						db.updateVehicleStatus(vehStatusBean.get_id(),
								vehStatusBean);
					}
				}
				db.close();
				// The helper is closed first, because both calls open their own.
				if (strTroubleCodes != null) {
					updateTroubleCodesSession(strTroubleCodes);
					saveTroubleCodes(strTroubleCodes);
				}
			}
		}
	};

	// The Runnable, that gets Trouble Codes information from
	// PendingTroubleCodesCommand
	private Runnable pendingCodeRunnable = new Runnable() {

		// Same steps as troubleCodeRunnable, for pending codes. It then merges all lists into the
		// status row and sends message 8. It is posted after the stored-code runnable on the same
		// looper, so arryListDTStored is complete when it runs.
		@Override
		public void run() {
			// Cleared first, so a scan without pending codes does not keep the previous scan's
			// list.
			arryListDTPending = null;
			if (pendingCommand.getCodes() != null	&& pendingCommand.getCodes().size() > 0) {		
				arryListDTPending = new ArrayList<TroubleCauseInfoBean>();
				DBHelper db = new DBHelper(mActivity);
				String tableName = Utils.getTroubleCauseTableName(vehBean, vinNumber);
				int count = db.getTroubleCauseInfoCount(tableName);
				String strTroubleCodes = null;
				for (int i = 0; i < pendingCommand.getCodes().size(); i++) {
					AndroidLog.e("ContentValues", "Pending Trouble Codes: "
							+ pendingCommand.getCodes().get(i));
					if (strTroubleCodes == null) {
						strTroubleCodes = pendingCommand.getCodes().get(i);
					} else {
						strTroubleCodes += "#" + pendingCommand.getCodes().get(i);
					}

					if (count > 0) {
						TroubleCauseInfoBean troubleCauseInfo = db.getTroubleCauseInfo(tableName,
								pendingCommand.getCodes().get(i));
						if (troubleCauseInfo != null) {
							arryListDTPending.add(troubleCauseInfo);
						} else {
							troubleCauseInfo = new TroubleCauseInfoBean();
							troubleCauseInfo.setTroublecode(pendingCommand.getCodes()
									.get(i));
							troubleCauseInfo
									.setCausedescription(getActivity().getString(
											R.string.trouble_code_data_conflict_details));
							troubleCauseInfo.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							troubleCauseInfo.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
							arryListDTPending.add(troubleCauseInfo);
						}
					} else {
						TroubleCauseInfoBean troubleCauseInfo = new TroubleCauseInfoBean();
						troubleCauseInfo.setTroublecode(pendingCommand.getCodes().get(
								i));
						troubleCauseInfo
								.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
						troubleCauseInfo.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
						troubleCauseInfo.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						arryListDTPending.add(troubleCauseInfo);
					}
				}
				AndroidLog.e("ContentValues", "Pending Trouble Codes size: "+ arryListDTPending.size());				
				if (strTroubleCodes != null) {
					VehicleStatusBean vehStatusBean = db
							.getVehicleStatusForVIN(Preferences.getVIN_Curr());
					if (vehStatusBean == null) {
						vehStatusBean = new VehicleStatusBean();
						vehStatusBean.setVin_number(Preferences.getVIN_Curr());
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());
						if(troubleCodeCount!=null && troubleCodeCount.isMILOn())
						{
							vehStatusBean.setMilStatus(1);
						}
						db.insertVehicleStatus(vehStatusBean);
					} else {
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());
						if(troubleCodeCount!=null && troubleCodeCount.isMILOn())
						{
							vehStatusBean.setMilStatus(1);
						}
						db.updateVehicleStatus(vehStatusBean.get_id(),
								vehStatusBean);
					}
				}
				db.close();
				if (strTroubleCodes != null) {
					updateTroubleCodesSession(strTroubleCodes);
					saveTroubleCodes(strTroubleCodes);
				}
			}
			// Runs whether or not pending codes came back, so the merged codes and MIL state are
			// saved on every completed scan.
			updatePreTroubleCodes();
			// Message 8 closes the progress dialog and calls updateUi; this is the only sender of
			// 8, so results are drawn once per scan.
			mHandlerUI.sendEmptyMessage(8);
		}
	};

	// The Handler that updates the UI
	private Handler mHandlerUI = new Handler() {
		// Worker threads that need to change views post here, keyed by msg.what.
		@Override
		public void handleMessage(Message msg) {
			AndroidLog.appendLog("ContentValues", "Gauge Will case  " + msg.what);
			switch (msg.what) {
			// show vehicle year, make, model and engine size
			case 0:				
				if (vehBean != null) {
					String makeModelYear = null;
					// makeModelYear is still null at this point, so the year becomes the first
					// part. A year or engine size of -1 and a null make or model are left out.
					// Example: 2012, MakeA, ModelB, 1.8 gives 2012 MakeA ModelB 1.8.
					if (vehBean.getYear() != -1) {
						if (makeModelYear != null)
							makeModelYear = makeModelYear + " "
									+ Integer.toString(vehBean.getYear());
						else
							makeModelYear = Integer
									.toString(vehBean.getYear());
					}
					
					if (vehBean.getMake() != null) {
						if (makeModelYear != null)
							makeModelYear = makeModelYear + " "
									+ vehBean.getMake().trim();
						else
							makeModelYear = vehBean.getMake().trim();
					}

					if (vehBean.getModel() != null) {
						String model = vehBean.getModel();
						if (makeModelYear != null)
							makeModelYear = makeModelYear + " " + model.trim();
						else
							makeModelYear = model.trim();
					}
					
					if(vehBean.getEngineSize() != -1)
					{
						if (makeModelYear != null)
							makeModelYear = makeModelYear + " " + Float.toString(vehBean.getEngineSize());
						else
							makeModelYear = Float.toString(vehBean.getEngineSize());
					}
					
					lblMakeModelYear.setText(makeModelYear);					
				}
			break;
			case 2:
				// freeze frame data exported
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				// The alert names the export folder, built from the app's folder name and version.
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						"FreezeFrame data exported to "+Globals.FOLDER_NAME+"/V"+Globals.APP_VERSION+"/FreezeFrame",
						getString(R.string.btn_ok), "", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						}, null);
				break;
			case 3:
				// clear trouble codes
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				// Cases 3 and 4 show the same dialog with different steps: 3 first asks to turn
				// the engine off, while 4 only asks to set the ignition on.
				ArrayList<String> instList = new ArrayList<String>();
				instList.add("Turn engine \"OFF\".");
				instList.add("Set ignition to \"ON\" / \"RUN\" position.");
				instList.add("Press \"OK\".");
				Utils.showCustomDialog(mActivity, instList,
						"To Clear Trouble Codes:",
						getString(R.string.btn_ok),
						getString(R.string.btn_cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								Thread th = new Thread(new Runnable() {

									@Override
									public void run() {
										
									}
								});
								th.start();
								pDialg = ProgressDialog.show(mActivity,
										"Please wait", "Loading...");
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						});
				break;
			case 4:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				ArrayList<String> instList1 = new ArrayList<String>();
				instList1.add("Set ignition to \"ON\" / \"RUN\" position.");
				instList1.add("Press \"OK\".");
				Utils.showCustomDialog(mActivity, instList1,
						"To Clear Trouble Codes:",
						getString(R.string.btn_ok),
						getString(R.string.btn_cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								Thread th = new Thread(new Runnable() {

									@Override
									public void run() {
									}
								});
								th.start();
								pDialg = ProgressDialog.show(mActivity,
										"Please wait", "Loading...");
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						});
				break;
			case 5:
				// 5 and 6 only close the progress dialog.
				AndroidLog.appendLog("ContentValues", "Gauge Will work case 5 ");
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				break;
			case 6:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				break;
			// unexpected response
			case 7:
				// 7 is sent by getProtocol when no protocol is found or a command throws; the user
				// is told to reconnect the dongle.
				AndroidLog.appendLog("ContentValues",
						"Getting unexpected error with Supported Command 01 01");
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						"Getting unexpected error, please reconnect OBD dongle from car and try again.",
						getString(R.string.btn_ok), "", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						}, null);
				break;
			case 8:			
				// 8 arrives from pendingCodeRunnable after both code lists are built.
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				updateUi();
				break;
			// device connection verified
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:						
				// Session created for the connected dongle: the scan starts only after the user
				// confirms this alert.
				Utils.displayAlertDialog(mActivity,
						getString(R.string.app_name),
						getString(R.string.dongle_connected_msg),
						getString(R.string.btn_ok), null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								getProtocol();
							}
						}, null);				
				break;
			}
		}
	};

	// The Handler that dismisses the progress dialog and reacts to the result
	private Handler handler = new Handler() {
		// Result codes for connectDevice and the export steps; only 3 starts further work.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				break;
			case 1:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
						"Problem with Trouble Codes export, try again",
						getString(R.string.btn_ok), "", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						}, null);
				break;
			case 2:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				Toast.makeText(mActivity, "SD card not available",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				// 3 is sent when a shared service already existed, so the scan starts without a
				// new connect.
				getProtocol();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each updateUi run sets this flag first, then clears it on any failing check. The result
	 * reads Pass only if no check in that run cleared it.
	 */
	private boolean isSmogPass = true;
	
	/**
	 * function to get the protocol number from obd device and to start the
	 * thread to read the trouble codes
	 */
	private void getProtocol() {
		// Runs the whole OBD scan on a worker. It waits while a scan is flagged, detects the
		// protocol, then reads the monitor status, stored codes and pending codes in that order
		// over the service socket. A missing result, protocol -1 or any exception sends message 7
		// to mHandlerUI.
		Thread th = new Thread(new Runnable() {			
			@Override
			public void run() {
				Looper.prepare();
				// Waits in 200 ms steps while ObdCommand.getScanStatus() returns true before
				// sending any command.
				while (ObdCommand.getScanStatus()) {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						AndroidLog.e("ContentValues", "" + e.getMessage());
					}
				}

				FindProtocolCommand fpCommand = new FindProtocolCommand();
				fpCommand = (FindProtocolCommand) JalreTraApplication.getAppContext()
						.getObdCommandData(fpCommand);
				if (fpCommand != null) {
					// The CAN flag must be known before the two code commands below are built.
					isCAN = fpCommand.is_CAN_Protocol();
					protocolNo = fpCommand.getProtocol();
					AndroidLog.appendLog("ContentValues",
							"Protocol Number " + protocolNo);

					if (fpCommand.getProtocol() != -1) {
						try {							
							// Read first, so troubleCodeCount is set before the runnables and
							// updateUi use it.
							troubleCodeCount = new TroubleCodeCountCommand();
							troubleCodeCount
									.run(JalreTraApplication.getAppContext()
											.getBtConnectService().mmSocket
											.getInputStream(),
											JalreTraApplication.getAppContext()
													.getBtConnectService().mmSocket
													.getOutputStream());
							troubleCodeCount.getFormattedResult();							
							tcCommand = new TroubleCodesCommand(isCAN);
							tcCommand
									.run(JalreTraApplication.getAppContext()
											.getBtConnectService().mmSocket
											.getInputStream(),
											JalreTraApplication.getAppContext()
													.getBtConnectService().mmSocket
													.getOutputStream());
							if(tcCommand!=null)
							{
								tcCommand.getFormattedResult();								
								// The cause lookup and database writes run on troubleCodeHandler's
								// looper, while this worker goes on to the pending read.
								troubleCodeHandler.post(troubleCodeRunnable);	
							}
							pendingCommand = new PendingTroubleCodesCommand(isCAN);
							pendingCommand
									.run(JalreTraApplication.getAppContext()
											.getBtConnectService().mmSocket
											.getInputStream(),
											JalreTraApplication.getAppContext()
													.getBtConnectService().mmSocket
													.getOutputStream());
							if(pendingCommand!=null)
							{
								pendingCommand.getFormattedResult();								
								pendingCodeHandler.post(pendingCodeRunnable);	
							}
						} catch (Exception e) {
							// An exception in any of the three runs ends the scan here. A
							// stored-code runnable posted before the failure still runs, but
							// message 8 is not sent.
							AndroidLog.e("ContentValues",
									"TroubleCodesCommand Error: "
											+ e.getMessage());
							mHandlerUI.sendEmptyMessage(7);
						}
					} else {
						mHandlerUI.sendEmptyMessage(7);
					}
				} else {
					mHandlerUI.sendEmptyMessage(7);
				}
			}
		});
		th.start();
		// Shown on the calling thread; message 8 or 7 dismisses it.
		pDialg = ProgressDialog.show(mActivity, "Please wait",
				"Retrieving data...");
	}
	
	
	/**
	 * Writes the new codes, followed by the saved history for the VIN, into the current session
	 * row; example: new P0300 and saved P0420 give P0300#P0420. If no row exists for the session
	 * id, nothing is written, and duplicates are not removed.
	 */
	private void updateTroubleCodesSession(String strTroubleCodes) {
		// update the trouble codes of the current session
		DBHelper db = new DBHelper(mActivity);
		VehicleTroubleCodesBean troubleCode = db
				.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
		if (troubleCode != null && troubleCode.getTroubleCodes() != null) {
			strTroubleCodes += "#" + troubleCode.getTroubleCodes();
		}
		VehicleSessionInfoBean vehicleSessionInfo = db
				.getVehicleSessionInfo(Preferences.getSessionId());
		if (vehicleSessionInfo != null) {
			vehicleSessionInfo.setTrouble_codes(strTroubleCodes);
			db.updateVehicleSessionInfo(Preferences.getSessionId(),
					vehicleSessionInfo);
		}
		db.close();
	}

	/**
	 * Stores the VIN's code history with the current time. If the saved string does not contain
	 * the new codes as a substring, the new codes go in front of it; if it does, the new codes
	 * alone replace it. Example: saved P0420 and new P0300 give P0300#P0420, while saved
	 * P0300#P0420 and new P0300 give P0300.
	 */
	private void saveTroubleCodes(String strTroubleCodes) {
		DBHelper db = new DBHelper(mActivity);
		long time = new Date().getTime();
		VehicleTroubleCodesBean troubleCode = db
				.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
		if (troubleCode != null && troubleCode.getTroubleCodes() != null
				&& !troubleCode.getTroubleCodes().contains(strTroubleCodes)) {
			strTroubleCodes += "#" + troubleCode.getTroubleCodes();
		}
		VehicleTroubleCodesBean bean = new VehicleTroubleCodesBean();
		bean.setDate(time);
		bean.setVinNumber(Preferences.getVIN_Curr());
		bean.setTroubleCodes(strTroubleCodes);
		// Inserts when the VIN has no history row; otherwise updates that row by id.
		if (troubleCode == null)
			db.insertVehicleTroubleCodes(bean);
		else
			db.updateVehicleTroubleCodes(troubleCode.get_id(), bean);
		db.close();
	}

	/**
	 * Joins stored, pending and permanent codes in that order and saves them to the status row.
	 * With no codes and the MIL off, the row's MIL status is set to 0, or a new row with MIL 0 is
	 * inserted. With no codes and the MIL on, or with no count read, nothing is written.
	 */
	private void updatePreTroubleCodes() {
		String strTroubleCodes = null;
		if (arryListDTStored != null && arryListDTStored.size() > 0) {
			for (int i = 0; i < arryListDTStored.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTStored.get(i);
				if (strTroubleCodes == null) {
					strTroubleCodes = bean.getTroublecode();
				} else {
					strTroubleCodes += "#" + bean.getTroublecode();
				}
			}
		}
		if (arryListDTPending != null && arryListDTPending.size() > 0) {
			for (int i = 0; i < arryListDTPending.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTPending.get(i);
				if (strTroubleCodes == null) {
					strTroubleCodes = bean.getTroublecode();
				} else {
					strTroubleCodes += "#" + bean.getTroublecode();
				}
			}
		}
		if (arryListDTPermanent != null && arryListDTPermanent.size() > 0) {
			for (int i = 0; i < arryListDTPermanent.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTPermanent.get(i);
				if (strTroubleCodes == null) {
					strTroubleCodes = bean.getTroublecode();
				} else {
					strTroubleCodes += "#" + bean.getTroublecode();
				}
			}
		}
		if (strTroubleCodes != null) {
			DBHelper db = new DBHelper(mActivity);
			VehicleStatusBean vehStatusBean = db
					.getVehicleStatusForVIN(Preferences.getVIN_Curr());
			// Only an existing row is updated; whenever there were codes, the runnables have
			// already written one.
			if (vehStatusBean != null) {
				vehStatusBean.setPreTroubleCodes(strTroubleCodes);
				db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
			}
			db.close();
		} else if (troubleCodeCount!=null && !troubleCodeCount.isMILOn()) {
			DBHelper db = new DBHelper(mActivity);
			VehicleStatusBean vehStatusBean = db
					.getVehicleStatusForVIN(Preferences.getVIN_Curr());
			if (vehStatusBean != null) {
				vehStatusBean.setMilStatus(0);
				db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
			}else{
				vehStatusBean = new VehicleStatusBean();
				vehStatusBean.setVin_number(Preferences.getVIN_Curr());
				vehStatusBean.setLastScanDate(new Date().getTime());
				vehStatusBean.setMilStatus(0);
				db.insertVehicleStatus(vehStatusBean);
			}
			db.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e("ContentValues", "--onDestroy---");
		// unregisterReceiver throws for a receiver that is not registered, so the try covers a
		// screen that never registered one. Clearing the field lets setBroadcastReceiver register
		// again.
		try {
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AndroidLog.e("ContentValues", "--Stop---");
	}

	/**
	 * Continues the flows that left this screen: picking a device, enabling Bluetooth, scanning a
	 * VIN and returning from settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				final String address = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);
				// A newly picked device gets the full retry rule again.
				isPrefMacAddUsed = false;
				// Attempt to connect to the device
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The connect runs on a worker with a Looper, as in connectDevice, and the
						// previous progress dialog is replaced.
						Looper.prepare();
						startBTService(address);
					}
				}).start();
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				pDialg = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now on: registers the receiver and starts the service on this
				// thread, not on a worker as connectDevice does.
				setBroadcastReceiver();
				startBTService(null);
				pDialg = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			} else {
				// Refused: the dialog closes, the user is told, and no retry follows.
				if (pDialg != null && pDialg.isShowing())
					pDialg.dismiss();
				AndroidLog.appendLog("ContentValues",
						"ContentValues BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Handle successful scan
				vinNumber = data.getStringExtra("SCAN_RESULT");
				if(vinNumber.length() > 17)
				{
					Character charData = vinNumber.charAt(0);
					if(charData == 'I')
					{
						vinNumber = vinNumber.substring(1);
					}					
				}
				AndroidLog.appendLog("ContentValuesScan VIN: ", ""+ vinNumber);
				if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {						
					DBHelper dbHelper = new DBHelper(mActivity);
					VehicleIdentificationBean vBean = dbHelper.getVehicleIdentificationForVIN(vinNumber);						
					// An unknown VIN sends 0, so the user is told this is not the recent vehicle;
					// a known VIN is bound to the dongle as the picker's OK button does.
					if(vBean == null)
					{
						handlerVIN.sendEmptyMessage(0);
					} else{
						vBean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(vBean.get_id(), vBean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
					}
					dbHelper.close();
				}
				
			}
			break;
		// switch back to normal mode after a short delay
		case Constants.REQUEST_SETTINGS:
			// Shows the progress dialog unless one is already showing; after 3000 ms the handler
			// below dismisses it and switches to normal mode.
			if (pDialg == null || (pDialg != null && !pDialg.isShowing())) {
				pDialg = ProgressDialog.show(mActivity,
						"Please wait",
						"Processing...");
			}
			new Handler() {				
				@Override
				public void handleMessage(Message msg) {						
					super.handleMessage(msg);
					if (pDialg != null && pDialg.isShowing())
						pDialg.dismiss();
					Utils.switchToNormalMode(mActivity);
				}
			}.sendEmptyMessageDelayed(0, 3000);
			break;
		}
	}
}
