/*
 * Lists the stored vehicles as rows that expand to show details, and keeps a Bluetooth link to an
 * OBD dongle, with status indicators that follow the link's state. Each time the screen starts,
 * connectDevice checks the adapter and then connects on a worker thread through the
 * BluetoothConnectService held by the application object. The saved dongle address is tried first,
 * then each stored vehicle's address in turn, and the user is sent to pick a device when all of
 * them fail. Once connected, the VIN is read and matched against the database: a known vehicle
 * becomes the current one, and an unknown VIN leads to VehicleIdentificationActivity. Edit and
 * remove modes show a check box on each row, and checking one opens the edit screen or deletes
 * that vehicle. Row views carry their VehicleIdentificationBean as a tag, and most handlers read
 * it from there.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleStatusBean;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements AsyncTaskCompleteListener so the help-text request started by getMyVehicleHelp
 * reports its response to onTaskComplete on this activity.
 */
public class MyVehiclesActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private LinearLayout layoutVehicleList;
	/**
	 * The edit and remove buttons each switch the other mode off through performClick before
	 * toggling their own, so at most one of these flags is true at a time.
	 */
	private boolean isEditMode = false, isRemoveMode = false;
	private Button btnContinue, btnEdit, btnRemove;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_VEHICLE_SCREEN_FOR_BACK = 3;
	private static final int REQUEST_VEHICLE_EDIT = 4;
	private static final String TAG = "MyVehiclesActivity";
	private static final int REQUEST_CODE_QR = 101;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * While false, the next startBTService(null) tries the address saved in Preferences. Once
	 * true, it uses the stored vehicle at index countMac instead. The STATE_NOT_CONNECTED branch
	 * of mHandler sets it after the first failure.
	 */
	private boolean isPrefMacAddUsed = false;
	/**
	 * Index into arryVehicleIdentification of the stored dongle address being tried. It is
	 * advanced by one on each further connection failure until the last entry is reached.
	 */
	private int countMac = 0;
	/**
	 * In-memory copy of the vehicle table, filled by loadVehicles. showVehicles builds the rows in
	 * this order, and the remove handler relies on row index and list index matching.
	 */
	private ArrayList<VehicleIdentificationBean> arryVehicleIdentification;
	/**
	 * Last VIN obtained from the dongle, a QR scan, the selection dialog or manual entry. It is
	 * written on worker threads and read by handlerVIN on the main thread.
	 */
	private String vinNumber = "";

	private SelectVehicleListAdapter vehicleListAdapter;
	private ListView vehicleListView;

	/**
	 * Vehicle whose row is currently expanded. It is set by showVehicles for the connected VIN or
	 * by tapping a collapsed row, and is never reset to null in this class.
	 */
	private VehicleIdentificationBean expandedVehicleBean;
	/**
	 * Null whenever no receiver is registered. setBroadcastReceiver registers only while it is
	 * null, and every unregistration sets it back to null so a later call can register again.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;
	/**
	 * Check box inside the expanded part of the expanded row. It is only assigned where
	 * expandedVehicleBean is non-null, which checkListener relies on when it reads that bean.
	 */
	private CheckBox chkExpandedVisible;
	/**
	 * Single progress dialog shared by the connect flow. mHandler updates its text, and it is
	 * dismissed on disconnect, on Bluetooth off and by every message handlerVIN receives.
	 */
	private ProgressDialog pDialog;
	/**
	 * Remote device last chosen by startBTService. Its address is stored against a vehicle once a
	 * VIN is matched, so it stays null until a connection has been attempted.
	 */
	private BluetoothDevice device;

	private ImageView imgConnectionStatus;

	private TextView txtDeviceStatus;
	private ImageView imgHelp, imgDeviceStatus;

	private TextView txtApp;

	private RelativeLayout rlSuggestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vehicle_layout);
		AndroidLog.e(TAG, "----onCreate-----------");
		// The help suggestion banner always starts hidden. Tapping it hides it again and records
		// the dismissal in Preferences.
		rlSuggestion = (RelativeLayout) findViewById(R.id.rlHelpSuggestion);
		rlSuggestion.setOnClickListener(clickListner);
		rlSuggestion.setVisibility(View.GONE);

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.my_vehicles));

		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListner);

		txtDeviceStatus = (TextView) findViewById(R.id.txtDeviceStatus);
		// Starts with the connected look, then falls back to the not-connected look below when the
		// shared service is missing or in any state other than STATE_CONNECTED.
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus.setTextColor(getResources()
				.getColor(R.color.green_app));
		txtDeviceStatus.setOnClickListener(clickListner);

		imgDeviceStatus = (ImageView) findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);

		imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListner);

		// State 3: connected
		if (JalreTraApplication.getAppContext().getBtConnectService() == null
				|| (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication
						.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)) {
			// Covers both a missing service and a service that exists but is not in
			// STATE_CONNECTED.
			txtDeviceStatus.setText(getString(R.string.title_not_connected));
			txtDeviceStatus.setTextColor(getResources().getColor(
					R.color.red_app));
			imgDeviceStatus
					.setBackgroundResource(R.drawable.ic_connection_failed);
			imgConnectionStatus
					.setImageResource(R.drawable.ic_disconnected_round);
		}

		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(clickListner);

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(clickListner);

		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(clickListner);

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(clickListner);

		btnRemove = (Button) findViewById(R.id.btnRemove);
		btnRemove.setOnClickListener(clickListner);

		layoutVehicleList = (LinearLayout) findViewById(R.id.layoutVehicleList);
		// layoutVehicleList must already be assigned, because loadVehicles ends in showVehicles,
		// which clears and refills it.
		loadVehicles();

		// connectDevice fetches the default adapter again, so this value is replaced on each
		// onStart.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the rows from the in-memory list without rereading the database, expanding
		// whichever vehicle Preferences now names as current.
		showVehicles(Preferences.getVIN_Curr());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A missing service forces the not-connected look and a connected service forces the
		// connected look; any other state leaves the indicators unchanged. connectDevice then runs
		// every time the screen becomes visible.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			txtDeviceStatus.setText(getString(R.string.title_not_connected));
			txtDeviceStatus.setTextColor(getResources().getColor(
					R.color.red_app));
			imgDeviceStatus
					.setBackgroundResource(R.drawable.ic_connection_failed);
			imgConnectionStatus
					.setImageResource(R.drawable.ic_disconnected_round);
		} else if (JalreTraApplication.getAppContext().getBtConnectService()
				.getState() == BluetoothConnectService.STATE_CONNECTED) {
			txtDeviceStatus.setText(getString(R.string.device_connected));
			txtDeviceStatus.setTextColor(getResources().getColor(
					R.color.green_app));
			imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
			imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		}
		connectDevice();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared service, reports the disconnect with the stored session id and
		// unregisters the receiver. The empty catch absorbs any failure of unregisterReceiver, for
		// example when the receiver was already removed.
		if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
			JalreTraApplication.getAppContext().getBtConnectService().stop();
		}

		Utils.onDeviceDisconnect(MyVehiclesActivity.this,
				Preferences.getSessionId());
		try {
			unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes that are not listed, and results for codes whose condition fails, are
		// ignored.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				final String address = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);
				// An address picked by the user is tried directly. Clearing the flag means a
				// failure here moves straight on to the stored vehicle at countMac, because the
				// STATE_NOT_CONNECTED branch sets the flag before calling startBTService(null)
				// again.
				isPrefMacAddUsed = false;
				// startBTService sleeps for a second and sets up Bluetooth, so it runs off the
				// main thread. Looper.prepare gives this thread a message queue so that a Handler
				// created on it does not throw.
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						startBTService(address);
					}
				});
				th.start();
				// Dismisses any earlier dialog first, so pDialog only ever refers to the dialog
				// currently shown.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = ProgressDialog.show(MyVehiclesActivity.this,
						"Please wait", "Connecting...");
			}
			break;

		// connectDevice skipped its worker thread while Bluetooth was off, so the receiver is
		// registered and the connection started here instead.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				setBroadcastReceiver();
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						startBTService(null);
					}
				});
				th.start();
				pDialog = ProgressDialog.show(MyVehiclesActivity.this,
						"Please wait", "Connecting...");
			} else {
				// User did not enable Bluetooth or an error occurred
				AndroidLog.appendLog(TAG, "MyVehiclesActivity BT not enabled");
				// Only a toast is shown. The next attempt comes from onStart or from a tap on the
				// status text or icon.
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_VEHICLE_SCREEN_FOR_BACK:
			// MenuActivity returned a dongle address, so this screen hands over to
			// VehicleIdentificationActivity for that address and closes.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String deviceMacAddress = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);
				Intent intent = new Intent(MyVehiclesActivity.this,
						VehicleIdentificationActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
						deviceMacAddress);
				startActivity(intent);
				finish();
			}
			break;
		case REQUEST_VEHICLE_EDIT:
			// The edit screen was opened in edit mode, so performClick switches edit mode off.
			// loadVehicles then rereads the database so the changes appear. The result code is not
			// checked.
			btnEdit.performClick();
			loadVehicles();
			break;
		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK && data != null) {
				vinNumber = data.getStringExtra("SCAN_RESULT");

				// A scanned string longer than 17 characters that starts with 'I' loses its first
				// character; for example, an 18-character "I" plus 17 characters becomes 17
				// characters.
				if ((vinNumber.length() > 17)
						&& ((vinNumber.charAt(0)) == (Character.valueOf('I')))) {
					vinNumber = vinNumber.substring(1);
				}
				AndroidLog.appendLog("MyVehiclesActivityScan VIN: ", ""
						+ vinNumber);
				// Follows the same matching as getVINFromDevice. For a known vehicle it stores the
				// address of device, so it relies on startBTService having picked a device
				// beforehand.
				if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
					DBHelper dbHelper = new DBHelper(MyVehiclesActivity.this);
					VehicleIdentificationBean bean = dbHelper
							.getVehicleIdentificationForVIN(vinNumber);
					// Message 0 reports an unknown VIN and message 1 a known one; both are handled
					// by handlerVIN on the main thread.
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
		}
	}

	private void setBroadcastReceiver() {
		// Registers a single receiver instance four times, each registration adding one action to
		// it. It returns without doing anything while a receiver is already registered.
		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// ACL connect broadcasts are ignored; the connected state comes through
					// mHandler instead.
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						// Disconnect was requested
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						// Disconnected, take action
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Returns early, leaving the UI untouched, when isOtherDevice reports true
						// for this intent and the current device.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device)) {
							return;
						}
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() != null) {
							JalreTraApplication.getAppContext()
									.getBtConnectService().stop();
						}

						txtDeviceStatus
								.setText(getString(R.string.title_not_connected));
						txtDeviceStatus.setTextColor(getResources().getColor(
								R.color.red_app));
						imgDeviceStatus
								.setBackgroundResource(R.drawable.ic_connection_failed);
						imgConnectionStatus
								.setImageResource(R.drawable.ic_disconnected_round);
						// Clearing the current VIN to an empty string means the rebuilt list
						// matches no stored VIN, so no row is shown as the connected one.
						Preferences.setVIN_Curr("");
						Utils.onDeviceDisconnect(MyVehiclesActivity.this,
								Preferences.getSessionId());
						// The dialog's button rebuilds the rows using the cleared current VIN.
						Utils.showDeviceDisconnectedDialog(
								MyVehiclesActivity.this,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
										showVehicles(Preferences
												.getVIN_Curr());
									}
								});
					} else if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// When the extra is missing, the default Integer.MIN_VALUE matches no case
						// and nothing happens.
						int mState = intent.getIntExtra(
								BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
						switch (mState) {
						case BluetoothAdapter.STATE_ON:
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						// Bluetooth switched off gets the same teardown as an ACL disconnect.
						case BluetoothAdapter.STATE_OFF:
							AndroidLog.e(TAG, "BT STATE_OFF");
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							if (JalreTraApplication.getAppContext()
									.getBtConnectService() != null) {
								JalreTraApplication.getAppContext()
										.getBtConnectService().stop();
							}
							txtDeviceStatus
									.setText(getString(R.string.title_not_connected));
							txtDeviceStatus.setTextColor(getResources()
									.getColor(R.color.red_app));
							imgDeviceStatus
									.setBackgroundResource(R.drawable.ic_connection_failed);
							imgConnectionStatus
									.setImageResource(R.drawable.ic_disconnected_round);
							// Null rather than an empty string, so showVehicles skips the expand
							// branch entirely.
							Preferences.setVIN_Curr(null);
							Utils.onDeviceDisconnect(MyVehiclesActivity.this,
									Preferences.getSessionId());
							Utils.showDeviceDisconnectedDialog(
									MyVehiclesActivity.this,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Utils.dialog.dismiss();
											showVehicles(Preferences
													.getVIN_Curr());
										}
									});

							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							break;
						}
					}
				}
			};
			IntentFilter iFilter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			registerReceiver(BROADCAST_RECEIVER, iFilter);
			iFilter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			registerReceiver(BROADCAST_RECEIVER, iFilter);
			iFilter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			registerReceiver(BROADCAST_RECEIVER, iFilter);
			iFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(BROADCAST_RECEIVER, iFilter);
		}
	}

	/**
	 * Created on the main thread during field initialisation, so worker threads post to it to run
	 * UI work there. What values: 0 for an unknown VIN, 1 for a known VIN, 2 for an empty VIN, 3
	 * for no reply. Any other value, such as -1 from connectDevice, only dismisses the progress
	 * dialog.
	 */
	private Handler handlerVIN = new Handler() {
		public void handleMessage(Message msg) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				Utils.displayAlertDialog(MyVehiclesActivity.this,
						getString(R.string.app_name), "New VIN detected",
						getString(R.string.btn_ok), "",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Stops the shared service, then hands the dongle address to
								// VehicleIdentificationActivity and closes this screen.
								Utils.dialog.dismiss();
								if (JalreTraApplication.getAppContext()
										.getBtConnectService() != null) {
									JalreTraApplication.getAppContext()
											.getBtConnectService().stop();
								}
								Intent intent = new Intent(
										MyVehiclesActivity.this,
										VehicleIdentificationActivity.class);
								intent.putExtra(
										Constants.EXTRA_DEVICE_ADDRESS,
										device.getAddress());
								startActivity(intent);
								finish();
							}
						}, null);
				break;
			case 1:
				// Rebuilds the rows with the new current VIN expanded, then confirms. The OK
				// button reports the connection through Utils.onDeviceConnected.
				showVehicles(vinNumber);
				Utils.displayAlertDialog(MyVehiclesActivity.this,
						getString(R.string.app_name),
						getString(R.string.dongle_connected_msg),
						getString(R.string.btn_ok), null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								Utils.onDeviceConnected(MyVehiclesActivity.this,
										null);
							}
						}, null);
				break;
			case 2:
				// The dongle answered with an empty VIN, so the user either picks one of the
				// stored vehicles or starts identifying a new one.
				showSelectVINDialog();
				break;
			case 3:
				// The "Retry" button only dismisses the alert; no reconnect is started here.
				Utils.displayAlertDialog(MyVehiclesActivity.this,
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
	// The Handler that gets information back from the BluetoothConnectService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MESSAGE_STATE_CHANGE is handled, and arg1 carries the service state.
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE: // state change
				AndroidLog.appendLog(TAG, "MyVehiclesActivity MESSAGE_STATE_CHANGE: "
						+ msg.arg1);
				switch (msg.arg1) {
				case BluetoothConnectService.STATE_CONNECTED: // connected
					// On connect the indicators turn green, the progress text changes, and the VIN
					// read starts.
					txtDeviceStatus.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.green_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connected_round);
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Retrieving VIN from car...");
					}
					// getVINFromDevice talks to the dongle through the application object, uses
					// the database and reports through handlerVIN, so it gets its own thread
					// instead of running in this main-thread handler.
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
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.yellow_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connecting);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connecting_round);
					break;
				// LISTEN and NONE are only logged; the indicators keep their previous look.
				case BluetoothConnectService.STATE_LISTEN:
				case BluetoothConnectService.STATE_NONE:
					AndroidLog.e(TAG, "Not Connected....State None...");
					break;
				case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					// Fallback chain after a failed connect. The first failure skips to the stored
					// list at countMac. Each further failure advances countMac while another entry
					// remains, and then the user is asked to pick a device. For example, with a
					// saved address and 2 stored vehicles, the tries are: saved address, then
					// entry 0, then entry 1, then the dialog.
					if (!isPrefMacAddUsed) {
						// Connect with next mac address
						isPrefMacAddUsed = true;
						startBTService(null);
					} else {
						// size - 1 > countMac is true while there is another entry. With 2
						// vehicles, countMac 0 moves to 1, and the next failure finds 1 > 1 false.
						// With an empty list, -1 > 0 is false, so the dialog appears at once.
						if (arryVehicleIdentification.size() - 1 > countMac) {
							// Connect with next mac address
							countMac++;
							startBTService(null);
						} else {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							Utils.displayAlertDialog(
									MyVehiclesActivity.this,
									getString(R.string.app_name),
									getString(R.string.new_obd_dongle_found),
									getString(R.string.btn_ok),
									"",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Utils.dialog.dismiss();
											// The device the user picks returns through
											// onActivityResult as REQUEST_CONNECT_DEVICE.
											Intent serverIntent = new Intent(
													MyVehiclesActivity.this,
													DeviceListActivity.class);
											startActivityForResult(
													serverIntent,
													REQUEST_CONNECT_DEVICE);
										}
									}, null);

						}
					}
					break;
				}
				break;
			}
		}
	};
	/**
	 * Acts only when a box becomes checked, so the programmatic unchecks below re-enter this
	 * listener harmlessly. The box's tag is expected to be the row's bean, which the mode toggles
	 * and row taps set before checking.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				final VehicleIdentificationBean bean = (VehicleIdentificationBean) buttonView
						.getTag();
				View childView;
				VehicleIdentificationBean childBean;
				CheckBox chkBox;

				// Unchecks every box whose row has a different VIN (compared case-insensitively),
				// so only one vehicle is selected. The expanded row's second box is also unchecked
				// when the selection is another vehicle.
				for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
					childView = layoutVehicleList.getChildAt(i);
					childBean = (VehicleIdentificationBean) childView.getTag();
					chkBox = (CheckBox) childView.findViewById(R.id.chkEdit1);
					if (!bean.getVinNumber().equalsIgnoreCase(
							childBean.getVinNumber())) {
						chkBox.setChecked(false);
						if (chkExpandedVisible != null) {
							if (!expandedVehicleBean.getVinNumber()
									.equalsIgnoreCase(bean.getVinNumber())) {
								chkExpandedVisible.setChecked(false);
							}
						}
					}
				}
				// Unregisters the receiver before leaving for the edit screen. On return, onStart
				// calls connectDevice, whose worker registers a fresh receiver.
				if (isEditMode) {
					try {
						unregisterReceiver(BROADCAST_RECEIVER);
						BROADCAST_RECEIVER = null;
					} catch (Exception e) {
					}
					Intent intent = new Intent(MyVehiclesActivity.this,
							VehicleIdentificationActivity.class);
					intent.putExtra(Constants.EXTRA_VEHICLE_DETAILS, bean);
					startActivityForResult(intent, REQUEST_VEHICLE_EDIT);
				} else if (isRemoveMode) {
					// The vehicle matching the current VIN in Preferences cannot be removed.
					if ((Preferences.getVIN_Curr() != null)
							&& (Preferences.getVIN_Curr().equalsIgnoreCase(bean
									.getVinNumber()))) {
						Utils.displayAlertDialog(MyVehiclesActivity.this,
								getString(R.string.app_name),
								"Vehicle is connected, you can't remove it",
								getString(R.string.btn_ok), "",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
									}
								}, null);
					} else {
						Utils.displayAlertDialog(MyVehiclesActivity.this,
								getString(R.string.app_name),
								"Do you want to remove " + bean.getVehicleName()
										+ " ?", "Yes", "No",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
										int rowsDeleted;
										DBHelper dbHelper = new DBHelper(
												MyVehiclesActivity.this);
										rowsDeleted = dbHelper
												.deleteVehicleIdentificationDetails(bean
														.get_id());
										dbHelper.close();
										// The row and the list entry are removed only when the
										// database reports a deleted row. Both use the same index
										// i, which holds because showVehicles adds the rows in
										// list order.
										if (rowsDeleted > 0) {
											View childView;
											VehicleIdentificationBean childBean;
											for (int i = 0; i < layoutVehicleList
													.getChildCount(); i++) {
												childView = layoutVehicleList
														.getChildAt(i);
												childBean = (VehicleIdentificationBean) childView
														.getTag();
												if (bean.getVinNumber()
														.equalsIgnoreCase(
																childBean
																		.getVinNumber())) {
													layoutVehicleList
															.removeView(childView);
													arryVehicleIdentification
															.remove(i);
													break;
												}
											}
										}
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
									}
								});
					}
				}
			}
		}
	};

	/**
	 * One listener serves the buttons, the help icon, the status text and icon, the banner and
	 * every collapsed row. The tag test catches collapsed rows, and views without a tag fall
	 * through to the later identity checks.
	 */
	private View.OnClickListener clickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnContinue) {
				// Continue works only while the shared service is connected. The receiver is
				// unregistered first, and the result of MenuActivity arrives as
				// REQUEST_VEHICLE_SCREEN_FOR_BACK.
				if (JalreTraApplication.getAppContext().getBtConnectService() != null
						&& JalreTraApplication.getAppContext()
								.getBtConnectService().getState() == BluetoothConnectService.STATE_CONNECTED) {

					try {
						unregisterReceiver(BROADCAST_RECEIVER);
						BROADCAST_RECEIVER = null;
					} catch (Exception e) {
					}
					Intent intent = new Intent(MyVehiclesActivity.this,
							MenuActivity.class);
					startActivityForResult(intent,
							REQUEST_VEHICLE_SCREEN_FOR_BACK);
				} else {
					Toast.makeText(MyVehiclesActivity.this,
							"Device not connected!", Toast.LENGTH_LONG).show();
				}

			} else if (v == btnEdit) {
				// Leaves remove mode first, so the two modes never overlap.
				if (isRemoveMode) {
					btnRemove.performClick();
				}
				// Turning edit mode off hides each row's box and the expanded row's second box,
				// then restores the button label.
				if (isEditMode) {
					isEditMode = false;
					View childView;
					VehicleIdentificationBean childBean;
					CheckBox chkBox;

					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);
						childBean = (VehicleIdentificationBean) childView
								.getTag();
						chkBox = (CheckBox) childView
								.findViewById(R.id.chkEdit1);
						chkBox.setVisibility(View.INVISIBLE);

						if (expandedVehicleBean != null) {
							if (expandedVehicleBean.getVinNumber()
									.equalsIgnoreCase(childBean.getVinNumber())) {
								chkExpandedVisible = (CheckBox) childView
										.findViewById(R.id.chkEdit);
								chkExpandedVisible.setVisibility(View.INVISIBLE);
							}
						}
					}
					btnEdit.setText(getString(R.string.edit_btn));
				} else {
					// Turning edit mode on tags each box with its row's bean and shows it
					// unchecked. Unchecking may reach an earlier checkListener, which ignores
					// false.
					View childView;
					VehicleIdentificationBean childBean;
					CheckBox chkBox;

					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);

						childBean = (VehicleIdentificationBean) childView
								.getTag();
						chkBox = (CheckBox) childView
								.findViewById(R.id.chkEdit1);
						chkBox.setTag(childBean);
						chkBox.setVisibility(View.VISIBLE);
						chkBox.setChecked(false);
						chkBox.setOnCheckedChangeListener(checkListener);

						if (expandedVehicleBean != null) {
							if (expandedVehicleBean.getVinNumber()
									.equalsIgnoreCase(childBean.getVinNumber())) {
								chkExpandedVisible = (CheckBox) childView
										.findViewById(R.id.chkEdit);
								chkExpandedVisible.setTag(childBean);
								chkExpandedVisible.setVisibility(View.VISIBLE);
								chkExpandedVisible.setChecked(false);
								chkExpandedVisible
										.setOnCheckedChangeListener(checkListener);
							}
						}
					}
					isEditMode = true;
					btnEdit.setText(getString(R.string.save_btn));
				}
			} else if (v == btnRemove) {
				// Mirrors the edit toggle: it leaves edit mode first, then switches remove mode.
				if (isEditMode) {
					btnEdit.performClick();
				}
				if (isRemoveMode) {

					isRemoveMode = false;
					View childView;
					VehicleIdentificationBean childBean;
					CheckBox chkBox;

					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);
						childBean = (VehicleIdentificationBean) childView
								.getTag();
						chkBox = (CheckBox) childView
								.findViewById(R.id.chkEdit1);
						chkBox.setVisibility(View.INVISIBLE);

						if (expandedVehicleBean != null) {
							if (expandedVehicleBean.getVinNumber()
									.equalsIgnoreCase(childBean.getVinNumber())) {
								chkExpandedVisible = (CheckBox) childView
										.findViewById(R.id.chkEdit);
								chkExpandedVisible.setVisibility(View.INVISIBLE);
							}
						}
					}
					btnRemove.setText(getString(R.string.remove));
				} else {
					View childView;
					VehicleIdentificationBean childBean;
					CheckBox chkBox;

					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);
						childBean = (VehicleIdentificationBean) childView
								.getTag();
						chkBox = (CheckBox) childView
								.findViewById(R.id.chkEdit1);
						chkBox.setTag(childBean);
						chkBox.setVisibility(View.VISIBLE);
						chkBox.setChecked(false);
						chkBox.setOnCheckedChangeListener(checkListener);

						if (expandedVehicleBean != null) {
							if (expandedVehicleBean.getVinNumber()
									.equalsIgnoreCase(childBean.getVinNumber())) {
								chkExpandedVisible = (CheckBox) childView
										.findViewById(R.id.chkEdit);
								chkExpandedVisible.setTag(childBean);
								chkExpandedVisible.setVisibility(View.VISIBLE);
								chkExpandedVisible.setChecked(false);
								chkExpandedVisible
										.setOnCheckedChangeListener(checkListener);
							}
						}
					}
					isRemoveMode = true;
					btnRemove.setText(getString(R.string.save_btn));
				}
			} else if (v == imgHelp) {
				getMyVehicleHelp();
			} else if (v.getTag() != null) {
				// The parent of a collapsed row layout is cast to FrameLayout, so the row layout
				// must keep that structure. In edit or remove mode, a tap checks the row's box,
				// which drives checkListener.
				FrameLayout parentView = (FrameLayout) v.getParent();
				if (isEditMode || isRemoveMode) {
					VehicleIdentificationBean bean = (VehicleIdentificationBean) v
							.getTag();
					CheckBox chkBox = (CheckBox) parentView
							.findViewById(R.id.chkEdit1);
					chkBox.setTag(bean);
					chkBox.setChecked(true);
				} else {
					expandedVehicleBean = (VehicleIdentificationBean) v
							.getTag();
					LinearLayout layoutExpanded = (LinearLayout) parentView
							.findViewById(R.id.layoutExpanded1);
					layoutExpanded.setVisibility(View.VISIBLE);
					TextView txtVehicleName = (TextView) parentView
							.findViewById(R.id.txtVehicleName);
					txtVehicleName.setText(expandedVehicleBean
							.getVehicleName());
					TextView txtMakeYearModel = (TextView) parentView
							.findViewById(R.id.txtMakeYearModel);
					String strYearMakeModel = "";
			
					// Builds the summary from year, make and model, skipping a zero year and null
					// or empty parts. For example, year 2012, make A and model B give "2012 A B".
					// With no year, the text starts with a space.
					if (expandedVehicleBean.getYear() != 0) {
						strYearMakeModel += Integer
								.toString(expandedVehicleBean.getYear());
					}
					if ((expandedVehicleBean.getMake() != null)
							&& !expandedVehicleBean.getMake().equalsIgnoreCase(
									"")) {
						strYearMakeModel += " "
								+ expandedVehicleBean.getMake();
					}
					if ((expandedVehicleBean.getModel() != null)
							&& !expandedVehicleBean.getModel().equalsIgnoreCase(
									"")) {
						strYearMakeModel += " "
								+ expandedVehicleBean.getModel();
					}
					txtMakeYearModel.setText(strYearMakeModel);
					// Hides the collapsed layout that was tapped. The loop below collapses every
					// row whose VIN differs from the newly expanded one.
					v.setVisibility(View.GONE);

					View childView;
					VehicleIdentificationBean childBean;
					LinearLayout layoutExpanded1;
					RelativeLayout layoutCollapsed1;
					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);

						childBean = (VehicleIdentificationBean) childView
								.getTag();

						if (!expandedVehicleBean.getVinNumber()
								.equalsIgnoreCase(childBean.getVinNumber())) {
							layoutExpanded1 = (LinearLayout) childView
									.findViewById(R.id.layoutExpanded1);
							layoutExpanded1.setVisibility(View.GONE);

							layoutCollapsed1 = (RelativeLayout) childView
									.findViewById(R.id.layoutCollapsed1);
							layoutCollapsed1.setVisibility(View.VISIBLE);
						}
					}
				}
			} else if (v == txtDeviceStatus || v == imgConnectionStatus) {
				// Reconnects only when the label currently shows the not-connected string. The
				// shared service is stopped first, then connectDevice restarts the whole flow.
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
			}
			else if (v == rlSuggestion) {
				rlSuggestion.setVisibility(View.GONE);
				// Records that the banner was dismissed.
				Preferences.setMyVehicleSuggessionShownStatus(true);
			}
		}
	};

	/**
	 * Rename dialog for a vehicle. The keyboard's done action and the Save button both write the
	 * new name to the database and update the collapsed and expanded name labels of the row with
	 * the same VIN. An empty label leaves everything unchanged and the dialog open.
	 */
	private void showEditVehicleDialog(final VehicleIdentificationBean bean) {
		final Dialog dialog = new Dialog(MyVehiclesActivity.this,
				R.style.Theme_Dialog);
		dialog.setContentView(R.layout.edit_vehicle_dialog_layout);
		final EditText edtVehiceLabel = (EditText) dialog
				.findViewById(R.id.edtVehicleLable);
		edtVehiceLabel.setText(bean.getVehicleName());

		edtVehiceLabel
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String strVehicleLabel = edtVehiceLabel.getText()
									.toString();
							if (!strVehicleLabel.equalsIgnoreCase("")) {
								bean.setVehicleName(strVehicleLabel);

								DBHelper dbHelper = new DBHelper(
										MyVehiclesActivity.this);
								dbHelper.updateVehicleIdentificationDetails(
										bean.get_id(), bean);
								dbHelper.close();
								View childView;
								TextView txtCarName1;
								VehicleIdentificationBean childBean;
								for (int i = 0; i < layoutVehicleList
										.getChildCount(); i++) {
									childView = layoutVehicleList
											.getChildAt(i);
									childBean = (VehicleIdentificationBean) childView
											.getTag();
									if (bean.getVinNumber().equalsIgnoreCase(
											childBean.getVinNumber())) {
										txtCarName1 = (TextView) childView
												.findViewById(R.id.txtCarName1);
										txtCarName1.setText(bean
												.getVehicleName());
										TextView txtVehicleName = (TextView) childView
												.findViewById(R.id.txtVehicleName);
										txtVehicleName.setText(bean
												.getVehicleName());
										break;
									}
								}
								dialog.dismiss();
							}
							// Returning false lets the editor also run its default handling of the
							// action.
							return false;
						}
						return false;
					}
				});

		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strVehicleLabel = edtVehiceLabel.getText().toString();
				if (!strVehicleLabel.equalsIgnoreCase("")) {
					bean.setVehicleName(strVehicleLabel);

					DBHelper dbHelper = new DBHelper(MyVehiclesActivity.this);
					dbHelper.updateVehicleIdentificationDetails(bean.get_id(),
							bean);
					dbHelper.close();

					View childView;
					TextView txtCarName1;
					VehicleIdentificationBean childBean;
					for (int i = 0; i < layoutVehicleList.getChildCount(); i++) {
						childView = layoutVehicleList.getChildAt(i);
						childBean = (VehicleIdentificationBean) childView
								.getTag();
						if (bean.getVinNumber().equalsIgnoreCase(
								childBean.getVinNumber())) {
							txtCarName1 = (TextView) childView
									.findViewById(R.id.txtCarName1);
							txtCarName1.setText(bean.getVehicleName());
							TextView txtVehicleName = (TextView) childView
									.findViewById(R.id.txtVehicleName);
							txtVehicleName.setText(bean.getVehicleName());
							break;
						}
					}
					dialog.dismiss();
				}

			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Refills the existing list object instead of replacing it, so code holding the reference sees
	 * the new contents. A null or empty result from the database leaves the list empty, and
	 * showVehicles then renders no rows.
	 */
	private void loadVehicles() {
		DBHelper dbHelper = new DBHelper(MyVehiclesActivity.this);
		ArrayList<VehicleIdentificationBean> arryVehicleIdentificationTemp = dbHelper
				.selectAll_VehicleIdentificationDetails();
		dbHelper.close();
		if (arryVehicleIdentification == null) {
			arryVehicleIdentification = new ArrayList<VehicleIdentificationBean>();
		} else {
			arryVehicleIdentification.clear();
		}

		if (arryVehicleIdentificationTemp != null
				&& arryVehicleIdentificationTemp.size() > 0) {
			for (int i = 0; i < arryVehicleIdentificationTemp.size(); i++) {
				arryVehicleIdentification
						.add(arryVehicleIdentificationTemp
								.get(i));
			}
		}

		showVehicles(Preferences.getVIN_Curr());
	}

	/**
	 * Loads the status row for the connected VIN once, which may be null, then inflates one row
	 * per vehicle. Each row and its two layouts are tagged with the vehicle's bean. The row whose
	 * VIN matches connectedVIN is shown expanded with scan date, trouble codes and lamp status.
	 */
	private void showVehicles(String connectedVIN) {

		DBHelper db = new DBHelper(this);
		VehicleStatusBean statusBean = db.getVehicleStatusForVIN(connectedVIN);
		db.close();

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutVehicleList.removeAllViews();
		for (int i = 0; i < arryVehicleIdentification.size(); i++) {
			View v = vi.inflate(R.layout.row_my_vehicle, null);
			v.setTag(arryVehicleIdentification.get(i));
			LinearLayout layoutExpanded1 = (LinearLayout) v
					.findViewById(R.id.layoutExpanded1);
			layoutExpanded1.setTag(arryVehicleIdentification.get(i));
			// Taps on an expanded layout matter only in edit mode, where they check the expanded
			// box chkEdit rather than the row's box chkEdit1.
			layoutExpanded1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isEditMode)
					{
						FrameLayout parentView = (FrameLayout) v.getParent();
						VehicleIdentificationBean bean = (VehicleIdentificationBean) v
								.getTag();
						CheckBox chkBox = (CheckBox) parentView
								.findViewById(R.id.chkEdit);
						chkBox.setTag(bean);
						chkBox.setChecked(true);
					}
				}
			});
			RelativeLayout layoutCollapsed1 = (RelativeLayout) v
					.findViewById(R.id.layoutCollapsed1);
			layoutCollapsed1.setTag(arryVehicleIdentification.get(i));
			layoutCollapsed1.setOnClickListener(clickListner);

			// The VIN comparison ignores case. If several rows matched, each would be expanded and
			// expandedVehicleBean would hold the last one.
			if (connectedVIN != null) {
				if (connectedVIN.equalsIgnoreCase(arryVehicleIdentification
						.get(i).getVinNumber())) {
					expandedVehicleBean = arryVehicleIdentification.get(i);
					// Expanded visible
					layoutExpanded1.setVisibility(View.VISIBLE);
					// Collapsed invisible
					layoutCollapsed1.setVisibility(View.GONE);

					TextView txtVehicleName = (TextView) v
							.findViewById(R.id.txtVehicleName);
					txtVehicleName.setText(arryVehicleIdentification.get(i)
							.getVehicleName());
					TextView txtMakeYearModel = (TextView) v
							.findViewById(R.id.txtMakeYearModel);
					String strYearMakeModel = "";
					// Year values -1 and 0 both mean unknown. A known year is also saved to
					// Preferences as the connected car's year.
					if ((expandedVehicleBean.getYear() != -1)
							&& (expandedVehicleBean.getYear() != 0)) {
						strYearMakeModel += Integer
								.toString(expandedVehicleBean.getYear());
						Preferences.setConnectedCarYear(expandedVehicleBean
								.getYear());
					}
					if ((expandedVehicleBean.getMake() != null)
							&& !expandedVehicleBean.getMake().equalsIgnoreCase(
									"")) {
						strYearMakeModel += " "
								+ expandedVehicleBean.getMake();
					}
					if ((expandedVehicleBean.getModel() != null)
							&& !expandedVehicleBean.getModel().equalsIgnoreCase(
									"")) {
						strYearMakeModel += " "
								+ expandedVehicleBean.getModel();
					}
					// An engine size of -1 means none; otherwise Float.toString appends it. For
					// example, 2012, A, B and 1.6 give "2012 A B 1.6".
					if (expandedVehicleBean.getEngineSize() != -1) {
						strYearMakeModel += " "
								+ Float.toString(expandedVehicleBean
										.getEngineSize());
					}
					txtMakeYearModel.setText(strYearMakeModel);
					TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
					// The last scan time in milliseconds is formatted as, for example, "March 05,
					// 2014" in the default locale. A value of 0 leaves the layout's own text.
					if (statusBean != null
							&& statusBean.getLastScanDate() != 0) {
						long dateMilli = statusBean.getLastScanDate();
						Date date = new Date(dateMilli);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MMMM dd, yyyy");
						String strDate = sdf.format(date);
						txtDate.setText(strDate);
					}

					TextView txtTroubleCodes = (TextView) v
							.findViewById(R.id.txtTroubleCodes);
					if (statusBean != null
							&& statusBean.getPreTroubleCodes() != null) {
						// Trouble codes are stored separated by '#'. The escaped pattern matches a
						// literal '#', so "P0101#P0300" becomes "P0101, P0300".
						String troubleCodes = statusBean.getPreTroubleCodes()
								.replaceAll("\\#", ", ");
						txtTroubleCodes.setText(troubleCodes);
					}

					TextView txtVehicleStatus = (TextView) v
							.findViewById(R.id.txtVehicleStatus);
					if (statusBean != null) {
						// A MIL status of 1 means the check engine lamp is lit; any other value
						// shows it as not lit.
						if (statusBean.getMilStatus() == 1) {
							txtVehicleStatus.setText("CEL Illuminated");
						} else {
							txtVehicleStatus.setText("CEL not Illuminated");
						}
					}
					
					ImageView imgCarFront = (ImageView) v.findViewById(R.id.imgCarFront);
					imgCarFront.setBackgroundResource(R.drawable.img_car_front_connected);
					
					ImageView imgThumb1 = (ImageView) v.findViewById(R.id.imgThumb1);
					imgThumb1.setBackgroundResource(R.drawable.img_car_side_connected);
				}
			}

			TextView txtCarName1 = (TextView) v.findViewById(R.id.txtCarName1);
			txtCarName1.setText(arryVehicleIdentification.get(i)
					.getVehicleName());
			TextView txtCarValue = (TextView) v.findViewById(R.id.txtCarValue1);
			// The collapsed summary always starts with " - ", for example " - 2012 A B 1.6", and
			// stays " - " when nothing is known.
			String strYearMakeModel = " - ";
			if ((arryVehicleIdentification.get(i).getYear() != -1)
					&& (arryVehicleIdentification.get(i).getYear() != 0)) {
				strYearMakeModel += Integer.toString(arryVehicleIdentification
						.get(i).getYear());
			}
			if ((arryVehicleIdentification.get(i).getMake() != null)
					&& !arryVehicleIdentification.get(i).getMake()
							.equalsIgnoreCase("")) {
				strYearMakeModel += " "
						+ arryVehicleIdentification.get(i).getMake();
			}
			if ((arryVehicleIdentification.get(i).getModel() != null)
					&& !arryVehicleIdentification.get(i).getModel()
							.equalsIgnoreCase("")) {
				strYearMakeModel += " "
						+ arryVehicleIdentification.get(i).getModel();
			}
			if (arryVehicleIdentification.get(i).getEngineSize() != -1) {
				strYearMakeModel += " "
						+ Float.toString(arryVehicleIdentification.get(i)
								.getEngineSize());
			}
			txtCarValue.setText(strYearMakeModel);
			// Rows are added in list order, which the remove handler's index-based removal depends
			// on.
			layoutVehicleList.addView(v);

		}
	}

	/**
	 * Picks the target device: an explicit address, otherwise the saved address while
	 * isPrefMacAddUsed is false, otherwise the stored vehicle at countMac. It then makes sure the
	 * shared service exists and reports to mHandler, starts it when in STATE_NONE, and connects.
	 * It is called both from worker threads and from mHandler.
	 */
	private void startBTService(String mcAddr) {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		if (mcAddr != null) {
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		} else {
			String address = Preferences.getOBDMACAddCurr();
			// A null saved address switches straight to the stored-list path.
			if (address == null) {
				isPrefMacAddUsed = true;
			}
			if (!isPrefMacAddUsed) {
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			} else {
				if (arryVehicleIdentification.isEmpty()) {
					// With no stored vehicles there is no address to try, so a NOT_CONNECTED state
					// is posted through mHandler. That ends the fallback chain in the
					// pick-a-device dialog without touching device.
					mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, BluetoothConnectService.STATE_NOT_CONNECTED, -1).sendToTarget();
					return;
				}
				AndroidLog.e(TAG,
						"Mac Address: "
								+ arryVehicleIdentification.get(countMac)
										.getMacAddress());
				device = mBluetoothAdapter
						.getRemoteDevice(arryVehicleIdentification.get(countMac)
								.getMacAddress());
			}
		}
		// The service is created once and kept in the application object. Later calls only rebind
		// its handler, so state messages reach this activity.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			// Initialize the BluetoothConnectService to perform bluetooth
			// connections
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					this, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService()
					.setHandler(mHandler);
		}
		// Only if the state is none (0), do we know that we haven't started
		// already
		if ((JalreTraApplication.getAppContext().getBtConnectService() != null)
				&& (JalreTraApplication.getAppContext().getBtConnectService()
						.getState() == BluetoothConnectService.STATE_NONE)) {
			// Start the Bluetooth services
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}
		// Connects to whichever device was chosen above.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	/**
	 * With no adapter, only a toast is shown. With Bluetooth off, the user is asked to enable it,
	 * and onActivityResult continues the flow. Otherwise a worker registers the receiver and
	 * starts the fallback chain when no service exists. An existing service only gets mHandler
	 * rebound, and -1 is posted to handlerVIN, which just dismisses the progress dialog.
	 */
	private void connectDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						// No Handler is passed to registerReceiver, so onReceive still runs on the
						// main thread even though registration happens on this worker.
						setBroadcastReceiver();
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null) {
							startBTService(null);
						} else {
							JalreTraApplication.getAppContext()
									.getBtConnectService()
									.setHandler(mHandler);
							handlerVIN.sendEmptyMessage(-1);
						}
					}
				});
				th.start();
				// The progress dialog is shown on the main thread after the worker starts.
				// Whichever handler finishes the flow dismisses it.
				pDialog = ProgressDialog.show(this, "Please wait",
						"Connecting...");
			}
		}
	}

	/**
	 * Runs on a worker thread. It resets the Bluetooth link through the application object, then
	 * requests the VIN. A null reply posts 3, and an empty VIN posts 2. A VIN with no stored
	 * vehicle posts 0. A known vehicle gets the current dongle address, Preferences get the
	 * address and VIN, and 1 is posted, so the next startBTService(null) tries this dongle first.
	 */
	private void getVINFromDevice() {
		JalreTraApplication.getAppContext().resetBT();
		VinCommand vinCommand = new VinCommand();
		VinCommand vinCommand1 = (VinCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(vinCommand);
		if (vinCommand1 != null) {
			vinNumber = vinCommand1.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				DBHelper dbHelper = new DBHelper(MyVehiclesActivity.this);
				VehicleIdentificationBean bean = dbHelper
						.getVehicleIdentificationForVIN(vinNumber);
				if (bean == null) {
					handlerVIN.sendEmptyMessage(0);
				} else {
					bean.setMacAddress(device.getAddress());
					dbHelper.updateVehicleIdentificationDetails(bean.get_id(),
							bean);
					Preferences.setOBDMACAddCurr(device.getAddress());
					Preferences.setVIN_Curr(vinNumber);
					handlerVIN.sendEmptyMessage(1);
				}
				dbHelper.close();
			} else {
				vinNumber = "";
				handlerVIN.sendEmptyMessage(2);
			}
		} else {
			vinNumber = "";
			handlerVIN.sendEmptyMessage(3);
		}
	}

	/**
	 * Shows every stored vehicle from the database in a list. New stops the service and sends the
	 * dongle address to VehicleIdentificationActivity. OK takes the adapter's selected VIN, links
	 * the current dongle to that vehicle, updates Preferences and posts 1 to handlerVIN.
	 */
	private void showSelectVINDialog() {
		DBHelper db = new DBHelper(this);
		ArrayList<VehicleIdentificationBean> arryVehicles = db
				.selectAll_VehicleIdentificationDetails();
		db.close();
		final Dialog dialog = new Dialog(MyVehiclesActivity.this,
				R.style.Theme_Dialog);
		dialog.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialog.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
					JalreTraApplication.getAppContext().getBtConnectService()
							.stop();
				}
				Intent intent = new Intent(MyVehiclesActivity.this,
						VehicleIdentificationActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
						device.getAddress());
				startActivity(intent);
				finish();
			}
		});
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// vehicleListAdapter is assigned before the dialog is shown. If no VIN is
				// selected, the event is only logged and the dialog stays open.
				if (vehicleListAdapter != null) {
					vinNumber = vehicleListAdapter.getSelectedVin();
					AndroidLog.appendLog(TAG, "selected VIN: " + vinNumber);
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(
								MyVehiclesActivity.this);
						VehicleIdentificationBean bean = dbHelper
								.getVehicleIdentificationForVIN(vinNumber);
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(
								bean.get_id(), bean);
						Preferences
								.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						dialog.dismiss();
					} else {
						AndroidLog.appendLog(TAG, "vinNumber = " + vinNumber
								+ " with select vin");
					}
				} else {
					AndroidLog.appendLog(TAG,
							"mPaireDevicesAdapter = null with select vin");
				}
			}
		});

		vehicleListAdapter = new SelectVehicleListAdapter(
				MyVehiclesActivity.this, R.layout.select_vehicle_row,
				arryVehicles);
		vehicleListView = (ListView) dialog.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);

		dialog.show();
	}

	/**
	 * Manual VIN entry: a non-empty value goes to VehicleIdentificationActivity as
	 * EXTRA_VEHICLE_VIN and this screen closes. No check is made beyond being non-empty.
	 */
	private void showEnterVINDialog() {
		final Dialog dialog = new Dialog(MyVehiclesActivity.this,
				R.style.Theme_Dialog);
		dialog.setContentView(R.layout.new_vin_dialog_layout);
		final EditText edtVehiceLabel = (EditText) dialog
				.findViewById(R.id.edtVINDialog);

		edtVehiceLabel
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String strVIN = edtVehiceLabel.getText().toString();
							if (!strVIN.equalsIgnoreCase("")) {
								AndroidLog.e(TAG, "Entered VIN: " + strVIN);
								vinNumber = strVIN;
								dialog.dismiss();
								Intent intent = new Intent(
										MyVehiclesActivity.this,
										VehicleIdentificationActivity.class);
								intent.putExtra(Constants.EXTRA_VEHICLE_VIN,
										vinNumber);
								startActivity(intent);
								finish();
							}
							return false;
						}
						return false;
					}
				});

		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strVIN = edtVehiceLabel.getText().toString();
				if (!strVIN.equalsIgnoreCase("")) {
					AndroidLog.e(TAG, "Entered VIN: " + strVIN);
					vinNumber = strVIN;
					dialog.dismiss();
					Intent intent = new Intent(MyVehiclesActivity.this,
							VehicleIdentificationActivity.class);
					intent.putExtra(Constants.EXTRA_VEHICLE_VIN, vinNumber);
					startActivity(intent);
					finish();
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Requests the help article for this screen with a POST. The response comes back to
	 * onTaskComplete under the method key "help_text".
	 */
	private void getMyVehicleHelp() {
		APIRequest apiRequest = new APIRequest("http://www.vendor.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.MyVehicleHelp.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				MyVehiclesActivity.this, apiRequest, "help_text", this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// Only help-text responses that carry data are handled. A null parse result is ignored. An
		// acknowledgement of "true" (any case) shows the article body; any other value shows the
		// returned message in an alert.
		if (method.equalsIgnoreCase("help_text")
				&& serviceResponse.getData() != null) {

			AndroidLog.e("Help", "Response: "
					+ serviceResponse.getData().toString());
			PrivacyPolicyResponseBean bean = JsonHelper
					.parserPrivacyPolicyResponse(serviceResponse.getData()
							.toString());
			if (bean != null) {
				if (bean.getAtticleAck().equalsIgnoreCase("true")) {
					Utils.showHelpDialog(MyVehiclesActivity.this,
							bean.getArticleBody());
				} else {
					Utils.displayAlertDialog(MyVehiclesActivity.this,
							getString(R.string.app_name), bean.getMessage(),
							getString(R.string.btn_ok), null,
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
