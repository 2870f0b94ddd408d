/*
 * Shows the main menu of vehicle features and, while it is on screen, keeps a Bluetooth link to an
 * OBD dongle and ties that link to a stored vehicle. onStart calls connectDevice, which either
 * asks the user to turn Bluetooth on or, on a worker thread, registers the Bluetooth broadcast
 * receiver and starts or reattaches the shared BluetoothConnectService held by the application
 * object. The service reports back through mHandler, and on STATE_CONNECTED a thread reads the VIN
 * in getVINFromDevice. handlerVIN then picks a new-vehicle alert, a session start through
 * Utils.onDeviceConnected, a vehicle picker dialog or a retry alert, and several paths finish the
 * activity with RESULT_OK carrying the device address for its caller. The fields device, pDialog,
 * isPrefMacAddUsed and BROADCAST_RECEIVER are shared between these callbacks, handlers and
 * threads.
 */
package com.jalretra.uci.android.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.MenuListAdapter;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.MenuItemBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.util.ArrayList;

/**
 * Also receives the help-text web response through onTaskComplete, as the listener passed to
 * ServiceCallHelper in getMenuHelp.
 */
public class MenuActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private static final String TAG = "MenuActivity";
	private TextView txtApp;
	private ImageView imgHelp, imgGenericMode, imgConnectionStatus;
	private ListView listViewApp,vehicleListView;
	/**
	 * Reassigned by buildMenuItems, so after that call it is no longer the list object that was
	 * passed to the adapter constructor in onCreate.
	 */
	private ArrayList<MenuItemBean> menuItems = new ArrayList<MenuItemBean>();
	private MenuListAdapter m_adapter;
	/**
	 * One progress dialog shared by the connect, VIN-read and settings flows; each path checks
	 * isShowing before dismissing, and a new show replaces the reference.
	 */
	private ProgressDialog pDialog;
	/**
	 * Holds a VIN from the QR scan result or from the picker dialog; getVINFromDevice declares its
	 * own local of the same name and does not touch this field.
	 */
	private String vinNumber;
    private BluetoothAdapter mBluetoothAdapter = null;
    private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Remote device chosen by startBTService; the VIN and picker paths read its address to store
	 * it with the vehicle and to return it to the caller.
	 */
	private BluetoothDevice device;
	/**
	 * False while one more connect attempt may be made before prompting; the first
	 * STATE_NOT_CONNECTED in mHandler sets it and retries, and a failure while it is set asks the
	 * user to pick a device. startBTService also sets it when no address is saved.
	 */
	private boolean isPrefMacAddUsed = false;
    private SelectVehicleListAdapter vehicleListAdapter;
    /**
     * Vehicle picker built by showSelectVINDialog; kept as a field so the receiver can dismiss it
     * when the link drops.
     */
    Dialog dialogSelectVin;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
	 * must stay distinct from one another.
	 */
	private static final int REQUEST_VEHICLE_SCREEN_FOR_BACK = 1;
	private static final int REQUEST_CONNECT_DEVICE = 3;
    private static final int REQUEST_CODE_QR = 101;
    /**
     * Set by switchToNormalMode before it finishes the activity; onDestroy checks it so that, in
     * global opt mode, leaving for vehicle identification neither stops the Bluetooth service nor
     * reports a disconnect.
     */
    private boolean isGenericModeClicked=false;
	/**
	 * buildMenuItems replaces menuItems with a new list, so the adapter is refilled item by item
	 * from it. Clearing first keeps a repeated call from duplicating rows.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			m_adapter.clear();
			m_adapter.notifyDataSetChanged();
			if (menuItems != null && menuItems.size() > 0) {
				for (int i = 0; i < menuItems.size(); i++) {
					MenuItemBean info = menuItems.get(i);
					m_adapter.add(info);
				}
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Leaves this menu for VehicleIdentificationActivity with no current VIN when the network is
	 * up; otherwise it shows an alert whose OK button opens system settings.
	 */
	private void switchToNormalMode() {
		if (Utils.isNetworkAvailable(MenuActivity.this)) {
			isGenericModeClicked =true;
			Preferences.setVIN_Curr(null);
			Intent intent = new Intent(this,
					VehicleIdentificationActivity.class);
			startActivity(intent);
			finish();
		} else {
			Utils.displayAlertDialog(
					MenuActivity.this,
					"Web Connection Required",
					"Internet connection is required for portions of the JalreTra app to function. Please enable access at this time.",
					"OK", null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.dialog.dismiss();
							// The settings result comes back as Constants.REQUEST_SETTINGS, where
							// onActivityResult calls this method again after a delay, so the
							// network check is repeated.
							startActivityForResult(new Intent("android.settings.SETTINGS"),
									Constants.REQUEST_SETTINGS);
						}
					}, null);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.menu_title));
		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		imgGenericMode = (ImageView) findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);
		// The generic-mode icon is made visible only in global opt mode; this code does not change
		// its visibility otherwise.
		if (Preferences.isGlobalOptMode()) {
			imgGenericMode.setVisibility(View.VISIBLE);
		}

		imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
		
			// The icon starts as connected and is switched to disconnected below unless the shared
			// service reports STATE_CONNECTED. clickListener reads the tag string, not the image,
			// to decide whether a tap reconnects.
			imgConnectionStatus.setVisibility(View.VISIBLE);
			imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
			imgConnectionStatus.setOnClickListener(clickListener);
			imgConnectionStatus.setTag(getString(R.string.device_connected));

			// State 3 means the Bluetooth service is connected
			if (JalreTraApplication.getAppContext().getBtConnectService() == null
					|| (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication
							.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)) {
				imgConnectionStatus
						.setImageResource(R.drawable.ic_disconnected_round);
				imgConnectionStatus.setTag(getString(R.string.title_not_connected));
			}
		

		listViewApp = (ListView) findViewById(R.id.listMenu);

		listViewApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItemBean bean = m_adapter.getItem(position);
				// In global opt mode the TSB/Recall item does nothing. The name is matched
				// case-insensitively against the literal set in buildMenuItems, so both must change
				// together.
				if ((!Preferences.isGlobalOptMode())
						|| (Preferences.isGlobalOptMode() && !bean
								.getMenuName()
								.equalsIgnoreCase("TSB/Recall Summaries"))) {
					// The receiver is unregistered and nulled before opening a feature screen, so
					// disconnect broadcasts stop updating this screen; setBroadcastReceiver builds
					// a new one on the next connect. An exception from unregistering is swallowed.
					try {
						unregisterReceiver(BROADCAST_RECEIVER);
						BROADCAST_RECEIVER=null;
					} catch (Exception e) {

					}
					Intent intent = new Intent(MenuActivity.this,
                            AppMainFragmentActivity.class);
					intent.putExtra("menu_name",
							bean.getMenuName());
					// The result comes back as REQUEST_VEHICLE_SCREEN_FOR_BACK, where RESULT_OK
					// finishes this menu too.
					startActivityForResult(intent, REQUEST_VEHICLE_SCREEN_FOR_BACK);
				}
			}
		});

		// menuItems is still the empty list from the field initializer here; buildMenuItems below
		// fills the adapter through returnRes.
		m_adapter = new MenuListAdapter(this, R.layout.row_app_item_list,
				menuItems);
		listViewApp.setAdapter(m_adapter);

		buildMenuItems();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();
		// If Device not connected, connect device
		isGenericModeClicked=false;
		connectDevice();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Preferences.isGlobalOptMode()) {
			if(!isGenericModeClicked)   //Check if generic mode was clicked
			{
			if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
				JalreTraApplication.getAppContext().getBtConnectService().stop();
			}
			Utils.onDeviceDisconnect(MenuActivity.this,
					Preferences.getSessionId());
			}

		}
		try {
			unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER=null;
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_VEHICLE_SCREEN_FOR_BACK:
			// RESULT_OK from the feature screen finishes this menu as well, passing on any device
			// address it returned; other result codes keep the menu open.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String deviceMacAddress = data.getExtras().getString(
							Constants.EXTRA_DEVICE_ADDRESS);
					Intent intent = new Intent();
					intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
							deviceMacAddress);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				setBroadcastReceiver();
				startBTService(null);

				// Later dismissed by handlerVIN, by message 3 in mHandlerUI or by the second
				// connection failure in mHandler.
				pDialog = ProgressDialog.show(this, "Please wait", "Connecting...");

			} else {
				// User did not enable Bluetooth or an error occured
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AndroidLog.appendLog(TAG, "MenuActivity BT not enabled");

				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;

			case REQUEST_CONNECT_DEVICE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					final String address = data.getExtras()
							.getString(Constants.EXTRA_DEVICE_ADDRESS);

					// Resetting the flag gives this address one retry: the first
					// STATE_NOT_CONNECTED sets it and calls startBTService(null), which then
					// leaves device unchanged, and only a second failure prompts the user again.
					isPrefMacAddUsed = false;
					// Connecting runs on a worker thread; Looper.prepare gives that thread a
					// looper, which any Handler created on it requires.
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							startBTService(address);
						}
					}).start();

					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();
					pDialog = ProgressDialog.show(this, "Please wait", "Connecting...");
				}
				break;

		case REQUEST_CODE_QR:
			if(resultCode==RESULT_OK)
			{
				if(data!=null) {
					vinNumber = data.getStringExtra("SCAN_RESULT");
					//If extended VIN set then in that case we need to trim the first character.
					if (vinNumber != null && vinNumber.length() > 17) {
						Character ch = vinNumber.charAt(0);
						// Only a leading 'I' is removed: an 18-character value made of 'I' and a
						// 17-character VIN becomes that VIN, while a longer value with any other
						// first letter is kept whole.
						if (ch == 'I') {
							vinNumber = vinNumber.substring(1);
						}
					}
					AndroidLog.appendLog("MenuActivityScan VIN: ", vinNumber + "");
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(MenuActivity.this);
						// An unknown VIN shows the new-vehicle alert through message 0; a known
						// one is bound to the current device address, saved as the current
						// vehicle, and message 1 starts the session.
						VehicleIdentificationBean vehicle = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						if (vehicle == null) {
							// No vehicle stored for this VIN
							handlerVIN.sendEmptyMessage(0);
						} else {
							vehicle.setMacAddress(device.getAddress());
							dbHelper.updateVehicleIdentificationDetails(vehicle.get_id(), vehicle);
							Preferences.setOBDMACAddCurr(device.getAddress());
							Preferences.setVIN_Curr(vinNumber);
							handlerVIN.sendEmptyMessage(1);
						}

						dbHelper.close();
					}
				}
			}
			break;
			// Returning from system settings shows a progress dialog and, three seconds later on
			// the main thread, closes it and calls switchToNormalMode again.
			case Constants.REQUEST_SETTINGS: {


				// Reuses a dialog already on screen rather than stacking a second one.
				if (pDialog == null || (pDialog != null && !pDialog.isShowing())) {
					pDialog = ProgressDialog.show(
							MenuActivity.this,
							"Please wait",
							"Processing...");
				}
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						switchToNormalMode();
					}
				};
				handler.sendEmptyMessageDelayed(0, 3000);
				break;
			}
		}
	}

	/**
	 * Builds the list of menu items
	 */
	private void buildMenuItems() {
		// Five items in fixed order; the TSB/Recall name must match the literal checked in the
		// list click handler, while the engine-data and smog names come from string resources.
		menuItems = new ArrayList<MenuItemBean>();
		MenuItemBean item = new MenuItemBean();
		item.setIconId(R.drawable.bg_check_engine_menu);
		item.setMenuName("Check Engine Lights");
		item.setMenuDesc("See engine trouble code information and review possible causes.");
		menuItems.add(item);

		MenuItemBean item1 = new MenuItemBean();
		item1.setIconId(R.drawable.bg_scan_menu);
		item1.setMenuName(getString(R.string.monitor_engine_data));
		item1.setMenuDesc("Analyze diagnostic gauges and chart real-time engine performance.");
		menuItems.add(item1);

		MenuItemBean item2 = new MenuItemBean();
		item2.setMenuName("TSB/Recall Summaries");
		item2.setMenuDesc("Receive repair & recall report details from vehicle manufacturers.");
		// In global opt mode this item gets a different icon, and the list listener ignores clicks
		// on it.
		if (Preferences.isGlobalOptMode()) {
			item2.setIconId(R.drawable.ic_recall_menu_active);
		} else {
			item2.setIconId(R.drawable.bg_recall_menu);
		}

		menuItems.add(item2);

		MenuItemBean item3 = new MenuItemBean();
		item3.setIconId(R.drawable.bg_settings_menu);
		item3.setMenuName("Settings");
		item3.setMenuDesc("Adjust diagnostic gauges and view app information.");
		menuItems.add(item3);

		MenuItemBean item4 = new MenuItemBean();
		item4.setIconId(R.drawable.bg_smog_menu);
		item4.setMenuName(getString(R.string.smog_test));
		item4.setMenuDesc("See smog test result.");
		menuItems.add(item4);

		// runOnUiThread runs returnRes at once when already on the main thread, as in onCreate, so
		// the adapter is filled before onCreate returns.
		runOnUiThread(returnRes);

	}

	/**
	 * Shared by the three header icons, which are told apart by reference comparison.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == imgHelp) {
				getMenuHelp();
			} else if (v == imgConnectionStatus) {
				// Reconnects only when the tag reads not connected, so taps while connected or
				// connecting do nothing; the existing service is stopped before connectDevice runs
				// again.
				if (imgConnectionStatus.getTag().toString().equalsIgnoreCase(getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext()
							.getBtConnectService() != null) {
						JalreTraApplication.getAppContext().getBtConnectService()
								.stop();
					}
					connectDevice();
				}
			} else if (v == imgGenericMode) {
				switchToNormalMode();

			}
		}
	};

	/**
	 * Posts a help request for the home-page help type; ServiceCallHelper calls onTaskComplete
	 * back with the tag help_text, which selects the parser there.
	 */
	private void getMenuHelp() {
		String requestUrl = "http://www.vehicle-app.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.HomePageHelp.getHelpType();
		APIRequest apiRequest = new APIRequest(requestUrl);
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				MenuActivity.this, apiRequest,
				"help_text", MenuActivity.this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}

	/**
	 * Connect device method checks for Bluetooth support on device, if it
	 * exitsts then receiver event set for Bluetooth and start Bluetooth
	 * service. If Bluetooth not available then shows a toast to the user.
	 */
	private void connectDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		} else {
			// If BT is not on, request that it be enabled.
			// The service is then started in onActivityResult
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				// With Bluetooth on, a worker thread registers the receiver and either starts a
				// service or, when one already exists, gives it mHandler and sends message 3 to
				// mHandlerUI to close the progress dialog shown below.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						setBroadcastReceiver();
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null) {
							startBTService(null);
						} else {
							JalreTraApplication.getAppContext()
									.getBtConnectService()
									.setHandler(mHandler);
							mHandlerUI.sendEmptyMessage(3);
						}
					}
				});
				th.start();
				pDialog = ProgressDialog
						.show(this, "Please wait", "Connecting...");
			}
		}
	}

	/**
	 * Null when not registered; setBroadcastReceiver creates and registers a receiver only while
	 * this is null, and each unregister site sets it back to null.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	private void setBroadcastReceiver() {
		if(BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
						// Nothing to do when a device connects
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						// A disconnect of the adapter is handled exactly like Bluetooth turning off
						// below, so keep both branches in step.
						AndroidLog.e(TAG, "ACL Disconnected...");
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if (dialogSelectVin != null
								&& dialogSelectVin.isShowing()) {
							dialogSelectVin.dismiss();
						}
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() != null) {
							JalreTraApplication.getAppContext()
									.getBtConnectService().stop();
						}
						// The tag is set to not connected so that a tap on the icon triggers a
						// reconnect.
						imgConnectionStatus
								.setImageResource(R.drawable.ic_disconnected_round);
						imgConnectionStatus
								.setTag(getString(R.string.title_not_connected));

						// Report the device disconnect for the current session
						Utils.onDeviceDisconnect(MenuActivity.this,
								Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(MenuActivity.this, null);

					} else if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// ERROR is the fallback when the extra is missing; only STATE_OFF acts, so
						// other states such as turning on are ignored.
						int state = intent
								.getIntExtra(BluetoothAdapter.EXTRA_STATE,
										BluetoothAdapter.ERROR);
						switch (state) {
							case BluetoothAdapter.STATE_OFF:
								if (dialogSelectVin != null
										&& dialogSelectVin.isShowing()) {
									dialogSelectVin.dismiss();
								}
								if (JalreTraApplication.getAppContext()
										.getBtConnectService() != null) {
									JalreTraApplication.getAppContext()
											.getBtConnectService().stop();
								}
								imgConnectionStatus
										.setImageResource(R.drawable.ic_disconnected_round);
								imgConnectionStatus
										.setTag(getString(R.string.title_not_connected));

								// Report the device disconnect for the current session
								Utils.onDeviceDisconnect(MenuActivity.this,
										Preferences.getSessionId());
								Utils.showDeviceDisconnectedDialog(MenuActivity.this, null);
								break;
						}
					}
				}
			};

			// Register for broadcasts when a device is connected
			IntentFilter connected = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			// The same receiver is registered once per action; a single unregisterReceiver call
			// removes all four registrations.
			registerReceiver(BROADCAST_RECEIVER, connected);

			// Register for broadcasts when a device initiates disconnect
			IntentFilter disconnectRequested = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			registerReceiver(BROADCAST_RECEIVER, disconnectRequested);

			// Register for broadcasts when a device is disconnected
			IntentFilter disconnected = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			registerReceiver(BROADCAST_RECEIVER, disconnected);

			// Register for broadcasts when Bluetooth state changed
			IntentFilter stateChanged = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(BROADCAST_RECEIVER, stateChanged);
		}
	}

	/**
	 * Start Bluetooth service
	 *
	 * @param mcAddr
	 *            Bluetooth mac address
	 */
	private void startBTService(String mcAddr) {

		// An explicit address picks the device; otherwise the saved address is used unless the
		// flag is already set, in which case device keeps its previous value. A null saved address
		// sets the flag, so the next STATE_NOT_CONNECTED prompts the user instead of retrying.
		if (mcAddr != null) {
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		} else {
			String address = Preferences.getOBDMACAddCurr();
			if (address == null) {
				isPrefMacAddUsed = true;
			}
			if (!isPrefMacAddUsed) {
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}
		// The service is created once and kept on the application object; later calls only
		// redirect its messages to this activity's mHandler.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					this, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService()
					.setHandler(mHandler);
		}
		// State 0 means the service is idle
		if (JalreTraApplication.getAppContext().getBtConnectService() != null
				&& JalreTraApplication.getAppContext().getBtConnectService()
						.getState() == BluetoothConnectService.STATE_NONE) {
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}

		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	/**
	 * Main-thread handler: the session-created message shows a dongle-connected alert, and message
	 * 3 from connectDevice closes the progress dialog.
	 */
	private Handler mHandlerUI = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:
				Utils.displayAlertDialog(MenuActivity.this, getString(R.string.app_name), getString(R.string.dongle_connected_msg), getString(R.string.btn_ok), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();

					}
				}, null);
				break;
			case 3:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				break;

			}
		}
	};

	/**
	 * The Handler that gets information back from the
	 * BluetoothConnectService
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Connection state changed
			case Constants.MESSAGE_STATE_CHANGE:
				AndroidLog.appendLog("MenuActivity",
                        "MenuActivity MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// Connected
				case BluetoothConnectService.STATE_CONNECTED:
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connected_round);
					imgConnectionStatus.setTag(getString(R.string.device_connected));

					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Retrieving VIN from car...");
					}

					// The VIN read runs off the main thread and reports back only through
					// handlerVIN messages.
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							getVINFromDevice();
						}
					});

					th.start();
					break;

				case BluetoothConnectService.STATE_NONE:
				case BluetoothConnectService.STATE_LISTEN:
					AndroidLog.e(TAG, "Not Connected....State None...");

					break;

				// Connection failed
				case BluetoothConnectService.STATE_NOT_CONNECTED:
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					// One silent retry: the first failure sets the flag and calls
					// startBTService(null) again; the second shows an alert whose OK button opens
					// DeviceListActivity, and its result arrives as REQUEST_CONNECT_DEVICE.
					if (!isPrefMacAddUsed) {
						isPrefMacAddUsed = true;
						startBTService(null);
					} else {
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						Utils.displayAlertDialog(MenuActivity.this,
								getString(R.string.app_name),
								getString(R.string.new_obd_dongle_found),
								getString(R.string.btn_ok), "",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
										// Launch the DeviceListActivity to see
										// devices and do
										// scan
										Intent serverIntent = new Intent(
												MenuActivity.this,
                                                DeviceListActivity.class);
										startActivityForResult(
												serverIntent,
                                                REQUEST_CONNECT_DEVICE);
									}
								}, null);
					}
					break;
				// Connecting
				case BluetoothConnectService.STATE_CONNECTING:
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Connecting...");
					}
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connecting_round);
					imgConnectionStatus.setTag(getString(R.string.device_connecting));
					break;
				}
				break;
			}
		}
	};

	/**
	 * Get VIN number from external device like OBD scanner.
	 */
	private void getVINFromDevice() {

		// Runs on a worker thread, so it touches no views and hands each outcome to handlerVIN: 0
		// for a VIN that differs from the stored current one, 1 for the same VIN, 2 for an empty
		// reading and 3 when no command result came back.
		JalreTraApplication.getAppContext().resetBT();

		VinCommand vinCommand_data = new VinCommand();
		VinCommand vin_command = (VinCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(vinCommand_data);

		if (vin_command != null) {
			String vinNumber = vin_command.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				// The comparison ignores case, so a VIN read in lower case still matches the
				// stored one.
				if (!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber)) {
					handlerVIN.sendEmptyMessage(0);
				} else {
					handlerVIN.sendEmptyMessage(1);
				}
			} else {
				// No VIN read from the device, let the user select a vehicle
				handlerVIN.sendEmptyMessage(2);
			}
		} else {
			handlerVIN.sendEmptyMessage(3);
		}
	}

	/**
	 * Main-thread handler for VIN outcomes; it closes the progress dialog first for every message.
	 */
	private Handler handlerVIN = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {

			case 0:
				// The OK button stops the service and finishes with RESULT_OK carrying the device
				// address, handing the new vehicle to the caller.
				Utils.displayAlertDialog(MenuActivity.this,
						getString(R.string.app_name), "New Vehicle Found",
						getString(R.string.btn_ok), "", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								if (JalreTraApplication.getAppContext()
										.getBtConnectService() != null) {
									JalreTraApplication.getAppContext()
											.getBtConnectService().stop();
								}
								Intent intent = new Intent();
								intent.putExtra(
										Constants.EXTRA_DEVICE_ADDRESS,
										device.getAddress());
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}, null);
				break;

			case 1:
				// The vehicle is known, so the session is started and mHandlerUI is passed along
				// to receive the reply.
				Utils.onDeviceConnected(MenuActivity.this, mHandlerUI);
				break;

			case 2:
				showSelectVINDialog();
				break;

			case 3:
				// The Retry button only closes the alert; no new read is started here.
				Utils.displayAlertDialog(MenuActivity.this,
						getString(R.string.app_name),
						"VIN number not found, due to some device connection problem",
						"Retry", null, new View.OnClickListener() {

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
	 * Lists every stored vehicle; New leaves with the device address as the new-vehicle alert
	 * does, and OK binds the selected VIN to the current device and starts the session through
	 * message 1.
	 */
	private void showSelectVINDialog() {
		// Gets all vin numbers from database.
		DBHelper db = new DBHelper(MenuActivity.this);
		ArrayList<VehicleIdentificationBean> arryVehicles = db
				.selectAll_VehicleIdentificationDetails();
		db.close();

		dialogSelectVin = new Dialog(MenuActivity.this,
				R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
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
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// vehicleListAdapter is assigned below before show, so it is set by the time OK
				// can be tapped.
				if (vehicleListAdapter != null) {
					// The value from getSelectedVin is used directly as the VIN to look up.
					vinNumber = vehicleListAdapter.getSelectedVin();
					AndroidLog.appendLog(TAG, "selected VIN: " + vinNumber);
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(MenuActivity.this);
						VehicleIdentificationBean vehicle = dbHelper
								.getVehicleIdentificationForVIN(vinNumber);
						vehicle.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(
								vehicle.get_id(), vehicle);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						dialogSelectVin.dismiss();
					} else {
						AndroidLog.appendLog(TAG, "vinNumber = " + vinNumber
								+ " with select vin");
					}
				} else {
					AndroidLog.appendLog(TAG, "mPaireDevicesAdapter = null with select vin");
				}
			}
		});

		vehicleListAdapter = new SelectVehicleListAdapter(
				MenuActivity.this,
				R.layout.select_vehicle_row, arryVehicles);
		vehicleListView = (ListView)dialogSelectVin.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);
		dialogSelectVin.show();
	}

	@Override
	public void onTaskComplete(ServiceResponse result, String methodName) {
		// Only the help_text call is handled: an ack of "true" shows the article body, any other
		// ack shows the server message in an alert, and a null parse result shows nothing.
		if (methodName.equalsIgnoreCase("help_text")
				&& result.getData() != null) {
			AndroidLog.e("Help", "Response: " + result.getData().toString());
			PrivacyPolicyResponseBean responseBean = JsonHelper
					.parserPrivacyPolicyResponse(result.getData().toString());
			if (responseBean != null) {
				if (responseBean.getAtticleAck().equalsIgnoreCase("true")) {
					Utils.showHelpDialog(this, responseBean.getArticleBody());
				} else {
					Utils.displayAlertDialog(MenuActivity.this,
							getString(R.string.app_name),
							responseBean.getMessage(),
							"OK", null,
							new View.OnClickListener() {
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
