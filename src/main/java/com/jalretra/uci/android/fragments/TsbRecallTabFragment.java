/*
 * Runs the tab that shows technical service bulletins and recalls for the vehicle selected in
 * preferences. On start it brings up Bluetooth and connects the shared BluetoothConnectService to
 * the OBD adapter. Connection states come back through mHandler; once connected, the VIN read from
 * the car is routed through handlerVIN. A matching VIN leads to loadData, which chains the recall
 * request, then the TSB request, then shows the TSB sub-fragment through a simulated button click.
 * pDialog tracks the Bluetooth connection steps and pDialogWS tracks the web requests; the two are
 * dismissed at different points in the chain.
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
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.RecallBean;
import com.jalretra.uci.android.beans.TechServiceBulletineBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.listener.NetworkConnectionReceiver;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.APIRequest.RequestMethod;
import com.quarovel.obdwebservice.ServiceResponse;

import java.util.ArrayList;

public class TsbRecallTabFragment extends BaseFragment implements AsyncTaskCompleteListener<ServiceResponse> {
	private static final String TAG = "TsbRecallTabFragment";
	/**
	 * Request codes for results routed into onActivityResult; the startActivityForResult calls
	 * here go through mActivity, so the host activity must forward these results for the cases to
	 * run.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CODE_QR = 101;
	
	private Button btnTsb, btnRecall;
	
	private ImageView imgQuesMark,imgVehicle, imgGenericMode,imgConnectionStatus;
	private TextView lblMakeModelYear,txtApp;
	private LinearLayout llTsbRecall;
	/**
	 * pDialog covers Bluetooth connect and VIN read; pDialogWS covers the recall and TSB web calls
	 * and is handed to ServiceCallHelper.
	 */
	private ProgressDialog pDialog, pDialogWS;
	/**
	 * Filled by onTaskComplete from the parsed responses and passed to the sub-fragments in a
	 * Bundle; they stay null until a response arrives, in which case the sub-fragment gets no
	 * arguments.
	 */
	private ArrayList<RecallBean> arryListRecall;
	private ArrayList<TechServiceBulletineBean> arryListTSB;
	private NetworkConnectionReceiver receiver;
	private LinearLayout layoutNetwork;
	// layout for select vin start
	Dialog dialogSelectVin;
	/**
	 * Holds either the VIN read by showVehicleDetails, the scanned QR VIN or the VIN picked in the
	 * select dialog, whichever ran last.
	 */
	private String vinNumber;
	private ListView vehicleListView;
	private SelectVehicleListAdapter vehicleListAdapter ;
	/**
	 * Set on a worker thread by showVehicleDetails and read on the UI thread by mHandlerUI message
	 * 0 to build the header label.
	 */
	private VehicleIdentificationBean vehBean;
	/**
	 * Member fields
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice device;
	/**
	 * Becomes true once the stored MAC address is unusable or has already failed once, so a second
	 * STATE_NOT_CONNECTED goes to the device picker instead of retrying.
	 */
	private boolean isPrefMacAddUsed = false;
	private View view = null;

	/**
	 * Handler to get network connectivity updates
	 */
	private Handler connectivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 hides the no-network banner and what 1 shows it; the receiver registered in
			// onCreateView posts these codes.
			if (msg.what == 0)
				layoutNetwork.setVisibility(View.GONE);
			else if (msg.what == 1)
				layoutNetwork.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The broadcast receiver and handler are registered here and removed in onDestroy, so each
		// creation of the view is paired with one destroy of the fragment.
		view = inflater.inflate(R.layout.recall_tab_fragment_layout, container, false);

		receiver = new NetworkConnectionReceiver();
		receiver.registerHandler(this.connectivityHandler, 0);
		mActivity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		layoutNetwork = (LinearLayout) view.findViewById(R.id.layoutNetwork);

		txtApp = (TextView) view.findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.tsb_recall));

		imgQuesMark = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgQuesMark.setOnClickListener(clickListener);

		imgVehicle = (ImageView) view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);

		imgGenericMode = (ImageView) view.findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);
		// In global opt mode the generic-mode icon replaces the vehicle icon, and tapping it
		// switches back to normal mode.
		if(Preferences.isGlobalOptMode()){
			imgGenericMode.setVisibility(View.VISIBLE);
			imgVehicle.setVisibility(View.GONE);
		}
		
		// The icon defaults to connected and is downgraded below. Its tag string doubles as the
		// state that the click listener checks before reconnecting.
		imgConnectionStatus = (ImageView) view.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		imgConnectionStatus.setTag(getString(R.string.device_connected));
		if(JalreTraApplication.getAppContext().getBtConnectService()==null){
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
			imgConnectionStatus.setTag(getString(R.string.title_not_connected));
		}else{
			// 3 = connected state of the BT service
			if(JalreTraApplication.getAppContext().getBtConnectService() != null 
					&& JalreTraApplication.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED){
				imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
				imgConnectionStatus.setTag(getString(R.string.title_not_connected));
			}
		}
		
		btnTsb = (Button) view.findViewById(R.id.btnTsb);
		btnTsb.setOnClickListener(clickListener);

		btnRecall = (Button) view.findViewById(R.id.btnRecall);
		btnRecall.setOnClickListener(clickListener);

		lblMakeModelYear = (TextView) view.findViewById(R.id.lblMakeModelYear);

		llTsbRecall = (LinearLayout) view.findViewById(R.id.llTsbRecall);

		// Runs asynchronously; the label is filled later by mHandlerUI message 0.
		showVehicleDetails();

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting on every onStart means returning to the fragment re-checks the adapter and
		// reuses an existing service instead of building a new one.
		connectDevice();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The connectivity receiver is always registered in onCreateView, so it is unregistered
		// whenever it exists.
		if (receiver != null)
			mActivity.unregisterReceiver(receiver);
		
		// The Bluetooth receiver is only registered once connectDevice or the enable result has
		// run, so unregistering can throw; the exception is ignored in that case.
		try{
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		}catch(Exception ex){}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				final String address = data.getExtras().getString(Constants.EXTRA_DEVICE_ADDRESS);
				// A device picked by the user resets the retry flag, so one failed attempt with
				// this address falls back once to the stored address before the picker is shown
				// again.
				isPrefMacAddUsed = false;
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare gives this worker thread a message queue, which Android
						// requires before any Handler is constructed on that thread.
						Looper.prepare();
						// Attempt to connect to the device
						startBTService(address);
					}
				});
				th.start();
				// The thread is already running when the dialog is replaced, so the connection
				// messages from mHandler update this new pDialog.
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				setBroadcastReceiver();

				// After the user enables Bluetooth, the connection is made with the stored MAC
				// address from preferences.
				startBTService(null);
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			} else {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				AndroidLog.appendLog(TAG, TAG + " BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK && data != null) {
				vinNumber = data.getStringExtra("SCAN_RESULT");

				// A VIN is 17 characters, so an 18-character scan that starts with 'I' loses that
				// first character; for example, "I" followed by 17 characters keeps only the last
				// 17.
				if (vinNumber.length() > 17) {
					Character ch = vinNumber.charAt(0);
					if (ch == 'I')
						vinNumber = vinNumber.substring(1);
				}
				AndroidLog.appendLog("TsbRecallTabFragmentScan VIN: ", "" + vinNumber);
				if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
					DBHelper dbHelper = new DBHelper(mActivity);
					VehicleIdentificationBean vehBean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
					// An unknown VIN takes the "not recently connected" path; a known VIN gets
					// bound to the connected adapter's MAC address and becomes current before the
					// connect path runs.
					if (vehBean == null) {
						handlerVIN.sendEmptyMessage(0);
					} else {
						vehBean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(vehBean.get_id(), vehBean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);

						handlerVIN.sendEmptyMessage(1);
					}

					dbHelper.close();
				}
			}
			break;
		// Shows a processing dialog, then after 3000 ms dismisses it and switches the app to
		// normal mode, on the thread that created the anonymous Handler.
		case Constants.REQUEST_SETTINGS:
			if (pDialog == null || (pDialog != null && !pDialog.isShowing()))
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Processing...");
			new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();

					Utils.switchToNormalMode(mActivity);
				}
			}.sendEmptyMessageDelayed(0, 3000);
			break;
		}
	}

	private void getRecallData() {
		DBHelper db = new DBHelper(mActivity);

		// The vehicle's model-year id from the database is the only vehicle-specific parameter in
		// the request.
		VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		db.close();

		// Without a stored vehicle for the current VIN no request is sent, so the data progress
		// dialog is dismissed here.
		if (vehBean != null) {
			APIRequest apiRequest = new APIRequest(Constants.URL_EDMUNDS_RECALL);
			apiRequest.setRequestMethod(RequestMethod.GET);
			apiRequest.addParam("modelyearid", Long.toString(vehBean.getModelYearId()));
			apiRequest.addParam("fmt", "json");
			apiRequest.addParam("api_key", "YOUR_EDMUNDS_API_KEY");

			// The tag "recall" routes the response to the matching branch of onTaskComplete, which
			// then starts the TSB request.
			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "recall", this);
			// pDialogWS stays open across both requests and is dismissed only after the TSB
			// response or a failed recall response.
			serviceCallHelper.callServiceAsyncTask(false, pDialogWS);
		} else if (pDialogWS != null && pDialogWS.isShowing()) {
			pDialogWS.dismiss();
		}
	}

	/**
	 * Second step of the data chain, called only from onTaskComplete after a recall response with
	 * data; it uses the same model-year lookup and tags its response "tech_service_bulletine".
	 */
	private void getTechServiceBulletine() {
		DBHelper db = new DBHelper(mActivity);
		VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		db.close();

		if (vehBean != null) {
			APIRequest apiRequest = new APIRequest(Constants.URL_EDMUNDS_TSB);
			apiRequest.setRequestMethod(RequestMethod.GET);
			apiRequest.addParam("modelyearid", Long.toString(vehBean.getModelYearId()));
			apiRequest.addParam("fmt", "json");
			apiRequest.addParam("api_key", "YOUR_EDMUNDS_API_KEY");

			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "tech_service_bulletine", this);
			serviceCallHelper.callServiceAsyncTask(false, pDialogWS);
		}
	}

	/*
	 * Async call to server to get help
	 */
	private void getTsbRecallHelp() {
		// Loads the help article for the question-mark icon; the response arrives in
		// onTaskComplete under the tag "help_text".
		APIRequest apiRequest = null;
		DBHelper db = new DBHelper(mActivity);
		VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		db.close();

		// Global opt mode, or a stored vehicle with model-year id 0, gets the information article;
		// every other case, including no stored vehicle, gets the help article.
		if (Preferences.isGlobalOptMode() || (vehBean != null && vehBean.getModelYearId() == 0))
			apiRequest = new APIRequest("http://www.help-portal.example/service/service.php?action=cms&title=" + Constants.EnumHelpType.TSB_RecallInformation.getHelpType());
		else
			apiRequest = new APIRequest("http://www.help-portal.example/service/service.php?action=cms&title=" + Constants.EnumHelpType.TSB_RecallHelp.getHelpType());
		apiRequest.setRequestMethod(RequestMethod.POST);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "help_text", this);
		// The call runs without a progress dialog, so a slow help request gives no visual feedback
		// until the article or message dialog opens.
		serviceCallHelper.callServiceAsyncTask(true, null); // Service call without progress
	}

	/**
	 * Establish connection with other device
	 * 
	 */
	private void connectDevice() {
		// Three outcomes: no adapter shows a toast, a disabled adapter asks the user to enable it
		// and continues in onActivityResult, and an enabled adapter connects on a worker thread.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		} else {
			// If BT is not on, request that it be enabled.
			// onActivityResult continues once the user has answered
			if (!mBluetoothAdapter.isEnabled()) {
				// The request goes through mActivity, so its REQUEST_ENABLE_BT result comes back
				// via onActivityResult.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();

						setBroadcastReceiver();

						// With no shared service a fresh connection is made; an existing service
						// is rebound to this fragment's mHandler and treated as connected, so
						// mHandlerUI message 3 loads the data directly.
						if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
							startBTService(null);
						} else {
							JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
							mHandlerUI.sendEmptyMessage(3);
						}
					}
				});
				th.start();

				// Shown after the thread starts; mHandlerUI message 3 and the handlerVIN messages
				// dismiss it later.
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
		}

	}

	private void setBroadcastReceiver() {
		// The receiver is built and registered once; a later call finds it non-null and does
		// nothing, so it is never registered twice.
		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only a full ACL disconnect and the adapter turning off produce a reaction;
					// the other handled actions and states just log or do nothing.
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Disconnects from devices other than the tracked device are ignored, so
						// only the OBD adapter's loss tears down the session.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if (dialogSelectVin != null && dialogSelectVin.isShowing())// Dismiss dialog if displaying
							dialogSelectVin.dismiss();

						// Teardown order: close the VIN dialog, stop the shared service, mark the
						// icon as not connected so a tap reconnects, then end the session and
						// inform the user.
						if (JalreTraApplication.getAppContext().getBtConnectService() != null)
							JalreTraApplication.getAppContext().getBtConnectService().stop();

						imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
						imgConnectionStatus.setTag(getString(R.string.title_not_connected));

						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);

					} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// STATE_OFF repeats the disconnect teardown, because turning Bluetooth off
						// drops the adapter too.
						int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							if (dialogSelectVin != null && dialogSelectVin.isShowing())// Dismiss dialog if displaying
								dialogSelectVin.dismiss();

							if (JalreTraApplication.getAppContext().getBtConnectService() != null)
								JalreTraApplication.getAppContext().getBtConnectService().stop();

							imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
							imgConnectionStatus.setTag(getString(R.string.title_not_connected));

							Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
							Utils.showDeviceDisconnectedDialog(mActivity, null);
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							break;
						case BluetoothAdapter.STATE_ON:
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						case BluetoothAdapter.STATE_DISCONNECTED:
							break;
						case BluetoothAdapter.STATE_DISCONNECTING:
							break;
						default:
							break;
						}
					}
				}

			};

			// One receiver is registered under four separate filters, so a single
			// unregisterReceiver call in onDestroy removes all of them.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter);

			filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter);

			filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter);

			filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter);
		}
	}
	
	/**
	 * Stays null until setBroadcastReceiver runs, and onDestroy sets it back to null after
	 * unregistering.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	/**
	 * Start the BTService of this application.
	 * 
	 */
	private void startBTService(String mcAddr) {
		// Given an address, that device is used. Otherwise the stored MAC address is used. If
		// nothing is stored, the retry flag is set and device keeps its previous value.
		if (mcAddr != null) {
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		} else {
			String address = Preferences.getOBDMACAddCurr();
			if (address == null)
				isPrefMacAddUsed = true;

			if (!isPrefMacAddUsed) {
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}

		}

		// The service is shared through the application object; it is created once and later
		// callers only point its callbacks at this fragment's mHandler.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
		}

		// 0 = service not started yet
		if (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}

		// Connect is attempted whatever the previous state, and progress is reported back through
		// mHandler.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	/**
	 * The Handler that gets information back from the BluetoothConnectService
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MESSAGE_STATE_CHANGE is acted on, with the new service state in arg1; the
			// Handler is created with the fragment, so these callbacks run on the main thread.
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE:// state change
				AndroidLog.appendLog(TAG, TAG + " MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// On connect the VIN is read on a new thread, because the OBD command round trip
				// would block the main thread.
				case BluetoothConnectService.STATE_CONNECTED:// connected
					imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
					imgConnectionStatus.setTag(getString(R.string.device_connected));

					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Retrieving VIN from car...");

					new Thread(new Runnable() {

						@Override
						public void run() {
							getVINFromDevice();
						}
					}).start();
					break;
				case BluetoothConnectService.STATE_CONNECTING:// connecting
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Connecting...");
					}
					imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
					imgConnectionStatus.setTag(getString(R.string.device_connecting));
					break;
				case BluetoothConnectService.STATE_LISTEN:
				case BluetoothConnectService.STATE_NONE:
					AndroidLog.e(TAG, "Not Connected....State None...");
					break;

				// The first failure retries once with startBTService(null); the second asks the
				// user to pick an adapter through DeviceListActivity, whose result lands in
				// REQUEST_CONNECT_DEVICE.
				case BluetoothConnectService.STATE_NOT_CONNECTED:// connection failed
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					if (!isPrefMacAddUsed) {
						isPrefMacAddUsed = true;
						startBTService(null);
					} else {
						if (pDialog != null && pDialog.isShowing())
							pDialog.dismiss();

						Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.new_obd_dongle_found), getString(R.string.btn_ok), "",
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Utils.dialog.dismiss();
										Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
										mActivity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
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
	 * Get VIN ID from device
	 */
	private void getVINFromDevice() {
		// The Bluetooth link is reset before the VIN command is sent; the command round trip runs
		// on the calling worker thread.
		JalreTraApplication.getAppContext().resetBT();
		VinCommand vinCommand = new VinCommand();
		// Outcomes sent to handlerVIN: 3 when no command result comes back, 2 for an empty VIN, 0
		// when it differs from the stored current VIN, and 1 when it matches.
		VinCommand vCmd = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);
		if (vCmd != null) {
			String vinNumber = vCmd.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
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
	 * Show select vin and connect dialog
	 */
	private void showSelectVINDialog() {
		// Lists every stored vehicle so the user can tie the connected adapter to one of them.
		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db.selectAll_VehicleIdentificationDetails();
		db.close();

		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);

		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "New" stops the service and returns the connected adapter's address to the
				// calling activity as RESULT_OK, then closes it.
				dialogSelectVin.dismiss();

				if (JalreTraApplication.getAppContext().getBtConnectService() != null)
					JalreTraApplication.getAppContext().getBtConnectService().stop();

				Intent intent = new Intent();
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, device.getAddress());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});

		Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "OK" does nothing until the adapter reports a non-empty selection; the selected
				// vehicle then takes the adapter's MAC address and becomes the current VIN.
				if (vehicleListAdapter != null) {
					// The adapter's getSelectedVin value is used as the VIN to look up.
					vinNumber = vehicleListAdapter.getSelectedVin();
					AndroidLog.e(TAG, "selected VIN: " + vinNumber);

					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean vehBean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						vehBean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(vehBean.get_id(), vehBean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						
						// Message 1 starts the same session setup as a VIN read from the car that
						// matches the stored one.
						handlerVIN.sendEmptyMessage(1);

						dbHelper.close();

						dialogSelectVin.dismiss();
					}
				}
			}
		});

		// Initialize array adapter for the stored vehicles
		vehicleListAdapter = new SelectVehicleListAdapter(mActivity, R.layout.select_vehicle_row, arryVehicles);
		// Find and set up the ListView for the stored vehicles
		vehicleListView = (ListView) dialogSelectVin.findViewById(R.id.lvVehicles);
		// The adapter is stored in a field so the OK listener, built above, can read its selection
		// when pressed.
		vehicleListView.setAdapter(vehicleListAdapter);

		dialogSelectVin.show();
	}

	// Handler for UI operations
	private Handler mHandlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 fills the header, 3 loads data after reusing a connection, and the
			// session-created message loads data after the user confirms.
			switch (msg.what) {
			case 0: {
				if (vehBean != null) {
					// Each present part is appended with a space: year, trimmed make, trimmed
					// model and engine size, skipping a year or engine size of -1 and a null make
					// or model. For example, 2012, "M " and "X" with engine size 2.0 give "2012 M
					// X 2.0".
					String make = null;
					if (vehBean.getYear() != -1) {
						if (make != null) {
							make = make + " " + Integer.toString(vehBean.getYear());
						} else {
							make = Integer.toString(vehBean.getYear());
						}
					}

					if (vehBean.getMake() != null) {
						if (make != null) {
							make = make + " " + vehBean.getMake().trim();
						} else {
							make = vehBean.getMake().trim();
						}
					}
					if (vehBean.getModel() != null) {
						String md = vehBean.getModel();
						if (make != null) {
							make = make + " " + md.trim();
						} else {
							make = md.trim();
						}
					}

					if (vehBean.getEngineSize() != -1) {
						if (make != null) {
							make = make + " " + Float.toString(vehBean.getEngineSize());
						} else {
							make = Float.toString(vehBean.getEngineSize());
						}
					}

					// With no stored vehicle for the current VIN this branch is skipped and the
					// label keeps its layout text.
					lblMakeModelYear.setText(make);
				}
				break;
			}
			// Reached when connectDevice found an existing service, so no VIN check runs before
			// loading.
			case 3: {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				loadData();
				break;
			}
			// After the user confirms, the header is reloaded as well, because preferences may now
			// point at a different VIN.
			case Constants.HANDLER_MESSAGE_SESSION_CREATED: {// dongle connected
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.dongle_connected_msg), getString(R.string.btn_ok), null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						showVehicleDetails();
						loadData();
					}
				}, null);

				break;
			}
			}
		}
	};

	/**
	 * Handler to post VIN related messages
	 */
	private Handler handlerVIN = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every VIN outcome ends the connect-and-read step, so the connection progress dialog
			// is closed first.
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();

			switch (msg.what) {
			case 0:// No record found for vin
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
				getActivity().getString(R.string.vehicle_is_not_recently_connected), getString(R.string.btn_ok), "", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Utils.dialog.dismiss();
						if (JalreTraApplication.getAppContext().getBtConnectService() != null)
							JalreTraApplication.getAppContext().getBtConnectService().stop();

						// The unknown vehicle is dropped as current and the vehicle list is
						// opened; FLAG_ACTIVITY_CLEAR_TOP reuses an existing copy in the back
						// stack.
						Preferences.setVIN_Curr(null);

						Intent serverIntent = new Intent(mActivity, MyVehiclesActivity.class);
						serverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(serverIntent);
					}
				}, null);
				break;
			case 1: {// Connect to the vehicle
				// Session setup is passed to Utils with mHandlerUI, which handles
				// HANDLER_MESSAGE_SESSION_CREATED.
				Utils.onDeviceConnected(mActivity, mHandlerUI);
				break;
			}
			case 2: {
				// An empty VIN from the car means the user must choose which stored vehicle this
				// adapter belongs to.
				showSelectVINDialog();
				break;
			}
			case 3: {// VIN could not be read from the device
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
				"VIN number not found, due to some device connection problem", "Retry", null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Utils.dialog.dismiss();
					}
				}, null);
				break;
			}
			}
		}
	};

	/**
	 * Show vehicle details of selected vehicle.
	 */
	private void showVehicleDetails() {
		// The database read runs off the main thread; the label is set through mHandlerUI because
		// views may only change on the main thread.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper db = new DBHelper(mActivity);
				vinNumber = Preferences.getVIN_Curr();
				if (vinNumber != null) {
					vehBean = db.getVehicleIdentificationForVIN(vinNumber);
				}
				db.close();
				mHandlerUI.sendEmptyMessage(0);
			}
		});
		th.start();

	}

	/**
	 * Load TSB and recall data and display in fragment.
	 */
	private void loadData() {
		// Without network an alert is shown and no request starts; with network pDialogWS opens
		// before the chain so both requests share it.
		if (Utils.isNetworkAvailable(mActivity)) {
			pDialogWS = ProgressDialog.show(mActivity, "Please wait", "Retrieving data...");

			getRecallData();
		} else
			Utils.displayAlertDialog(mActivity, getString(R.string.app_name),
			getActivity().getString(R.string.internet_connectivity_required_for_this_functionality_), getString(R.string.btn_ok), "", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Utils.dialog.dismiss();
				}
			}, null);
	}

	/**
	 * Click listener for all widgets
	 */

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Widgets are matched by reference, so each branch handles exactly one view.
			if (v == imgQuesMark) {
				getTsbRecallHelp();
			}

			else if (v == btnTsb) {// Select orange color for TSB button
				// The chosen tab turns orange and the other gray, then the container is replaced
				// with a new sub-fragment carrying the latest parsed list, if there is one.
				btnTsb.setBackgroundColor(getResources().getColor(R.color.orange_app));
				btnRecall.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				TsbTabFragment frTSB = new TsbTabFragment();
				if (arryListTSB != null) {
					Bundle data = new Bundle();
					data.putSerializable(Constants.EXTRA_TSB_LIST, arryListTSB);
					frTSB.setArguments(data);
				}
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.llTsbRecall, frTSB);
				ft.commit();

			} else if (v == btnRecall) {// Select orange color for recall button
				btnTsb.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnRecall.setBackgroundColor(getResources().getColor(R.color.orange_app));

				RecallTabFragment frRecall = new RecallTabFragment();
				if (arryListRecall != null) {
					Bundle data = new Bundle();
					data.putSerializable(Constants.EXTRA_RECALL_LIST, arryListRecall);
					frRecall.setArguments(data);
				}
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.llTsbRecall, frRecall);
				ft.commit();
			} else if (v == imgVehicle) {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else if (v == imgConnectionStatus) {
				// Reconnect happens only while the tag holds the not-connected string; the old
				// service is stopped before connectDevice builds a new connection.
				if (imgConnectionStatus.getTag().toString().equalsIgnoreCase(getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext().getBtConnectService() != null)
						JalreTraApplication.getAppContext().getBtConnectService().stop();

					connectDevice();
				}
			} else if (v == imgGenericMode) {
				// Tapping the generic-mode icon switches the app to normal mode, the same call
				// that the REQUEST_SETTINGS result makes after its delay.
				Utils.switchToNormalMode(mActivity);
			}
		}
	};

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// Responses are routed by the tag given to ServiceCallHelper and compared without regard
		// to case.
		if (method.equalsIgnoreCase("recall")) {

			if (serviceResponse.getData() != null) {
				arryListRecall = JsonHelper.parseRecallResponse(serviceResponse.getData().toString());
				// The TSB request is started only after recall data has parsed, so the two calls
				// never overlap and share pDialogWS.
				getTechServiceBulletine();
			} else {
				if (pDialogWS != null && pDialogWS.isShowing())
					pDialogWS.dismiss();

				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Error found", getString(R.string.btn_ok), null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Utils.dialog.dismiss();
					}
				}, null);
			}
		} else if (method.equalsIgnoreCase("tech_service_bulletine")) {
			// End of the data chain: the shared progress dialog closes whether or not the TSB call
			// returned data.
			if (pDialogWS != null && pDialogWS.isShowing())
				pDialogWS.dismiss();

			if (serviceResponse.getData() != null) {
				arryListTSB = JsonHelper.parseTSBResponse(serviceResponse.getData().toString());
				// isAdded avoids using resources and the fragment manager once the fragment has
				// been detached while the request was running.
				if (isAdded())
					btnTsb.performClick();
			} else {
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Error found", getString(R.string.btn_ok), null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Utils.dialog.dismiss();
					}
				}, null);
			}

		} else if (method.equalsIgnoreCase("help_text")) {
			if (serviceResponse.getData() != null) {
				AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());
				PrivacyPolicyResponseBean privacyPolicyResponse = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
				if (privacyPolicyResponse != null) {
					// An acknowledged article is shown as help text; otherwise the response's
					// message is shown in an alert.
					if (privacyPolicyResponse.getAtticleAck().equalsIgnoreCase("true"))
						Utils.showHelpDialog(mActivity, privacyPolicyResponse.getArticleBody());
					else {
						Utils.displayAlertDialog(mActivity, getString(R.string.app_name), privacyPolicyResponse.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Utils.dialog.dismiss();
							}
						}, null);
					}
				}
			}
		}
	}
}
