/*
 * Identifies a vehicle for an OBD dongle and saves it. The VIN comes from the dongle over
 * Bluetooth, a scanned barcode, typed input or an existing record. It is then decoded through web
 * services, and chained spinners (year, make, model, engine size, powertrain qualifier) are filled
 * from server lists. Every network reply comes back through onTaskComplete, which routes by tag
 * and runs the runnables that rebuild spinner adapters from the shared arryList fields. Saving
 * writes the vehicle to the local database, then fetches and stores trouble-cause data before
 * starting the session flow. Bluetooth state arrives through mHandler and a broadcast receiver,
 * and UI steps run as handlerUI messages.
 */
package com.jalretra.uci.android.activity;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.SpinneArrayAdapter;
import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.MakeListResponseBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.VehicleFilterResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.listener.NetworkConnectionReceiver;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.ApiCrypter;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.DeviceUuidFactory;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.commands.SupportedPID;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;
import com.quarovel.obdwebservice.ServiceResponse.ResponseExceptionType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every ServiceCallHelper request started here names this activity as its listener. All replies
 * therefore arrive in onTaskComplete together with the string tag the request was started under,
 * and that tag alone picks the branch that handles them.
 */
public class VehicleIdentificationActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "VehicleIdentificationActivity";

	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * REQUEST_ENABLE_BT and REQUEST_CODE_QR are the two codes onActivityResult switches on. One
	 * resumes after the system Bluetooth-enable prompt; the other reads the VIN returned by
	 * ZBarScannerActivity.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CODE_QR = 101;

	/**
	 * Registered in onCreate for CONNECTIVITY_ACTION with connectivityHandler attached, and
	 * unregistered in onDestroy.
	 */
	private NetworkConnectionReceiver receiver;
	private LinearLayout layoutNetwork;
	private TextView txtApp, txtDeviceStatus, txtVINMessage, txtOr;
	private ImageView imgBack, imgHelp, imgDeviceStatus, imgConnectionStatus;
	private EditText edtVIN, edtVehicleName;
	private Button btnSave, btnScan;
	private CheckBox chkManualOverride;

	/**
	 * Looked up again in connectDevice. Both onCreate and connectDevice show a toast and go no
	 * further when the device has no Bluetooth adapter, so startBTService is only reached once an
	 * adapter exists.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Remote device resolved in startBTService. The ACL receiver passes it to isOtherDevice so
	 * that disconnect broadcasts about other devices are ignored.
	 */
	private BluetoothDevice device;
	/**
	 * Address from the launching intent. When present, startBTService connects to it and a
	 * successful new-vehicle save stores it as the current OBD address; when null, the stored
	 * current address is used instead.
	 */
	private String deviceMacAddress;

	/**
	 * One progress dialog shared across the whole flow. Most lookups hand it to
	 * callServiceAsyncTask and the reply handlers dismiss it, and each step that starts a new
	 * lookup from the UI assigns a fresh ProgressDialog.show to this field.
	 */
	private ProgressDialog pDialog;

	/**
	 * Current VIN, with the empty string meaning none yet. It is filled from the intent extra, the
	 * dongle, a scan or manual entry, and is read by handlerUI case 0, both decoders and
	 * saveNewVehicleDetails.
	 */
	private String vinNumber = "";

	/**
	 * Lists handed to the spinner adapters when they are built in onCreate; each runnable clears
	 * both the adapter and its list before refilling.
	 */
	private ArrayList<String> listYear, listMake, listModel, listEngineSize,
			listVehicleTrim, listVehicleTransmission, listEngineCode,
			listPowertrain;
	/**
	 * Values parsed from the latest server reply for each field. The returnRes runnables copy them
	 * into the adapters, adding the placeholder and the trailing "Other" entry where that spinner
	 * uses them.
	 */
	private ArrayList<String> arryListYear, arryListMake, arryListModel,
			arryListEngineSize, arryListVehicleTrim,
			arryListVehicleTransmission, arryListEngineCode, arryListPowertrain;

	private SpinneArrayAdapter adapterYear, adapterMake, adapterModel,
			adapterEngineSize, adapterVehicleTrim,
			adapterVehicleTransmission, adapterEngineCode, adapterPowertrain;

	private Spinner sprYear, sprMake, sprModel, sprEngineSize, sprVehicleTrim,
			sprVehicleTransmission, sprEngineCode, sprPowertrain;

	/**
	 * selectedYear, selectedModel and selectedEngineSize hold the last value each listener acted
	 * on. A new onItemSelected only triggers a lookup when the item differs case-insensitively, so
	 * a repeated callback for the same value does not query the server again. selectedMake is
	 * overwritten on every manual make pick and lets returnRes reselect it. filterMake keeps the
	 * make of the latest getMakeFilters call, so its reply can request models for it.
	 */
	private String selectedYear, selectedMake, selectedEngineSize, filterMake;
	private String selectedModel;
	/**
	 * Make and year text of the model list now shown, for example "MakeA 2015". The model-list
	 * reply compares it with the key of the new reply so that an identical repeated reply is
	 * ignored.
	 */
	private String modelListOf;

	/**
	 * Vehicle being identified: the edit-mode extra, a stored record for the VIN, or a decoder
	 * reply. The runnables preselect spinner items that match its fields, and the save methods
	 * fall back to its values for fields left on "Other".
	 */
	private VehicleIdentificationBean beanVehicleIdentification;

	/**
	 * isNewDongle marks a VIN already stored locally and makes the filter reply show the
	 * new-dongle alert. isFilterOptionsFound records that the server had filter records for the
	 * make; while it is set, the bean's own model and engine size are not added to the lists.
	 * isSelectedFilterOptionsFound is set when such records arrive while manual override is on.
	 * isVehicleEditMode is true when an existing vehicle was passed in.
	 */
	private boolean isNewDongle, isFilterOptionsFound,
			isSelectedFilterOptionsFound, isVehicleEditMode, isFirstTime;

	private ArrayList<String> arryListHonda;

	private ArrayList<String> arryListFord;

	/**
	 * Shows or hides the offline banner as messages arrive from the NetworkConnectionReceiver
	 * registered in onCreate: what 0 hides layoutNetwork and what 1 shows it. Any other value is
	 * ignored.
	 */
	private Handler connectivityHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				layoutNetwork.setVisibility(View.GONE);

			} else if (msg.what == 1) {

				layoutNetwork.setVisibility(View.VISIBLE);

			}
		}

	};

	/**
	 * Builds the form, then starts identification along one of three paths. It either asks to
	 * enable Bluetooth (continued in onActivityResult), starts or reuses the Bluetooth service on
	 * a worker thread, or stops with a toast when there is no adapter. The listeners wired here
	 * form the server lookup chain: year or make, then model, then engine size, then powertrain
	 * qualifier.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vehicle_identification_layout);

		isFirstTime = true;

		receiver = new NetworkConnectionReceiver();
		receiver.registerHandler(connectivityHandler, 0);
		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		layoutNetwork = (LinearLayout) findViewById(R.id.layoutNetwork);

		Bundle bundle = getIntent().getExtras();

		// Extras are optional. With none, deviceMacAddress stays null and startBTService falls
		// back to the stored current address, and vinNumber stays empty so the VIN is read from
		// the dongle.
		if (bundle != null) {
			deviceMacAddress = bundle
					.getString(Constants.EXTRA_DEVICE_ADDRESS);

			if (bundle.containsKey(Constants.EXTRA_VEHICLE_VIN)) {
				vinNumber = bundle.getString(Constants.EXTRA_VEHICLE_VIN);
			}

			// Passing EXTRA_VEHICLE_DETAILS switches the screen into edit mode. btnSave then
			// updates that record and the VIN field is never unlocked. When no VIN extra was
			// given, the worker thread fills the form through handlerUI case 4.
			if (bundle.containsKey(Constants.EXTRA_VEHICLE_DETAILS)) {
				beanVehicleIdentification = (VehicleIdentificationBean) bundle
						.getSerializable(Constants.EXTRA_VEHICLE_DETAILS);
				isVehicleEditMode = true;

			}

		}

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.vehicle_identification));
		txtOr = (TextView) findViewById(R.id.txtOr);

		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		txtDeviceStatus = (TextView) findViewById(R.id.txtDeviceStatus);
		txtVINMessage = (TextView) findViewById(R.id.txtVINMessage);
		txtVINMessage.setVisibility(View.GONE);
		// Status starts as connected and is switched to not-connected just below when the
		// application holds no Bluetooth service; mHandler and the broadcast receiver update it
		// later.
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus.setTextColor(getResources().getColor(
				R.color.green_app));

		imgDeviceStatus = (ImageView) findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
		imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			txtDeviceStatus.setText(getString(R.string.title_not_connected));
			txtDeviceStatus.setTextColor(getResources().getColor(
					R.color.red_app));
			imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
		}

		edtVIN = (EditText) findViewById(R.id.edtVIN);
		edtVIN.setBackgroundColor(getResources().getColor(R.color.gray_app));
		edtVIN.setTextColor(getResources().getColor(R.color.white));
		// The VIN hint appears on any text change while the field is enabled, which only happens
		// in manual mode outside edit mode. handlerUI case 0 hides it again right after setting
		// the VIN text in code.
		edtVIN.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (edtVIN.isEnabled()) {
					txtVINMessage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtVehicleName = (EditText) findViewById(R.id.edtVehicleName);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(clickListener);
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(clickListener);
		// The scan button stays hidden until handlerUI case 3 reports that the dongle returned no
		// VIN and the user confirms that dialog.
		btnScan.setVisibility(View.GONE);
		btnScan.setBackgroundColor(getResources().getColor(R.color.gray_app));

		listYear = new ArrayList<String>();
		arryListYear = new ArrayList<String>();
		sprYear = (Spinner) findViewById(R.id.spnyear);
		adapterYear = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listYear);
		sprYear.setAdapter(adapterYear);
		sprYear.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts only when the chosen year differs from the last one handled, because the
				// runnables' setSelection calls can also fire this listener.
				if (selectedYear == null
						|| (selectedYear != null && !selectedYear
								.equalsIgnoreCase(sprYear.getSelectedItem()
										.toString()))) {
					selectedYear = sprYear.getSelectedItem().toString();
					AndroidLog.e(TAG, "Selected Year: " + selectedYear);
					// Skips "Other" and the placeholder text tested here, so only a real year
					// requests the model list for the make currently shown in sprMake.
					if (selectedYear != null
							&& !selectedYear
									.equalsIgnoreCase("Please select vehicle model")
							&& !selectedYear.equalsIgnoreCase("Other")) {
						// sprMake must already hold a selected item, since toString is called on
						// it. The model lookup uses the make selected at this moment; for example,
						// make "MakeA" with year "2015" posts make=MakeA and year=2015.
						String strMake = sprMake.getSelectedItem().toString();
						String strYear = sprYear.getSelectedItem().toString();
						if (pDialog != null && !pDialog.isShowing()) {
							pDialog = ProgressDialog.show(
									VehicleIdentificationActivity.this,
									"Please wait", "Retrieving data...");

						}
						AndroidLog
								.i(TAG, "Calling Model List from Year Selection");
						getModelList(strMake, strYear);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listMake = new ArrayList<String>();
		arryListMake = new ArrayList<String>();
		sprMake = (Spinner) findViewById(R.id.spnMake);
		adapterMake = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listMake);
		sprMake.setAdapter(adapterMake);
		sprMake.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Make changes request filters only in manual mode and only before any filter
				// records have been found. After isFilterOptionsFound turns true, later make picks
				// send nothing.
				if (!isFilterOptionsFound) {
					if (chkManualOverride.isChecked()) {
						selectedMake = sprMake.getSelectedItem().toString();
						AndroidLog.e(TAG, "Selected Make: " + selectedMake);
						if (!selectedMake.equalsIgnoreCase("Other")) {
							if (pDialog != null && !pDialog.isShowing()) {
								pDialog = ProgressDialog.show(
										VehicleIdentificationActivity.this,
										"Please wait", "Retrieving data...");

							}
							// The reply is tagged get_filter_vehicle. It decides between the
							// filter path (years, engine codes, then models) and fetching the full
							// make list.
							getMakeFilters(selectedMake);
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		arryListHonda = new ArrayList<String>();
		arryListFord = new ArrayList<String>();

		listModel = new ArrayList<String>();
		arryListModel = new ArrayList<String>();
		sprModel = (Spinner) findViewById(R.id.spnModel);
		adapterModel = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listModel);
		sprModel.setAdapter(adapterModel);
		// The model spinner starts disabled and grey; returnResModelList enables it once a
		// model-list reply arrives.
		sprModel.setEnabled(false);
		sprModel.setBackgroundResource(R.drawable.bg_spinner_gray);
		sprModel.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Same change guard as the year spinner. Choosing the placeholder or "Other"
				// records the value but sends no engine-size request.
				if (selectedModel == null
						|| (selectedModel != null && !selectedModel
								.equalsIgnoreCase(sprModel.getSelectedItem()
										.toString()))) {
					selectedModel = sprModel.getSelectedItem().toString();
					AndroidLog.e(TAG, "Selected Model: " + selectedModel);
					if (selectedModel != null
							&& !selectedModel
									.equalsIgnoreCase("Please select vehicle model")
							&& !selectedModel.equalsIgnoreCase("Other")) {
						String strModel = sprModel.getSelectedItem()
								.toString();
						String strMake = sprMake.getSelectedItem().toString();
						String strYear = sprYear.getSelectedItem().toString();
						if (pDialog != null && !pDialog.isShowing()) {
							pDialog = ProgressDialog.show(
									VehicleIdentificationActivity.this,
									"Please wait", "Retrieving data...");

						}
						// Make, year and model are all read from the spinners at selection time;
						// the reply is tagged vehicle_engine_size_list.
						getEngineSizeList(strMake, strYear, strModel);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listEngineSize = new ArrayList<String>();
		arryListEngineSize = new ArrayList<String>();
		sprEngineSize = (Spinner) findViewById(R.id.spnEngineSize);
		adapterEngineSize = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listEngineSize);
		sprEngineSize.setAdapter(adapterEngineSize);
		// Engine size stays disabled until returnResEngineList receives a non-empty list.
		sprEngineSize.setEnabled(false);
		sprEngineSize.setBackgroundResource(R.drawable.bg_spinner_gray);
		sprEngineSize.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectedEngineSize == null
						|| (selectedEngineSize != null && !selectedEngineSize
								.equalsIgnoreCase(sprEngineSize
										.getSelectedItem().toString()))) {
					selectedEngineSize = sprEngineSize.getSelectedItem()
							.toString();
					AndroidLog.e(TAG, "Selected EngineSize: "
							+ selectedEngineSize);
					// A real engine size requests powertrain qualifiers for that make, year, model
					// and size. The reply refills sprPowertrain through returnResPowerTrain.
					if (selectedEngineSize != null
							&& !selectedEngineSize
									.equalsIgnoreCase("Please select vehicle engine size")
							&& !selectedEngineSize.equalsIgnoreCase("Other")) {
						String strModel = sprModel.getSelectedItem()
								.toString();
						String strMake = sprMake.getSelectedItem().toString();
						String strYear = sprYear.getSelectedItem().toString();
						if (pDialog != null && !pDialog.isShowing()) {
							pDialog = ProgressDialog.show(
									VehicleIdentificationActivity.this,
									"Please wait", "Retrieving data...");

						}
						getPowertrainQualifiersList(strMake, strYear, strModel,
								selectedEngineSize);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Trim, transmission and engine code spinners have no listeners. They only show values
		// placed by returnRes, returnResEdmund or handlerUI case 4, and the save methods read
		// their selection.
		listVehicleTrim = new ArrayList<String>();
		arryListVehicleTrim = new ArrayList<String>();
		sprVehicleTrim = (Spinner) findViewById(R.id.spnVehicleTrim);
		adapterVehicleTrim = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listVehicleTrim);
		sprVehicleTrim.setAdapter(adapterVehicleTrim);

		listVehicleTransmission = new ArrayList<String>();
		arryListVehicleTransmission = new ArrayList<String>();
		sprVehicleTransmission = (Spinner) findViewById(R.id.spnVehicleTransmission);
		adapterVehicleTransmission = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listVehicleTransmission);
		sprVehicleTransmission.setAdapter(adapterVehicleTransmission);

		listEngineCode = new ArrayList<String>();
		arryListEngineCode = new ArrayList<String>();
		sprEngineCode = (Spinner) findViewById(R.id.spnEngineCode);
		adapterEngineCode = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listEngineCode);
		sprEngineCode.setAdapter(adapterEngineCode);

		// additonal options spinners
		listPowertrain = new ArrayList<String>();
		arryListPowertrain = new ArrayList<String>();
		sprPowertrain = (Spinner) findViewById(R.id.spnPowertrain);
		adapterPowertrain = new SpinneArrayAdapter(this,
				android.R.layout.simple_spinner_item, listPowertrain);
		sprPowertrain.setAdapter(adapterPowertrain);
		// Powertrain stays disabled until a non-empty qualifier list arrives. While it is
		// disabled, the save check does not require a qualifier.
		sprPowertrain.setEnabled(false);
		sprPowertrain.setBackgroundResource(R.drawable.bg_spinner_gray);

		// With no adapter there is no dongle path: only a toast is shown, although the rest of the
		// form and setManualInputEnable below still run.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {

			// A disabled adapter is handled asynchronously. The system prompt returns to
			// onActivityResult with REQUEST_ENABLE_BT, and the service is started there.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				// Runs the Bluetooth setup off the UI thread; any UI work it triggers goes back
				// through handlerUI messages.
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						// Gives this worker thread a Looper, so that code on this path that
						// creates a Handler or Toast does not throw for lack of one.
						Looper.prepare();
						setBroadcastReceiver();
						// A missing service is created and connected in startBTService, and
						// mHandler then reads the VIN once STATE_CONNECTED arrives. An existing
						// service is only redirected to this activity's mHandler.
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null) {
							startBTService();
						} else {
							JalreTraApplication
									.getAppContext()
									.getBtConnectService()
									.setHandler(
											VehicleIdentificationActivity.this.mHandler);

							// With a service already present, there are three cases. No VIN plus
							// an edit-mode bean fills the form from the bean (case 4). No VIN and
							// no bean reads the VIN from the dongle on this thread. A VIN from the
							// intent goes straight to lookup (case 0).
							if (vinNumber == null
									|| vinNumber.equalsIgnoreCase("")) {
								if (beanVehicleIdentification != null) {
									handlerUI.sendEmptyMessage(4);

								} else {
									getVINFromDevice();
								}
							} else {
								handlerUI.sendEmptyMessage(0);

							}
						}

					}
				});
				th.start();

				// Shown on the UI thread after the worker starts; the reply handlers and the
				// handlerUI cases dismiss it.
				pDialog = ProgressDialog
						.show(VehicleIdentificationActivity.this,
								"Please wait", "Retrieving data...");
			}
		}

		// Checking manual override unlocks the VIN field and the year and make spinners and
		// rebuilds them from arryList data. Unchecking locks them and restores the decoded values.
		chkManualOverride = (CheckBox) findViewById(R.id.chkManualOverride);
		chkManualOverride
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setManualInputEnable(isChecked);
					}
				});

		// Starts in automatic mode. This also runs returnResEdmund at once, so a bean passed for
		// edit mode appears immediately.
		setManualInputEnable(false);

	}

	/**
	 * Releases both receivers. BROADCAST_RECEIVER is only registered once setBroadcastReceiver has
	 * run, and unregisterReceiver throws for a receiver that is null or not registered, so that
	 * call is wrapped in try.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		try {
			unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Resumes the two flows that left the screen: the Bluetooth-enable prompt and the barcode
	 * scanner. Other request codes and a cancelled scan change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Same worker-thread pattern as onCreate, but it always calls startBTService,
				// which creates the service if needed and connects.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						startBTService();
					}
				}).start();
				pDialog = ProgressDialog
						.show(VehicleIdentificationActivity.this,
								"Please wait", "Connecting...");
			} else {
				// When the user refuses, only a log line and a toast follow; the screen stays open
				// without a connection.
				AndroidLog.appendLog(TAG,
						TAG + " BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case REQUEST_CODE_QR:

			if (resultCode == Activity.RESULT_OK && data != null) {
				vinNumber = data.getStringExtra("SCAN_RESULT");

				// Some scanners prefix the VIN with an 'I'
				if (vinNumber.length() > 17) {
					// Only results longer than 17 characters reach this check. An 18-character
					// result of "I" plus 17 characters keeps the last 17, while a 17-character VIN
					// that happens to start with "I" is left alone.
					Character ch = vinNumber.charAt(0);
					if (ch == 'I') {
						vinNumber = vinNumber.substring(1);
					}
				}

				AndroidLog.appendLog("VehicleIdentificationActivityScan VIN: ",
						"" + vinNumber);

				pDialog = ProgressDialog
						.show(VehicleIdentificationActivity.this,
								"Please wait", "Retrieving data...");
				// Case 0 shows the VIN, names the vehicle and looks it up locally or through the
				// decoder.
				handlerUI.sendEmptyMessage(0);

			}
			break;
		}
	}

	/**
	 * Rebuilds the year, make, trim, transmission and engine code spinners from the arryList
	 * fields, appending "Other" to each non-empty list. A null or empty list leaves its spinner
	 * empty. Run from setManualInputEnable(true) and from the filter reply when manual override is
	 * on.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {

			adapterYear.clear();
			adapterYear.notifyDataSetChanged();
			listYear.clear();
			if (arryListYear != null && arryListYear.size() > 0) {
				boolean isYearFound = false;
				for (int i = 0; i < arryListYear.size(); i++) {
					adapterYear.add(arryListYear.get(i));
					// Year preselection compares the bean's int year with each entry parsed as an
					// int, so every entry must be numeric text. A match selects it; otherwise the
					// "Other" entry added at the end is selected.
					if (beanVehicleIdentification != null) {
						if (beanVehicleIdentification.getYear() == Integer
								.parseInt(arryListYear.get(i))) {
							sprYear.setSelection(i);
							isYearFound = true;
						}
					}
				}
				adapterYear.add("Other");
				if (!isYearFound) {
					sprYear.setSelection(adapterYear.getCount() - 1);
				}
			}
			adapterYear.notifyDataSetChanged();

			adapterMake.clear();
			adapterMake.notifyDataSetChanged();
			listMake.clear();
			if (arryListMake != null && arryListMake.size() > 0) {
				boolean isMakeFound = false;
				for (int i = 0; i < arryListMake.size(); i++) {
					adapterMake.add(arryListMake.get(i));

					// With filter records, the bean's make is matched. Without them, the make the
					// user picked is reselected only when filter records arrived during manual
					// mode. The comparison trims the list entry and ignores case.
					if (isFilterOptionsFound) {
						if (beanVehicleIdentification != null
								&& beanVehicleIdentification.getMake()
										.equalsIgnoreCase(
												arryListMake.get(i).trim())) {
							sprMake.setSelection(i);
							isMakeFound = true;
						}
					} else {
						if (isSelectedFilterOptionsFound
								&& selectedMake != null
								&& selectedMake.equalsIgnoreCase(arryListMake
										.get(i).trim())) {
							sprMake.setSelection(i);
							isMakeFound = true;
						}
					}
				}
				adapterMake.add("Other");
				// "Other" is forced only when no match was found and isSelectedFilterOptionsFound
				// is false; otherwise the adapter keeps the selection set in the loop.
				if (!isMakeFound && !isSelectedFilterOptionsFound) {
					sprMake.setSelection(adapterMake.getCount() - 1);
				}
			}
			adapterMake.notifyDataSetChanged();

			adapterVehicleTrim.clear();
			adapterVehicleTrim.notifyDataSetChanged();
			listVehicleTrim.clear();
			if (arryListVehicleTrim != null && arryListVehicleTrim.size() > 0) {
				boolean isVehicleTrimFound = false;
				for (int i = 0; i < arryListVehicleTrim.size(); i++) {
					adapterVehicleTrim.add(arryListVehicleTrim.get(i));
					// Trim and transmission are matched against the bean by the same
					// trim-and-ignore-case rule, falling back to "Other". The bean's getter must
					// not return null when a bean is present, since equalsIgnoreCase is called on
					// it.
					if (beanVehicleIdentification != null
							&& beanVehicleIdentification.getVehicleTrim()
									.equalsIgnoreCase(
											arryListVehicleTrim.get(i).trim())) {
						sprVehicleTrim.setSelection(i);
						isVehicleTrimFound = true;
					}
				}
				adapterVehicleTrim.add("Other");
				if (!isVehicleTrimFound) {
					sprVehicleTrim.setSelection(adapterVehicleTrim.getCount() - 1);
				}
			}
			adapterVehicleTrim.notifyDataSetChanged();

			adapterVehicleTransmission.clear();
			adapterVehicleTransmission.notifyDataSetChanged();
			listVehicleTransmission.clear();
			if (arryListVehicleTransmission != null
					&& arryListVehicleTransmission.size() > 0) {
				boolean isVehicleTransmissionFound = false;
				for (int i = 0; i < arryListVehicleTransmission.size(); i++) {
					adapterVehicleTransmission.add(arryListVehicleTransmission
							.get(i));
					if (beanVehicleIdentification != null
							&& beanVehicleIdentification.getVehicleTransmission()
									.equalsIgnoreCase(
											arryListVehicleTransmission.get(i)
													.trim())) {
						sprVehicleTransmission.setSelection(i);
						isVehicleTransmissionFound = true;
					}
				}
				adapterVehicleTransmission.add("Other");
				if (!isVehicleTransmissionFound) {
					sprVehicleTransmission
							.setSelection(adapterVehicleTransmission.getCount() - 1);
				}
			}
			adapterVehicleTransmission.notifyDataSetChanged();

			adapterEngineCode.clear();
			adapterEngineCode.notifyDataSetChanged();
			listEngineCode.clear();
			// Engine codes are listed without matching the bean, and the trailing "Other" is
			// selected whenever the list is non-empty.
			if (arryListEngineCode != null && arryListEngineCode.size() > 0) {
				boolean isVehicleTransmissionFound = false;
				for (int i = 0; i < arryListEngineCode.size(); i++) {
					adapterEngineCode.add(arryListEngineCode.get(i));
				}
				adapterEngineCode.add("Other");
				if (!isVehicleTransmissionFound) {
					sprEngineCode.setSelection(adapterEngineCode.getCount() - 1);
				}
			}
			adapterEngineCode.notifyDataSetChanged();

		}
	};

	/**
	 * Rebuilds the model, engine size and powertrain spinners from arryListModel,
	 * arryListEngineSize and arryListPowertrain. Model and engine handling match
	 * returnResModelList and returnResEngineList, except that this runnable never enables or
	 * disables the model and engine spinners, and it shows nothing in the powertrain spinner when
	 * its list is empty.
	 */
	private Runnable returnResModelEngine = new Runnable() {

		@Override
		public void run() {

			adapterModel.clear();
			adapterModel.notifyDataSetChanged();
			listModel.clear();
			// Index 0 is always the placeholder, which the save check rejects, so leaving index 0
			// selected means no model was chosen.
			adapterModel.add("Please select vehicle model");
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getModel() != null) {
				if (!arryListModel.contains(beanVehicleIdentification
						.getModel())) {
					// The bean's own model is added ahead of the server entries only when the
					// server does not list it, even with "and" and "&" swapped. For example, a
					// bean model "Alpha and Beta" against a listed "Alpha & Beta" counts as listed
					// and is not added twice. It is never added once filter records exist.
					boolean listedWithAmpersand = false;
					if (beanVehicleIdentification.getModel().contains(" and ")) {

						String modelTemp = beanVehicleIdentification.getModel()
								.replaceAll("and", "&");
						if (arryListModel.contains(modelTemp)) {
							listedWithAmpersand = true;
						}
					}

					boolean listedWithAnd = false;
					if (beanVehicleIdentification.getModel().contains("&")) {

						String modelTemp = beanVehicleIdentification.getModel()
								.replaceAll("&", "and");
						if (arryListModel.contains(modelTemp)) {
							listedWithAnd = true;
						}
					}

					if (!listedWithAmpersand && !listedWithAnd && !isFilterOptionsFound) {
						adapterModel.add(beanVehicleIdentification.getModel());
					}
				}

			}

			if (arryListModel != null && arryListModel.size() > 0) {
				for (int i = 0; i < arryListModel.size(); i++) {
					adapterModel.add(arryListModel.get(i));

					if (isFilterOptionsFound) {
						if (beanVehicleIdentification != null
								&& beanVehicleIdentification.getModel()
										.equalsIgnoreCase(
												arryListModel.get(i).trim())) {
						}
					}

				}
				adapterModel.add("Other");

			}

			adapterModel.notifyDataSetChanged();

			// The selection only changes when nothing useful is selected (nothing, "Other" or the
			// placeholder). In edit mode it picks the bean's model by case-insensitive text, or
			// the last entry when the bean model is blank. Otherwise it picks the placeholder at
			// index 0.
			if (sprModel.getSelectedItem() == null
					|| (sprModel.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprModel
							.getSelectedItem().toString()
							.equalsIgnoreCase("Please select vehicle model"))) {
				if (isVehicleEditMode) {
					if (!beanVehicleIdentification.getModel()
							.equalsIgnoreCase("")) {
						for (int i = 0; i < adapterModel.getCount(); i++) {
							if (adapterModel.getItem(i).equalsIgnoreCase(
									beanVehicleIdentification.getModel())) {
								sprModel.setSelection(i);
								break;
							}
						}

					} else {
						sprModel.setSelection(adapterModel.getCount() - 1);
					}

				} else {
					sprModel.setSelection(0);
				}
			}

			adapterEngineSize.clear();
			adapterEngineSize.notifyDataSetChanged();
			listEngineSize.clear();
			adapterEngineSize.add("Please select vehicle engine size");
			// An engine size of -1.0f means unknown. A known bean size missing from the server
			// list is inserted after the placeholder as Float.toString text, so 2.0f becomes
			// "2.0", unless filter records exist.
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getEngineSize() != -1.0f) {
				if (arryListEngineSize != null
						&& !arryListEngineSize.contains(Float
								.toString(beanVehicleIdentification
										.getEngineSize()))
						&& !isFilterOptionsFound) {
					adapterEngineSize.add(Float
							.toString(beanVehicleIdentification.getEngineSize()));

				}
			}

			// Each server entry goes through Float.parseFloat in this loop, so entries must be
			// numeric text.
			if (arryListEngineSize != null && arryListEngineSize.size() > 0) {
				for (int i = 0; i < arryListEngineSize.size(); i++) {
					adapterEngineSize.add(arryListEngineSize.get(i));
					if (beanVehicleIdentification != null
							&& beanVehicleIdentification.getEngineSize() == Float
									.parseFloat(arryListEngineSize.get(i))) {
					}
				}
				adapterEngineSize.add("Other");
			}

			adapterEngineSize.notifyDataSetChanged();

			// Same selection rule as for models. Edit mode picks the entry equal to Float.toString
			// of the bean size, or the last entry when the size is -1.0f; otherwise the
			// placeholder is selected.
			if (sprEngineSize.getSelectedItem() == null
					|| (sprEngineSize.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprEngineSize
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									"Please select vehicle engine size"))) {

				if (isVehicleEditMode) {
					if (beanVehicleIdentification.getEngineSize() != -1.0f) {
						for (int i = 0; i < adapterEngineSize.getCount(); i++) {

							if (adapterEngineSize.getItem(i).equalsIgnoreCase(
									Float.toString(beanVehicleIdentification
											.getEngineSize()))) {
								sprEngineSize.setSelection(i);
								break;
							}
						}

					} else {
						sprEngineSize
								.setSelection(adapterEngineSize.getCount() - 1);
					}

				} else {
					sprEngineSize.setSelection(0);
				}
			}

			// additonal options spinner
			adapterPowertrain.clear();
			adapterPowertrain.notifyDataSetChanged();
			listPowertrain.clear();
			// When qualifiers exist, powertrain gets the placeholder, the qualifiers and "Other"
			// and is enabled. An empty list leaves the spinner empty and disabled.
			if (arryListPowertrain != null && arryListPowertrain.size() > 0) {
				adapterPowertrain.add("Please select vehicle powertrain qualifier");
				for (int i = 0; i < arryListPowertrain.size(); i++) {
					adapterPowertrain.add(arryListPowertrain.get(i));
				}
				adapterPowertrain.add("Other");

				sprPowertrain.setEnabled(true);
				sprPowertrain.setBackgroundResource(R.drawable.bg_spinner);
			} else {
				sprPowertrain.setEnabled(false);
				sprPowertrain.setBackgroundResource(R.drawable.bg_spinner_gray);
			}

			adapterPowertrain.notifyDataSetChanged();

			if (sprPowertrain.getSelectedItem() == null
					|| (sprPowertrain.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprPowertrain
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									"Please select vehicle powertrain qualifier"))) {

				// Edit mode reselects the bean's qualifier, or the last item when the bean's
				// qualifier is blank. Outside edit mode the placeholder at index 0 is selected.
				if (isVehicleEditMode) {
					if (!beanVehicleIdentification.getPowerTrainQualifier()
							.equalsIgnoreCase("")) {
						for (int i = 0; i < adapterPowertrain.getCount(); i++) {
							if (adapterPowertrain.getItem(i).equalsIgnoreCase(
									beanVehicleIdentification
											.getPowerTrainQualifier())) {
								sprPowertrain.setSelection(i);
								break;
							}
						}

					} else {
						sprPowertrain
								.setSelection(adapterPowertrain.getCount() - 1);
					}

				} else {
					sprPowertrain.setSelection(0);
				}
			}
		}
	};

	/**
	 * Shows the decoded vehicle with no choices. Year, make, trim and transmission each become a
	 * one-entry spinner holding the bean's value, or stay empty when the bean or the value is
	 * missing. A year of -1 means unknown and is not shown.
	 */
	private Runnable returnResEdmund = new Runnable() {

		@Override
		public void run() {

			adapterYear.clear();
			adapterYear.notifyDataSetChanged();
			listYear.clear();
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getYear() != -1) {
				listYear.add(Integer.toString(beanVehicleIdentification
						.getYear()));
				adapterYear.add(Integer.toString(beanVehicleIdentification
						.getYear()));
				sprYear.setSelection(0);
			}

			adapterYear.notifyDataSetChanged();
			adapterMake.clear();
			adapterMake.notifyDataSetChanged();
			listMake.clear();
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getMake() != null) {
				listMake.add(beanVehicleIdentification.getMake());
				adapterMake.add(beanVehicleIdentification.getMake());

				// arryListMake is reset to just the decoded make. A later returnRes in manual mode
				// therefore offers that make plus "Other" until a make-list reply replaces it.
				arryListMake = new ArrayList<String>();
				arryListMake.add(beanVehicleIdentification.getMake());
				sprMake.setSelection(0);
			}

			adapterMake.notifyDataSetChanged();

			if (!isFirstTime) {
				isFirstTime = false;
				runOnUiThread(returnResModelEngine);

			}

			adapterVehicleTrim.clear();
			adapterVehicleTrim.notifyDataSetChanged();
			listVehicleTrim.clear();
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTrim() != null) {
				listVehicleTrim.add(beanVehicleIdentification.getVehicleTrim());
				adapterVehicleTrim.add(beanVehicleIdentification
						.getVehicleTrim());
				sprVehicleTrim.setSelection(0);
			}
			adapterVehicleTrim.notifyDataSetChanged();

			adapterVehicleTransmission.clear();
			adapterVehicleTransmission.notifyDataSetChanged();
			listVehicleTransmission.clear();
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTransmission() != null) {
				listVehicleTransmission
						.add(beanVehicleIdentification.getVehicleTransmission());
				adapterVehicleTransmission
						.add(beanVehicleIdentification.getVehicleTransmission());
				sprVehicleTransmission.setSelection(0);
			}
			adapterVehicleTransmission.notifyDataSetChanged();

		}
	};

	/**
	 * Refills only the powertrain spinner from arryListPowertrain. It runs after the powertrain
	 * reply, and also after the model and engine-size replies clear the list, so a changed model
	 * or size resets the qualifier too.
	 */
	private Runnable returnResPowerTrain = new Runnable() {

		@Override
		public void run() {
			adapterPowertrain.clear();
			adapterPowertrain.notifyDataSetChanged();
			listPowertrain.clear();
			if (arryListPowertrain != null && arryListPowertrain.size() > 0) {
				adapterPowertrain.add("Please select vehicle powertrain qualifier");
				for (int i = 0; i < arryListPowertrain.size(); i++) {
					adapterPowertrain.add(arryListPowertrain.get(i));
				}
				adapterPowertrain.add("Other");

				sprPowertrain.setEnabled(true);
				sprPowertrain.setBackgroundResource(R.drawable.bg_spinner);
			} else {
				// With no qualifiers, the spinner shows a single disabled "None", which is
				// selected. The save check passes because the spinner is disabled, and an empty
				// qualifier is saved because arryListPowertrain is empty.
				adapterPowertrain.add("None");
				sprPowertrain.setEnabled(false);
				sprPowertrain.setBackgroundResource(R.drawable.bg_spinner_gray);

				sprPowertrain.setSelection(adapterPowertrain.getCount() - 1);
			}

			adapterPowertrain.notifyDataSetChanged();

			// "None" is neither "Other" nor the placeholder, so the empty-list case skips the
			// block below.
			if (sprPowertrain.getSelectedItem() == null
					|| (sprPowertrain.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprPowertrain
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									"Please select vehicle powertrain qualifier"))) {

				if (isVehicleEditMode) {
					if (!beanVehicleIdentification.getPowerTrainQualifier()
							.equalsIgnoreCase("")) {
						for (int i = 0; i < adapterPowertrain.getCount(); i++) {
							if (adapterPowertrain.getItem(i).equalsIgnoreCase(
									beanVehicleIdentification
											.getPowerTrainQualifier())) {
								sprPowertrain.setSelection(i);
								break;
							}
						}

					} else {
						sprPowertrain
								.setSelection(adapterPowertrain.getCount() - 1);
					}

				} else {
					// Outside edit mode, more than two entries means at least one real qualifier
					// besides the placeholder and "Other", so the placeholder is selected to force
					// a choice. For example, placeholder, "Q1", "Other" gives a count of 3 and
					// selects index 0.
					if (adapterPowertrain.getCount() > 2) {

						sprPowertrain.setSelection(0);
					} else {
						sprPowertrain
								.setSelection(adapterPowertrain.getCount() - 1);
					}
				}
			}

		}
	};

	/**
	 * Rebuilds only the model spinner after a model-list reply, then enables it. The order matches
	 * returnResModelEngine: placeholder first, the bean's model if the server lacks it, the server
	 * models, then "Other".
	 */
	private Runnable returnResModelList = new Runnable() {

		@Override
		public void run() {

			adapterModel.clear();
			adapterModel.notifyDataSetChanged();
			listModel.clear();
			adapterModel.add("Please select vehicle model");
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getModel() != null) {
				if (!arryListModel.contains(beanVehicleIdentification
						.getModel())) {
					boolean listedWithAmpersand = false;
					if (beanVehicleIdentification.getModel().contains(" and ")) {

						String modelTemp = beanVehicleIdentification.getModel()
								.replaceAll("and", "&");
						if (arryListModel.contains(modelTemp)) {
							listedWithAmpersand = true;
						}
					}

					boolean listedWithAnd = false;
					if (beanVehicleIdentification.getModel().contains("&")) {

						String modelTemp = beanVehicleIdentification.getModel()
								.replaceAll("&", "and");
						if (arryListModel.contains(modelTemp)) {
							listedWithAnd = true;
						}
					}

					if (!listedWithAmpersand && !listedWithAnd && !isFilterOptionsFound) {
						adapterModel.add(beanVehicleIdentification.getModel());
					}
				}

			}

			if (arryListModel != null && arryListModel.size() > 0) {
				for (int i = 0; i < arryListModel.size(); i++) {
					adapterModel.add(arryListModel.get(i));

					if (isFilterOptionsFound) {
						if (beanVehicleIdentification != null
								&& beanVehicleIdentification.getModel()
										.equalsIgnoreCase(
												arryListModel.get(i).trim())) {
						}
					}

				}
				adapterModel.add("Other");

			}

			adapterModel.notifyDataSetChanged();

			if (sprModel.getSelectedItem() == null
					|| (sprModel.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprModel
							.getSelectedItem().toString()
							.equalsIgnoreCase("Please select vehicle model"))) {
				if (isVehicleEditMode) {
					if (!beanVehicleIdentification.getModel()
							.equalsIgnoreCase("")) {
						for (int i = 0; i < adapterModel.getCount(); i++) {
							if (adapterModel.getItem(i).equalsIgnoreCase(
									beanVehicleIdentification.getModel())) {
								sprModel.setSelection(i);
								break;
							}
						}

					} else {
						sprModel.setSelection(adapterModel.getCount() - 1);
					}

				} else {
					sprModel.setSelection(0);
				}
			}

			// Enabled even for an empty reply, in which case only the placeholder and possibly the
			// bean's model are listed.
			sprModel.setEnabled(true);
			sprModel.setBackgroundResource(R.drawable.bg_spinner);

		}
	};

	/**
	 * Rebuilds the engine size spinner after an engine-size reply, or after the model reply
	 * cleared the list. A non-empty list enables the spinner. An empty one leaves the placeholder
	 * and "Other", disables the spinner and selects "Other", which the save check accepts and the
	 * save methods treat as an unknown size.
	 */
	private Runnable returnResEngineList = new Runnable() {

		@Override
		public void run() {

			adapterEngineSize.clear();
			adapterEngineSize.notifyDataSetChanged();
			listEngineSize.clear();
			adapterEngineSize.add("Please select vehicle engine size");
			if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getEngineSize() != -1.0f) {
				if (arryListEngineSize != null
						&& !arryListEngineSize.contains(Float
								.toString(beanVehicleIdentification
										.getEngineSize()))
						&& !isFilterOptionsFound) {
					adapterEngineSize.add(Float
							.toString(beanVehicleIdentification.getEngineSize()));

				}
			}

			if (arryListEngineSize != null && arryListEngineSize.size() > 0) {
				for (int i = 0; i < arryListEngineSize.size(); i++) {
					adapterEngineSize.add(arryListEngineSize.get(i));
					if (beanVehicleIdentification != null
							&& beanVehicleIdentification.getEngineSize() == Float
									.parseFloat(arryListEngineSize.get(i))) {
					}
				}
				adapterEngineSize.add("Other");
				sprEngineSize.setEnabled(true);
				sprEngineSize.setBackgroundResource(R.drawable.bg_spinner);
			} else {
				adapterEngineSize.add("Other");
				sprEngineSize.setEnabled(false);
				sprEngineSize.setBackgroundResource(R.drawable.bg_spinner_gray);
				sprEngineSize.setSelection(adapterEngineSize.getCount() - 1);
			}

			adapterEngineSize.notifyDataSetChanged();

			if (sprEngineSize.getSelectedItem() == null
					|| (sprEngineSize.getSelectedItem().toString()
							.equalsIgnoreCase("Other") || sprEngineSize
							.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									"Please select vehicle engine size"))) {

				if (isVehicleEditMode) {
					if (beanVehicleIdentification.getEngineSize() != -1.0f) {
						for (int i = 0; i < adapterEngineSize.getCount(); i++) {

							// For example, an entry "2" parses to 2.0f and becomes "2.0", which
							// equals Float.toString of a bean size of 2.0f. The placeholder and
							// "Other" are kept as text because they cannot be parsed.
							String adpEngineStr = adapterEngineSize.getItem(i);

							// normalise numeric entries so they compare with Float.toString
							if (!adpEngineStr.equalsIgnoreCase("Other")
									&& !adpEngineStr
											.equalsIgnoreCase("Please select vehicle engine size")) {
								float adpEngineSize = Float
										.parseFloat(adapterEngineSize.getItem(i));
								adpEngineStr = Float.toString(adpEngineSize);
							}

							if (adpEngineStr
									.equalsIgnoreCase(Float
											.toString(beanVehicleIdentification
													.getEngineSize()))) {
								sprEngineSize.setSelection(i);
								break;
							}
						}

					} else {
						sprEngineSize
								.setSelection(adapterEngineSize.getCount() - 1);
					}

				} else {
					// Outside edit mode, a list of placeholder, "2.0", "Other" (count 3) selects
					// the placeholder so the user must choose. A list of only placeholder and
					// "Other" (count 2) selects "Other".
					if (adapterEngineSize.getCount() > 2) {
						sprEngineSize.setSelection(0);
					} else {
						sprEngineSize
								.setSelection(adapterEngineSize.getCount() - 1);
					}
				}
			}

		}
	};

	/**
	 * Reconnect action for the status icon while the status reads not connected. It repeats
	 * onCreate's adapter checks, registers the Bluetooth receiver on a worker thread and always
	 * calls startBTService, which redirects an existing service to mHandler and connects again.
	 * mHandler then drives the VIN read.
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
						setBroadcastReceiver();
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null) {
							startBTService();
						} else {
							JalreTraApplication
									.getAppContext()
									.getBtConnectService()
									.setHandler(
											VehicleIdentificationActivity.this.mHandler);

							startBTService();
						}

					}
				});
				th.start();

				pDialog = ProgressDialog
						.show(VehicleIdentificationActivity.this,
								"Please wait", "Connecting...");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerVIN = new Handler() {
		public void handleMessage(Message msg) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}

	};

	private Handler handlerVINEnter = new Handler();

	/**
	 * Runs UI steps on the main thread for worker threads and callbacks. Message codes: 0 means
	 * the VIN is known and is looked up; 1 means the dongle read failed and a retry is offered; 2
	 * means the vehicle is saved and the session starts; 3 means the dongle gave no VIN, so scan
	 * or manual entry is offered; 4 means edit mode fills from the bean.
	 * HANDLER_MESSAGE_SESSION_CREATED opens MyVehiclesActivity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerUI = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Setting the text fires the TextWatcher, which may show the VIN hint in manual
				// mode, so the hint is hidden right after.
				edtVIN.setText(vinNumber);
				txtVINMessage.setVisibility(View.GONE);

				// The default name is "Vehicle " plus one more than the last record id, so a last
				// id of 4 gives "Vehicle 5". The user may overwrite it before saving.
				DBHelper db = new DBHelper(VehicleIdentificationActivity.this);
				int totalRec = db.getLastRecordId_VechilceIdentification();
				totalRec = totalRec + 1;
				String vehicleDefName = "Vehicle " + totalRec;
				db.close();

				edtVehicleName.setText(vehicleDefName);

				DBHelper dbHelper = new DBHelper(
						VehicleIdentificationActivity.this);
				// A stored record for the same VIN skips decoding. It becomes the bean with the
				// current VIN and the current OBD address, isNewDongle is set, and the filter
				// lookup continues from its make.
				VehicleIdentificationBean bean = dbHelper
						.getVehicleIdentificationForVIN(vinNumber);
				dbHelper.close();

				// Without network neither lookup path runs, and only the generic-mode alert is
				// shown.
				if (Utils.isNetworkAvailable(VehicleIdentificationActivity.this)) {

					if (bean != null) {
						beanVehicleIdentification = bean;

						if (beanVehicleIdentification != null) {
							beanVehicleIdentification.setVinNumber(vinNumber);
							beanVehicleIdentification
									.setMacAddress(Preferences
											.getOBDMACAddCurr());

							isNewDongle = true;
							getMakeFilters(beanVehicleIdentification.getMake());
						}
					} else {
						// An unknown VIN goes to the primary decoder as a GET with fmt=json and an
						// api_key. Its reply may fall back to callVinDecoder.
						APIRequest apiRequest = new APIRequest(
								Constants.URL_EDMUNDS_VIN_DECODER + vinNumber);
						apiRequest
								.setRequestMethod(APIRequest.RequestMethod.GET);

						apiRequest.addParam("fmt", "json");
						apiRequest.addParam("api_key",
								"YOUR_EDMUNDS_API_KEY");

						ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
								VehicleIdentificationActivity.this,
								apiRequest, "edmunds_api", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
						serviceCallHelper.callServiceAsyncTask(false, pDialog);

					}
				} else {
					Utils.showGenericModeAlert(VehicleIdentificationActivity.this);
				}

				break;
			// The dongle returned no VinCommand at all. Retry runs getVINFromDevice again on a new
			// thread, as the other callers do, and reopens the progress dialog.
			case 1:

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				Utils.displayAlertDialog(VehicleIdentificationActivity.this,
						getString(R.string.app_name),
						"VIN number not found, due to some device connection problem",
						"Retry", null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								new Thread(new Runnable() {

									@Override
									public void run() {
										getVINFromDevice();
									}
								}).start();
								pDialog = ProgressDialog.show(VehicleIdentificationActivity.this, "Please wait", "Retrieving data...");
							}
						}, null);

				break;
			// Reached after trouble-cause data is stored for a new vehicle. It remembers the VIN
			// as current, clears the registration-status flag and passes handlerUI to
			// Utils.onDeviceConnected; the HANDLER_MESSAGE_SESSION_CREATED case below then opens
			// MyVehiclesActivity and closes this screen.
			case 2:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				Preferences.setVIN_Curr(vinNumber);
				Preferences.setShowRegStatus(false);
				Utils.onDeviceConnected(VehicleIdentificationActivity.this, handlerUI);
				break;
			// The dongle answered, but with an empty VIN. After the user confirms, the scan button
			// becomes visible and orange.
			case 3:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				ArrayList<String> arryList = new ArrayList<String>();
				arryList.add("Press \"Scan\" button to scan door area VIN barcode, OR");
				arryList.add("Select manual override option to manually enter VIN.");
				
				Utils.showCustomDialog(VehicleIdentificationActivity.this, arryList, "No VIN provided from engine's computer.", getString(R.string.btn_ok), null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						btnScan.setVisibility(View.VISIBLE);
						btnScan.setBackgroundColor(getResources().getColor(
								R.color.orange_app));
						
						
					}
				}, null);
				break;
			// Edit mode without a new VIN. It fills the VIN and name from the bean, shows trim,
			// transmission, engine code and qualifier as one-entry spinners, then requests filters
			// for the bean's make to rebuild the other spinners. The bean must be non-null when
			// this message is sent; onCreate checks this before sending it.
			case 4:

				edtVIN.setText(beanVehicleIdentification.getVinNumber());
				edtVehicleName.setText(beanVehicleIdentification
						.getVehicleName());

				adapterVehicleTrim.clear();
				adapterVehicleTrim.notifyDataSetChanged();
				listVehicleTrim.clear();
				if (beanVehicleIdentification != null
						&& beanVehicleIdentification.getVehicleTrim() != null) {
					listVehicleTrim.add(beanVehicleIdentification
							.getVehicleTrim());
					adapterVehicleTrim.add(beanVehicleIdentification
							.getVehicleTrim());
					sprVehicleTrim.setSelection(0);
				}
				adapterVehicleTrim.notifyDataSetChanged();

				adapterVehicleTransmission.clear();
				adapterVehicleTransmission.notifyDataSetChanged();
				listVehicleTransmission.clear();
				if (beanVehicleIdentification != null
						&& beanVehicleIdentification
								.getVehicleTransmission() != null) {
					listVehicleTransmission
							.add(beanVehicleIdentification
									.getVehicleTransmission());
					adapterVehicleTransmission
							.add(beanVehicleIdentification
									.getVehicleTransmission());
					sprVehicleTransmission.setSelection(0);
				}
				adapterVehicleTransmission.notifyDataSetChanged();

				adapterEngineCode.clear();
				adapterEngineCode.notifyDataSetChanged();
				listEngineCode.clear();
				if (beanVehicleIdentification != null
						&& beanVehicleIdentification.getEngineCode() != null) {
					listEngineCode.add(beanVehicleIdentification
							.getEngineCode());
					adapterEngineCode.add(beanVehicleIdentification
							.getEngineCode());
					sprEngineCode.setSelection(0);
				}
				adapterEngineCode.notifyDataSetChanged();

				adapterPowertrain.clear();
				adapterPowertrain.notifyDataSetChanged();
				listPowertrain.clear();
				if (beanVehicleIdentification != null
						&& beanVehicleIdentification
								.getPowerTrainQualifier() != null) {
					listPowertrain.add(beanVehicleIdentification
							.getPowerTrainQualifier());
					adapterPowertrain.add(beanVehicleIdentification
							.getPowerTrainQualifier());
					sprPowertrain.setSelection(0);
				}
				adapterPowertrain.notifyDataSetChanged();

				getMakeFilters(beanVehicleIdentification.getMake());
				break;
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:
				Intent intent = new Intent(
						VehicleIdentificationActivity.this,
						MyVehiclesActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Reads the VIN from the dongle and reports through handlerUI: 0 with a VIN, 3 when the dongle
	 * answered with an empty one, 1 when no answer came back. It is only called from worker
	 * threads and always leaves vinNumber non-null.
	 */
	private void getVINFromDevice() {
		JalreTraApplication.getAppContext().resetBT();
		SupportedPID sPID = new SupportedPID("01 40");
		@SuppressWarnings("unused")
		SupportedPID obdCommandData = (SupportedPID) JalreTraApplication
				.getAppContext().getObdCommandData(sPID);

		VinCommand vinCommand = new VinCommand();
		VinCommand vinCommand1 = (VinCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(vinCommand);

		if (vinCommand1 != null) {
			// getFormattedResult may return null or an empty string; both are treated as no VIN.
			vinNumber = vinCommand1.getFormattedResult();

			if (vinNumber == null || vinNumber.equalsIgnoreCase("")) {
				vinNumber = "";
				handlerUI.sendEmptyMessage(3);
			} else {
				handlerUI.sendEmptyMessage(0);
			}

		} else {
			vinNumber = "";
			handlerUI.sendEmptyMessage(1);
		}
	}

	/**
	 * Created once by setBroadcastReceiver and set back to null in onDestroy. The null check in
	 * setBroadcastReceiver stops a second call from registering another receiver.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	// The Handler that gets information back from the BluetoothConnectService
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Receives connection updates from BluetoothConnectService through the handler given in
		// startBTService or setHandler. Only MESSAGE_STATE_CHANGE is handled, with the new state
		// in arg1.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE: // connection state change
				AndroidLog.appendLog(TAG,
						TAG + " MESSAGE_STATE_CHANGE: "
								+ msg.arg1);
				switch (msg.arg1) {
				case BluetoothConnectService.STATE_CONNECTING: // connecting
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Connecting...");
					}
					break;
				// On connect the status turns green. When no VIN is known, the dongle read starts
				// on a new thread; a known VIN goes straight to lookup via case 0. Every connect
				// event repeats this, so a reconnect with a VIN set runs the lookup again.
				case BluetoothConnectService.STATE_CONNECTED: // connected
					txtDeviceStatus
							.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.green_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connected_round);
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.setMessage("Retrieving data...");
					}
					if (vinNumber == null || vinNumber.equalsIgnoreCase("")) {
						Thread th = new Thread(new Runnable() {

							@Override
							public void run() {
								getVINFromDevice();
							}
						});
						th.start();
					} else {
						handlerUI.sendEmptyMessage(0);
					}
					break;

				// Losing the connection dismisses any progress dialog and shows red status;
				// clicking imgConnectionStatus then offers connectDevice.
				case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
					AndroidLog.e(TAG,
							"STATE_NOT_CONNECTED");
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					txtDeviceStatus.setText(getString(R.string.title_not_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.red_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connection_failed);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_disconnected_round);
					break;
				}
				break;
			}
		}

	};

	/**
	 * One listener for back, save, help, scan and the status icon, told apart by view identity.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imgBack) {

				finish();

			} else if (v == btnSave) {
				// Global options mode is cleared before saving. Edit mode updates the passed
				// record; otherwise a new record, or the existing record for the same VIN, is
				// written.
				Preferences.setGlobalOptMode(false);
				if (isVehicleEditMode) {
					updateVehicleDetails();
				} else {
					saveNewVehicleDetails();
				}
			} else if (v == imgHelp) {
				getVehIdentificationHelp();
			} else if (v == btnScan) {
				// Scan first shows the VIN-sticker instructions. The scanner starts only after OK,
				// and its result returns as REQUEST_CODE_QR.
				Utils.displayAlertDialog(VehicleIdentificationActivity.this,
						getString(R.string.app_name), getString(R.string.please_find_vin_sticker_on_your_car_and_capture_bar_code_image_vin_will_capture_press_ok_to_continue), getString(R.string.btn_ok),
						null, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								Intent intent = new Intent(
										VehicleIdentificationActivity.this,
										ZBarScannerActivity.class);
								startActivityForResult(intent, REQUEST_CODE_QR);
							}
						}, null);
			} else if (v == imgConnectionStatus) {
				// Reconnect is offered only while the status text equals the not-connected string,
				// so that text doubles as the connection state here.
				if (txtDeviceStatus
						.getText()
						.toString()
						.equalsIgnoreCase(
								getString(R.string.title_not_connected))) {
					connectDevice();
				}
			}
		}
	};

	/**
	 * Final step of saving. It posts the saved vehicle's VIN, make, model, year, engine size,
	 * engine VIN character, qualifier, device UUID and dongle MAC address. The
	 * get_trouble_shoot_cause reply creates the trouble-cause table and downloads its data.
	 */
	private void getTroubleShootCause(VehicleIdentificationBean bean) {
		pDialog = ProgressDialog.show(
				VehicleIdentificationActivity.this, "Please wait",
				"Loading...");

		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=gettroubleshootcause");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("vin", bean.getVinNumber());
		AndroidLog.appendLog(TAG, "VIN: " + bean.getVinNumber());
		apiRequest.addParam("make", bean.getMake());
		AndroidLog.appendLog(TAG, "Make: " + bean.getMake());
		// The model is passed through Utils.validateModelName before sending.
		String strModel = Utils.validateModelName(bean.getModel());
		apiRequest.addParam("model", strModel);
		AndroidLog.appendLog(TAG, "Model: " + strModel);
		// A year of -1 means unknown and is sent as an empty string rather than "-1".
		if (bean.getYear() == -1) {
			apiRequest.addParam("year", "");
			AndroidLog.appendLog(TAG, "year: ");
		} else {
			apiRequest.addParam("year", Integer.toString(bean.getYear()));
			AndroidLog.appendLog(TAG, "year: " + bean.getYear());
		}
		// Engine size is sent as Float.toString, so an unknown size goes out as "-1.0".
		apiRequest.addParam("engine",
				Float.toString(bean.getEngineSize()));
		AndroidLog.appendLog(TAG, "Engine: "
				+ Float.toString(bean.getEngineSize()));
		apiRequest.addParam("engine_vin_identifier",
				bean.getEngineVinIdentification());
		AndroidLog.appendLog(TAG,
				"engine_vin_identifier: "
						+ bean.getEngineVinIdentification());
		apiRequest.addParam("powertrain_qualifier",
				bean.getPowerTrainQualifier());
		AndroidLog.appendLog(TAG, "powertrain_qualifier: "
				+ bean.getPowerTrainQualifier());
		// deviceid is the UUID from DeviceUuidFactory as text; machineid is the MAC address stored
		// on the bean.
		DeviceUuidFactory uuFac = new DeviceUuidFactory(
				VehicleIdentificationActivity.this);
		UUID uuid = uuFac.getDeviceUuid();
		String device_id = uuid.toString();

		AndroidLog.appendLog(TAG, "deviceId: " + device_id);
		apiRequest.addParam("deviceid", device_id);
		AndroidLog.appendLog(TAG, "deviceid: " + device_id);
		apiRequest.addParam("machineid", bean.getMacAddress());
		AndroidLog.appendLog(TAG, "machineid: " + bean.getMacAddress());
		apiRequest.addParam("devicetype", "android");
		AndroidLog.appendLog(TAG, "devicetype: " + "android");

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"get_trouble_shoot_cause", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);

	}

	/**
	 * Resolves the dongle address and makes sure the application-wide BluetoothConnectService
	 * exists and reports to this activity's mHandler. It starts the service if idle, then
	 * connects. It runs on worker threads, and progress then arrives at mHandler as
	 * MESSAGE_STATE_CHANGE.
	 */
	private void startBTService() {

		String address;
		// With an address from the intent, the thread waits one second before connecting;
		// otherwise the stored current address is used.
		if(deviceMacAddress != null){
			address = deviceMacAddress;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			
		} else {
			address = Preferences.getOBDMACAddCurr();
		}
		device = mBluetoothAdapter.getRemoteDevice(address);
		// The service is held by JalreTraApplication, so it outlives this screen. A new service
		// gets mHandler at construction; an existing one is redirected with setHandler.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					VehicleIdentificationActivity.this, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else {
			JalreTraApplication
					.getAppContext()
					.getBtConnectService()
					.setHandler(
							VehicleIdentificationActivity.this.mHandler);

		}
		if (JalreTraApplication.getAppContext().getBtConnectService() != null) {

			// state 0: service idle
			if (JalreTraApplication.getAppContext().getBtConnectService()
					.getState() == BluetoothConnectService.STATE_NONE) {
				JalreTraApplication.getAppContext().getBtConnectService().start();
			}
		}

		// connect is called on every path, including right after the service was started.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);

	}

	/**
	 * Asks the server for filter records of one make. filterMake keeps that make so the reply can
	 * request models for it. Called after decoding, after a local VIN match, in edit mode and on a
	 * manual make selection.
	 */
	private void getMakeFilters(String strMake) {
		filterMake = strMake;

		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=getfilter");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("make", strMake);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"get_filter_vehicle", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);

	}

	/**
	 * Fetches the full make list when the server has no filter records for the make; the reply
	 * only stores it in arryListMake.
	 */
	private void getMakeList() {

		APIRequest apiRequest = new APIRequest("http://www.obd-service.example/service/service.php?action=make");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"vehicle_make_list", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		// Runs without the shared progress dialog, unlike the step lookups, which pass pDialog.
		serviceCallHelper.callServiceAsyncTask(true, null);

	}

	/**
	 * Model lookup for one make and year, tagged vehicle_model_list; both the year spinner and the
	 * filter reply call it.
	 */
	private void getModelList(String strMake, String strYear) {

		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=model");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("make", strMake);
		apiRequest.addParam("year", strYear);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"vehicle_model_list", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);
	}

	/**
	 * Engine-size lookup for make, year and model, triggered by a model selection.
	 */
	private void getEngineSizeList(String strMake, String strYear,
			String strModel) {
		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=enginesize");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("make", strMake);
		apiRequest.addParam("year", strYear);
		apiRequest.addParam("model", strModel);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"vehicle_engine_size_list", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);
	}

	/**
	 * Qualifier lookup for make, year, model and engine size, triggered by an engine-size
	 * selection.
	 */
	private void getPowertrainQualifiersList(String strMake, String strYear,
			String strModel, String engineSize) {

		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=powertrainqualifier");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("make", strMake);
		apiRequest.addParam("year", strYear);
		apiRequest.addParam("model", strModel);
		apiRequest.addParam("enginesize", engineSize);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"powertrain_list", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);

	}

	/**
	 * Loads the help article for this screen by its help type. The help_text reply shows it in a
	 * dialog, or shows the server message instead.
	 */
	private void getVehIdentificationHelp() {
		APIRequest apiRequest = new APIRequest(
				"http://www.obd-service.example/service/service.php?action=cms&title="
						+ Constants.EnumHelpType.VehicleIdentificationhelp
								.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest, "help_text", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}

	/**
	 * Single reply router: each branch matches the tag given to ServiceCallHelper. Replies with
	 * null data are ignored, except in the two decoder branches, which map failure types to alerts
	 * or to the secondary decoder. A tag with no matching branch does nothing.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		if (method.equalsIgnoreCase("edmunds_api")) {

			// A decoded bean takes the current VIN and OBD address, is shown through
			// returnResEdmund, and its make starts the filter chain. A null parse shows a generic
			// error.
			if (serviceResponse.getData() != null) {

				beanVehicleIdentification = JsonHelper
						.parseVehicleIdentificationResponse(serviceResponse
								.getData().toString());
				if (beanVehicleIdentification != null) {
					beanVehicleIdentification.setVinNumber(vinNumber);
					beanVehicleIdentification.setMacAddress(Preferences
							.getOBDMACAddCurr());

					runOnUiThread(returnResEdmund);
					getMakeFilters(beanVehicleIdentification.getMake());

				} else {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"Error Found, Please try again later",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);
				}
			} else {
				// Failure handling by type. BAD_REQUEST reports a likely wrong VIN.
				// INTERNAL_ERROR, OTHER and NOT_FOUND retry with the secondary decoder.
				// SERVICE_UNAVAILABLE tells the user to try later.
				if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.BAD_REQUEST) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"Bad request, The VIN may be incorrect.",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);

				} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.INTERNAL_ERROR
						|| serviceResponse.getResponseExceptionType() == ResponseExceptionType.OTHER) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// fall back to the secondary VIN decoder
					try {
						// The control sum is the VIN joined to the decoder key and secret with "|"
						// and hashed with SHA1. callVinDecoder puts the first ten characters of
						// the digest into the request path. Exceptions from hashing are only
						// logged.
						String controlSum = vinNumber
								+ "|YOUR_VIN_DECODER_API_KEY|YOUR_VIN_DECODER_SECRET";
						String strSHA1 = Utils.SHA1(controlSum);
						AndroidLog.e(TAG, "SHA1: " + strSHA1);

						pDialog = ProgressDialog.show(
								VehicleIdentificationActivity.this,
								"Please wait", "Retrieving data...");
						callVinDecoder(strSHA1);
					} catch (Exception e) {
						AndroidLog.e(TAG,
								"" + e.getMessage());
					}

				} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.SERVICE_UNAVAILABLE) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"The server is currently unavailable (because it is overloaded or down for maintenance). Try after sometime.",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);

				} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NOT_FOUND) {
					try {
						String controlSum = vinNumber
								+ "|YOUR_VIN_DECODER_API_KEY|YOUR_VIN_DECODER_SECRET";
						String strSHA1 = Utils.SHA1(controlSum);
						AndroidLog.e(TAG, "SHA1: " + strSHA1);

						pDialog = ProgressDialog.show(
								VehicleIdentificationActivity.this,
								"Please wait", "Retrieving data...");
						callVinDecoder(strSHA1);
					} catch (Exception e) {
						AndroidLog.e(TAG,
								"" + e.getMessage());
					}
				}
			}

		} else if (method.equalsIgnoreCase("VIN_DECODER")) {
			// Reply from the secondary decoder. The JSON is first checked for error=true: the
			// message "invalid" reports a wrong VIN, and any other error offers the not-found
			// email. The reply is then parsed into a bean regardless.
			if (serviceResponse.getData() != null) {
				try {

					JSONObject jsonObject = new JSONObject(serviceResponse
							.getData().toString());
					if (jsonObject != null) {
						if (jsonObject.has("error")) {
							boolean isError = jsonObject.getBoolean("error");
							if (isError) {
								if (jsonObject.has("message")
										&& jsonObject.getString("message")
												.equalsIgnoreCase("invalid")) {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									Utils.displayAlertDialog(VehicleIdentificationActivity.this, getString(R.string.app_name), "Bad request, The VIN may be incorrect.", getString(R.string.btn_ok), null,
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Utils.dialog.dismiss();

												}
											}, null);
								} else {
									showErrorEmailAlert();
								}

							}
						}

					}
				} catch (Exception e) {
					AndroidLog.e(TAG,
							"" + e.getMessage());
				}

				// A parsed bean continues exactly as in the primary decoder branch: VIN and OBD
				// address are set, returnResEdmund shows it, and getMakeFilters starts the chain.
				beanVehicleIdentification = JsonHelper
						.parseVINDecoderResponse(serviceResponse.getData()
								.toString());

				if (beanVehicleIdentification != null) {
					beanVehicleIdentification.setVinNumber(vinNumber);
					beanVehicleIdentification.setMacAddress(Preferences
							.getOBDMACAddCurr());

					runOnUiThread(returnResEdmund);
					getMakeFilters(beanVehicleIdentification.getMake());

				} else {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"Error Found, Please try again later",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);
				}
			} else {
				// Without data, INTERNAL_ERROR and SERVICE_UNAVAILABLE show alerts and NOT_FOUND
				// offers the email; there is no further decoder to try.
				if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.INTERNAL_ERROR) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"Internal server error",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);

				} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.SERVICE_UNAVAILABLE) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"The server is currently unavailable (because it is overloaded or down for maintenance). Try after sometime.",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);

				} else if (serviceResponse.getResponseExceptionType() == ResponseExceptionType.NOT_FOUND) {
					showErrorEmailAlert();
				}
			}
		} else if (method.equalsIgnoreCase("get_filter_vehicle")) {

			// parseVehicleFilterResponse must return a bean for any non-null data, because
			// getFilterRecords is read from it directly.
			if (serviceResponse.getData() != null) {

				VehicleFilterResponseBean bean = JsonHelper
						.parseVehicleFilterResponse(serviceResponse.getData()
								.toString());
				// A value of "true" (any case) selects the filter path. Non-empty year and engine
				// code lists replace the current ones; empty ones keep what was there.
				if (bean.getFilterRecords().equalsIgnoreCase("true")) {

					isFilterOptionsFound = true;

					if (bean.getArryYear() != null
							&& bean.getArryYear().size() > 0) {
						arryListYear = bean.getArryYear();
					}

					if (bean.getArryEngineCode() != null
							&& bean.getArryEngineCode().size() > 0) {
						arryListEngineCode = bean.getArryEngineCode();
					}

					// In manual mode the year and make spinners are rebuilt at once, and
					// isSelectedFilterOptionsFound lets returnRes keep the user's make.
					if (chkManualOverride.isChecked()) {
						isSelectedFilterOptionsFound = true;

						runOnUiThread(returnRes);
					}
					AndroidLog
							.i(TAG, "Calling Model List from Filter Response");
					// Year for the model request: the year spinner in manual mode or when there is
					// no bean, otherwise the bean's year, so a bean year of 2015 sends "2015".
					// String.valueOf turns an empty spinner's null selection into the text "null".
					boolean manualModels = chkManualOverride.isChecked() || beanVehicleIdentification == null;
					getModelList(filterMake,
							manualModels ? String.valueOf(sprYear.getSelectedItem())
									: Integer.toString(beanVehicleIdentification
											.getYear()));

					// isNewDongle, set in handlerUI case 0 for a VIN already stored, shows this
					// notice on every filter reply after that.
					if (isNewDongle) {
						Utils.displayAlertDialog(
								VehicleIdentificationActivity.this,
								getString(R.string.app_name),
								"New Dongle found for existing Vehicle",
								getString(R.string.btn_ok), null,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();

									}
								}, null);
					}
				} else {

					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}

					// Without filter records, the make list is fetched instead and no model
					// request is made here.
					isFilterOptionsFound = false;
					getMakeList();
				}

			}
		} else if (method.equalsIgnoreCase("vehicle_model_list")) {

			// Model reply. The new list replaces arryListModel unless it equals the shown list for
			// the same make and year.
			if (serviceResponse.getData() != null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				ArrayList<String> models = JsonHelper.parseModelListResponse(serviceResponse
						.getData().toString());
				// the year spinner and the filter answer both ask for one make and year: the second answer keeps the model chosen from the first
				String modelsOf = sprMake.getSelectedItem() + " " + sprYear.getSelectedItem();
				// For example, the year listener and the filter reply both request "MakeA 2015".
				// The second reply has the same list and key, so returnResModelList does not run
				// again and the user's pick survives. A different year changes the key and always
				// rebuilds.
				if (models != null && !(models.equals(arryListModel) && modelsOf.equals(modelListOf))) {
					modelListOf = modelsOf;
					arryListModel = models;
					if(sprModel != null){
						// The model spinner is put back to index 0 before rebuilding so that the
						// selection rule in returnResModelList applies.
						sprModel.setSelection(0);
					}
					runOnUiThread(returnResModelList);
					// A new model list invalidates the choices that depend on it. Non-empty
					// engine-size and qualifier lists are cleared and their spinners rebuilt,
					// leaving engine size with a disabled placeholder and "Other" and the
					// qualifier with "None".
					if (arryListEngineSize != null
							&& arryListEngineSize.size() > 0) {
						arryListEngineSize.clear();
						runOnUiThread(returnResEngineList);
					}
					
					if (arryListPowertrain != null
							&& arryListPowertrain.size() > 0) {
						arryListPowertrain.clear();
						runOnUiThread(returnResPowerTrain);
					}
				}
			}

		} else if (method.equalsIgnoreCase("vehicle_engine_size_list")) {

			// Engine-size reply: replaces the list, moves the spinner to index 0 and rebuilds it,
			// then clears any qualifiers, since they belonged to the previous size.
			if (serviceResponse.getData() != null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				arryListEngineSize = JsonHelper
						.parseEngineSizeListResponse(serviceResponse.getData()
								.toString());
				if(sprEngineSize != null){
					sprEngineSize.setSelection(0);
				}
				runOnUiThread(returnResEngineList);
				if (arryListPowertrain != null
						&& arryListPowertrain.size() > 0) {
					arryListPowertrain.clear();
					runOnUiThread(returnResPowerTrain);
				}
			}

		} else if (method.equalsIgnoreCase("powertrain_list")) {

			// Qualifier reply: replaces arryListPowertrain and rebuilds the spinner. An empty
			// parse gives the disabled "None" spinner.
			if (serviceResponse.getData() != null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				arryListPowertrain = JsonHelper
						.parsePowertrainListResponse(serviceResponse.getData()
								.toString());
				if(sprPowertrain != null){
					sprPowertrain.setSelection(0);
				}
				runOnUiThread(returnResPowerTrain);
			}

		} else if (method.equalsIgnoreCase("get_trouble_shoot_cause")) {

			// Trouble-cause reply. An ack of "true" with a create-table statement creates the
			// table and downloads the data file; "true" without one shows an error. Any other ack
			// creates the table if one is given and finishes the save at once.
			if (serviceResponse.getData() != null) {
				GetTroubleShootCauseResponseBean bean = JsonHelper
						.parserTroubleShootCauseResponse(serviceResponse
								.getData().toString());
				if (bean != null) {
					if (bean.getSearchTroubleshootCauseAck().equalsIgnoreCase(
							"true")) {

						String createTable = bean.getCreateTable();

						if (createTable != null
								&& !createTable.equalsIgnoreCase("")) {
							DBHelper db = new DBHelper(
									VehicleIdentificationActivity.this);
							db.createTroubleCauseTable(createTable);
							db.close();

							String filePath = bean.getFilepath();
							// Spaces in the returned file path are escaped as %20, and the result
							// is trimmed before it is used as the GET address.
							filePath = filePath.replaceAll(" ", "%20");

							APIRequest apiRequest = new APIRequest(
									filePath.trim());
							apiRequest
									.setRequestMethod(APIRequest.RequestMethod.GET);

							ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
									VehicleIdentificationActivity.this,
									apiRequest, "read_trouble_cause_file", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
							serviceCallHelper.callServiceAsyncTask(false,
									pDialog);
						} else {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							Utils.displayAlertDialog(
									VehicleIdentificationActivity.this,
									getString(R.string.app_name),
									"Failed with inserting Trouble codes",
									getString(R.string.btn_ok), null,
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											Utils.dialog.dismiss();

										}
									}, null);
						}

					} else {

						
						String createTable = bean.getCreateTable();

						if (createTable != null
								&& !createTable.equalsIgnoreCase("")) {
							DBHelper db = new DBHelper(
									VehicleIdentificationActivity.this);
							db.createTroubleCauseTable(createTable);
							db.close();
						}
						
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						
						// Edit mode just closes the screen; a new vehicle continues to session
						// start through handlerUI case 2.
						if (isVehicleEditMode) {
							finish();
						}else{
							handlerUI.sendEmptyMessage(2);
						}
						
					}
				} else {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					Utils.displayAlertDialog(
							VehicleIdentificationActivity.this,
							getString(R.string.app_name),
							"Error with retrieving data",
							getString(R.string.btn_ok), null,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();

								}
							}, null);
				}

			}
		} else if (method.equalsIgnoreCase("read_trouble_cause_file")) {

			// The downloaded file is decrypted and inserted on a worker thread with a Looper.
			// saveTroubleCauseInfo then finishes the screen or posts case 2.
			if (serviceResponse.getData() != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						saveTroubleCauseInfo(serviceResponse.getData().toString());
					}
				}).start();
					
			}

		} else if (method.equalsIgnoreCase("vehicle_make_list")) {

			// Make-list reply. On success it copies every listed make into a fresh arryListMake
			// without refreshing the spinner, which picks the list up the next time returnRes
			// runs. On failure it shows the server message.
			if (serviceResponse.getData() != null) {
				MakeListResponseBean bean = JsonHelper.parseMakeListResponse(serviceResponse
						.getData().toString());
				if (bean != null) {
					if (bean.getSucess().equalsIgnoreCase("true")) {

						arryListMake = new ArrayList<String>();
						for (int i = 0; i < bean.getArryMakeListing().size(); i++) {
							arryListMake.add(bean.getArryMakeListing().get(i));
						}

					} else {
						Utils.displayAlertDialog(
								VehicleIdentificationActivity.this,
								getString(R.string.app_name),
								bean.getMessage(),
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
		else if (method.equalsIgnoreCase("help_text")) {

			// Help reply: the article body goes to Utils.showHelpDialog when acknowledged;
			// otherwise the server message is shown.
			if (serviceResponse.getData() != null) {

				AndroidLog.e("Help", "Response: "
						+ serviceResponse.getData().toString());
				PrivacyPolicyResponseBean bean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponse.getData()
								.toString());
				if (bean != null) {

					if (bean.getAtticleAck().equalsIgnoreCase("true")) {

						Utils.showHelpDialog(VehicleIdentificationActivity.this, bean.getArticleBody());
					} else {
						Utils.displayAlertDialog(
								VehicleIdentificationActivity.this,
								getString(R.string.app_name),
								bean.getMessage(),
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

	}

	/**
	 * Registers one receiver for ACL connect, disconnect-requested and disconnect broadcasts and
	 * for adapter state changes. It only acts on disconnects of this screen's device and on the
	 * adapter turning off, stopping the shared service and showing red status. It is called from
	 * worker threads, but onReceive runs on the main thread, so its view updates are allowed.
	 */
	private void setBroadcastReceiver() {

		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG,
								"ACL Disconnect Requested...");
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e(TAG,
								"ACL Disconnected...");
						// Disconnects of other devices, as judged by isOtherDevice against the
						// stored device, are ignored.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;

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
					} else if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// Only STATE_OFF is handled; other adapter states, and a missing extra
						// read as ERROR, fall to default.
						int state = intent.getIntExtra(
								BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR);

						switch (state) {
						case BluetoothAdapter.STATE_OFF:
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
							break;
						default:
							break;
						}
					}
				}
			};

			// Register for ACL connection and BluetoothAdapter state broadcasts
			IntentFilter filter1 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			// Four registrations of the same receiver, one filter each; the single
			// unregisterReceiver in onDestroy removes all of them.
			registerReceiver(BROADCAST_RECEIVER, filter1);

			IntentFilter filter2 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			registerReceiver(BROADCAST_RECEIVER, filter2);

			IntentFilter filter3 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			registerReceiver(BROADCAST_RECEIVER, filter3);

			IntentFilter filter4 = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(BROADCAST_RECEIVER, filter4);
		}

	}

	private void writeToSDFile(byte[] data, String fileName) {

		File root = new File(Environment.getExternalStorageDirectory(),
				Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION);

		File dir = new File(root.getAbsolutePath() + "/OBDecrypt");
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			FileOutputStream f = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(f);
			bos.write(data);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("WriteFile",
					"******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts the downloaded trouble-cause data with ApiCrypter, decodes it as UTF-8 and inserts
	 * it into the trouble-cause table. It then finishes the screen in edit mode or posts case 2.
	 * It runs on the worker thread started by the read_trouble_cause_file branch.
	 */
	private void saveTroubleCauseInfo(String resData) {
		
		try {
			String res = new String(new ApiCrypter().decrypt(resData),
					"UTF-8");

			AndroidLog.e("Decrypted Value", "" + res);
			
			DBHelper db = new DBHelper(VehicleIdentificationActivity.this);
			db.insertTroubleCauseTable(res);
			db.close();
			
			if (isVehicleEditMode) {
				finish();
			}else{
			handlerUI.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if(pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			
			// An exception whose message contains "unable to close" still counts as stored, and
			// the flow continues. Any other exception only dismisses the dialog and leaves the
			// screen open.
			if(e.getMessage() != null && e.getMessage().contains("unable to close")){
				
					if (isVehicleEditMode) {
						finish();
					}else{
					handlerUI.sendEmptyMessage(2);
					}
				
			}
		}

	}

	private void showEnterVINDialog() {
		final Dialog dialog = new Dialog(VehicleIdentificationActivity.this,
				R.style.Theme_Dialog);
		dialog.setContentView(R.layout.new_vin_dialog_layout);

		final EditText edtVehiceLabel = (EditText) dialog
				.findViewById(R.id.edtVINDialog);
		edtVehiceLabel.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					String strVIN = edtVehiceLabel.getText().toString();

					if (!strVIN.equalsIgnoreCase("")) {
						AndroidLog.e("VehicleIdentificationActivity",
								"Entered VIN: " + strVIN);
						vinNumber = strVIN;

						pDialog = ProgressDialog.show(
								VehicleIdentificationActivity.this,
								"Please wait", "Retrieving data...");

						handlerUI.sendEmptyMessage(0);

						dialog.dismiss();
					}
				}
				return false;
			}
		});
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String strVIN = edtVehiceLabel.getText().toString();

				if (!strVIN.equalsIgnoreCase("")) {
					AndroidLog.e("VehicleIdentificationActivity",
							"Entered VIN: " + strVIN);
					vinNumber = strVIN;

					pDialog = ProgressDialog.show(
							VehicleIdentificationActivity.this, "Please wait",
							"Retrieving data...");

					handlerUI.sendEmptyMessage(0);

					dialog.dismiss();
				}

			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Saves a new vehicle, or updates the existing record with the same VIN, from the spinners and
	 * name field, then starts getTroubleShootCause. It requires a VIN, a non-blank name, and a
	 * model and engine size other than their placeholders. A qualifier other than its placeholder
	 * is also required when the qualifier spinner is enabled with values. Otherwise "Please enter
	 * all details" is shown.
	 */
	private void saveNewVehicleDetails() {
		// For example, model "Alpha", engine size "Other" and a disabled qualifier spinner pass.
		// The same form with an enabled qualifier spinner still on its placeholder fails. "Other"
		// is accepted for every spinner.
		if (!vinNumber.equalsIgnoreCase("") && sprYear != null
				&& sprMake != null && sprModel != null
				&& sprModel.getSelectedItem() != null
				&& !sprModel.getSelectedItem().toString()
						.equalsIgnoreCase("Please select vehicle model")
				&& sprEngineSize != null
				&& sprEngineSize.getSelectedItem() != null
				&& !sprEngineSize
						.getSelectedItem()
						.toString()
						.equalsIgnoreCase(
								"Please select vehicle engine size")
				&& (((!sprPowertrain.isEnabled())) || ((arryListPowertrain != null
						&& arryListPowertrain.size() > 0
						&& sprPowertrain.getSelectedItem() != null && !sprPowertrain
						.getSelectedItem()
						.toString()
						.equalsIgnoreCase(
								"Please select vehicle powertrain qualifier"))))
				&& !edtVehicleName.getText().toString().trim().equalsIgnoreCase("")) {

			// A year of "Other" falls back to the bean's year. With no bean it stays "Other", and
			// setYear is skipped below.
			String year = "Other";
			if (sprYear.getSelectedItem() != null
					&& !sprYear.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				year = sprYear.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null) {
				year = Integer.toString(beanVehicleIdentification.getYear());
			}
			AndroidLog.e(TAG, "Year: " + year);
			// A make of "Other", or an empty make spinner, falls back to the bean's make, and
			// otherwise to an empty string.
			String make = "";
			if (sprMake.getSelectedItem() != null
					&& !sprMake.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				make = sprMake.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getMake() != null) {
				make = beanVehicleIdentification.getMake();
			}
			AndroidLog.e(TAG, "Make: " + make);
			// Model has no bean fallback, so "Other" saves an empty model.
			String model = "";
			if (sprModel.getSelectedItem() != null
					&& !sprModel.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				model = sprModel.getSelectedItem().toString();
			}
			AndroidLog.e(TAG, "Model: " + model);
			// Engine size is the spinner text as is. "Other" is skipped when setting it below; any
			// other value must parse as a float.
			String engineSize = "Other";
			if (sprEngineSize.getSelectedItem() != null) {
				engineSize = sprEngineSize.getSelectedItem().toString();
			}
			AndroidLog.e(TAG, "EngineSize: " + engineSize);
			String vehicleTrim = "";
			if (sprVehicleTrim.getSelectedItem() != null
					&& !sprVehicleTrim.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				vehicleTrim = sprVehicleTrim.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTrim() != null) {
				vehicleTrim = beanVehicleIdentification.getVehicleTrim();
			}
			AndroidLog.e(TAG, "VehicleTrim: " + vehicleTrim);
			String vehicleTransmission = "";
			if (sprVehicleTransmission.getSelectedItem() != null
					&& !sprVehicleTransmission.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				vehicleTransmission = sprVehicleTransmission
						.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTransmission() != null) {
				vehicleTransmission = beanVehicleIdentification
						.getVehicleTransmission();
			}
			AndroidLog.e(TAG, "Vehicle Transmission: " + vehicleTransmission);

			// Engine code takes any selected text, including "Other", and uses the bean only when
			// nothing is selected.
			String engineCode = "";
			if (sprEngineCode.getSelectedItem() != null) {
				engineCode = sprEngineCode.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getEngineCode() != null) {
				engineCode = beanVehicleIdentification.getEngineCode();
			}
			AndroidLog.e(TAG, "Engine Code: " + engineCode);

			// The qualifier stays empty when no qualifiers were listed, and "Other" also leaves it
			// empty.
			String powerTrain = "";
			if (arryListPowertrain != null && arryListPowertrain.size() > 0) {
				if (sprPowertrain.getSelectedItem() != null
						&& !sprPowertrain.getSelectedItem().toString()
								.equalsIgnoreCase("Other")) {
					powerTrain = sprPowertrain.getSelectedItem().toString();
				}
				AndroidLog.e(TAG, "Powertrain Qualifier: "
						+ powerTrain);
			}

			DBHelper dbHelder = new DBHelper(VehicleIdentificationActivity.this);

			VehicleIdentificationBean bean = new VehicleIdentificationBean();
			bean.setVinNumber(vinNumber);
			bean.setMacAddress(Preferences.getOBDMACAddCurr());
			// Unlike updateVehicleDetails, "Other" does not set -1 here, so the bean keeps its
			// default engine size.
			if (!engineSize.equalsIgnoreCase("Other")) {
				bean.setEngineSize(Float.parseFloat(engineSize));
			}
			bean.setMake(make);
			bean.setModel(model);
			if (!year.equalsIgnoreCase("Other")) {
				bean.setYear(Integer.parseInt(year));
			}
			// The decoded model-year id is carried over only when it is positive.
			if(beanVehicleIdentification != null && beanVehicleIdentification.getModelYearId() > 0){
				bean.setModelYearId(beanVehicleIdentification.getModelYearId());
			}
			
			// An existing record for this VIN is updated under its id whether or not an address
			// came with the intent; only a missing record leads to an insert.
			VehicleIdentificationBean tempBean = dbHelder.getVehicleIdentificationForVIN(vinNumber);

			bean.setVehicleName(edtVehicleName.getText().toString().trim());
			bean.setVehicleTrim(vehicleTrim);
			bean.setVehicleTransmission(vehicleTransmission);
			bean.setEngineCode(engineCode);
			bean.setPowerTrainQualifier(powerTrain);
			// 8th VIN character identifies the engine
			bean.setEngineVinIdentification(vinNumber.length() > 7 ? vinNumber.substring(7, 8) : "");

			if ((deviceMacAddress != null && tempBean != null)) {
				dbHelder.updateVehicleIdentificationDetails(
						tempBean.get_id(), bean);

			}else if(tempBean != null){
				dbHelder.updateVehicleIdentificationDetails(
						tempBean.get_id(), bean);
			} else {
				dbHelder.insertVehicleIdentificationDetails(bean);
			}

			dbHelder.close();
			
			// An address from the intent becomes the stored current OBD address that
			// startBTService falls back to.
			if(deviceMacAddress != null){
				Preferences.setOBDMACAddCurr(deviceMacAddress);
			}

			// Continues with trouble-cause loading; completion is reported through onTaskComplete.
			getTroubleShootCause(bean);

		} else {
			Utils.displayAlertDialog(VehicleIdentificationActivity.this,
					getString(R.string.app_name),
					"Please enter all details", getString(R.string.btn_ok), "",
					new OnClickListener() {
						public void onClick(View v) {
							Utils.dialog.dismiss();
						}
					}, null);
		}

	}

	/**
	 * Edit-mode save with the same checks and field rules as saveNewVehicleDetails. Here the VIN,
	 * MAC address and engine VIN character come from the passed bean, and the record is updated
	 * under the bean's id.
	 */
	private void updateVehicleDetails() {
		if (!beanVehicleIdentification.getVinNumber().equalsIgnoreCase("")
				&& sprYear != null && sprMake != null && sprModel != null
				&& sprModel.getSelectedItem() != null
				&& !sprModel.getSelectedItem().toString()
						.equalsIgnoreCase("Please select vehicle model")
				&& sprEngineSize != null
				&& sprEngineSize.getSelectedItem() != null
				&& !sprEngineSize
						.getSelectedItem()
						.toString()
						.equalsIgnoreCase(
								"Please select vehicle engine size")
				&& (((!sprPowertrain.isEnabled())) || ((arryListPowertrain != null
						&& arryListPowertrain.size() > 0
						&& sprPowertrain.getSelectedItem() != null && !sprPowertrain
						.getSelectedItem()
						.toString()
						.equalsIgnoreCase(
								"Please select vehicle powertrain qualifier"))))
				&& !edtVehicleName.getText().toString().trim().equalsIgnoreCase("")) {

			String year = "Other";
			if (sprYear.getSelectedItem() != null
					&& !sprYear.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				year = sprYear.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null) {
				year = Integer.toString(beanVehicleIdentification.getYear());
			}
			AndroidLog.e(TAG, "Year: " + year);
			String make = "";
			if (sprMake.getSelectedItem() != null
					&& !sprMake.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				make = sprMake.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getMake() != null) {
				make = beanVehicleIdentification.getMake();
			}
			AndroidLog.e(TAG, "Make: " + make);
			String model = "";
			if (sprModel.getSelectedItem() != null
					&& !sprModel.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				model = sprModel.getSelectedItem().toString();
			}
			AndroidLog.e(TAG, "Model: " + model);
			String engineSize = "Other";
			if (sprEngineSize.getSelectedItem() != null) {
				engineSize = sprEngineSize.getSelectedItem().toString();
			}
			AndroidLog.e(TAG, "EngineSize: " + engineSize);
			String vehicleTrim = "";
			if (sprVehicleTrim.getSelectedItem() != null
					&& !sprVehicleTrim.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				vehicleTrim = sprVehicleTrim.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTrim() != null) {
				vehicleTrim = beanVehicleIdentification.getVehicleTrim();
			}
			AndroidLog.e(TAG, "VehicleTrim: " + vehicleTrim);
			String vehicleTransmission = "";
			if (sprVehicleTransmission.getSelectedItem() != null
					&& !sprVehicleTransmission.getSelectedItem().toString()
							.equalsIgnoreCase("Other")) {
				vehicleTransmission = sprVehicleTransmission
						.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getVehicleTransmission() != null) {
				vehicleTransmission = beanVehicleIdentification
						.getVehicleTransmission();
			}
			AndroidLog.e(TAG, "Vehicle Transmission: " + vehicleTransmission);

			String engineCode = "";
			if (sprEngineCode.getSelectedItem() != null) {
				engineCode = sprEngineCode.getSelectedItem().toString();
			} else if (beanVehicleIdentification != null
					&& beanVehicleIdentification.getEngineCode() != null) {
				engineCode = beanVehicleIdentification.getEngineCode();
			}
			AndroidLog.e(TAG, "Engine Code: " + engineCode);

			String powerTrain = "";
			if (arryListPowertrain != null && arryListPowertrain.size() > 0) {
				if (sprPowertrain.getSelectedItem() != null
						&& !sprPowertrain.getSelectedItem().toString()
								.equalsIgnoreCase("Other")) {
					powerTrain = sprPowertrain.getSelectedItem().toString();
				}
				AndroidLog.e(TAG, "Powertrain Qualifier: "
						+ powerTrain);
			}

			DBHelper dbHelder = new DBHelper(VehicleIdentificationActivity.this);

			VehicleIdentificationBean bean = new VehicleIdentificationBean();
			bean.setVinNumber(beanVehicleIdentification.getVinNumber());
			bean.setMacAddress(beanVehicleIdentification.getMacAddress());
			// Here "Other" stores -1 as the unknown engine size, matching the -1.0f value the
			// runnables test.
			if (!engineSize.equalsIgnoreCase("Other")) {
				bean.setEngineSize(Float.parseFloat(engineSize));
			}else{
				bean.setEngineSize(-1);
			}
			bean.setMake(make);
			bean.setModel(model);
			if (!year.equalsIgnoreCase("Other")) {
				bean.setYear(Integer.parseInt(year));
			}else{
				bean.setYear(beanVehicleIdentification.getYear());
			}
			if(beanVehicleIdentification != null && beanVehicleIdentification.getModelYearId() > 0){
				
				bean.setModelYearId(beanVehicleIdentification.getModelYearId());
			}
			
			bean.setVehicleName(edtVehicleName.getText().toString().trim());
			bean.setVehicleTrim(vehicleTrim);
			bean.setVehicleTransmission(vehicleTransmission);
			bean.setEngineCode(engineCode);
			bean.setPowerTrainQualifier(powerTrain);
			bean.setEngineVinIdentification(beanVehicleIdentification.getVinNumber().length() > 7
					? beanVehicleIdentification.getVinNumber().substring(7, 8) : "");

			// Updated under the id of the record passed in, not looked up by VIN.
			dbHelder.updateVehicleIdentificationDetails(
					beanVehicleIdentification.get_id(), bean);


			dbHelder.close();

			getTroubleShootCause(bean);

		} else {
			Utils.displayAlertDialog(VehicleIdentificationActivity.this,
					getString(R.string.app_name),
					"Please enter all details", getString(R.string.btn_ok), "",
					new OnClickListener() {
						public void onClick(View v) {
							Utils.dialog.dismiss();
						}
					}, null);
		}

	}
	
	/**
	 * Builds the GET path for the secondary decoder from the key, the first ten characters of the
	 * SHA1 control sum, and the VIN, ending in .json. The reply is tagged VIN_DECODER. strSHA1
	 * must be at least ten characters long, or substring throws.
	 */
	private void callVinDecoder(String strSHA1) {
		String apiURL = "http://api.vindecoder.eu/2.0/YOUR_VIN_DECODER_API_KEY/"
				+ strSHA1.substring(0, 10) + "/decode/" + vinNumber
				+ ".json";

		APIRequest apiRequest = new APIRequest(apiURL);
		apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				VehicleIdentificationActivity.this, apiRequest,
				"VIN_DECODER", (AsyncTaskCompleteListener<ServiceResponse>) VehicleIdentificationActivity.this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);

	}
	
	/**
	 * Offered when no decoder knows the VIN. Send Email mails the VIN through Utils.sendEmail,
	 * moves to GlobalOptActivity and closes this screen; Cancel only closes the dialog.
	 */
	private void showErrorEmailAlert() {
		Utils.displayAlertDialog(VehicleIdentificationActivity.this,
				getString(R.string.app_name), "Vehicle details not found",
				"Send Email", "Cancel", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						String subject = "VIN NOT FOUND";
						String body = "Below VIN not found\n VIN: "
								+ vinNumber;
						Utils.sendEmail(subject, body,
								VehicleIdentificationActivity.this);

						Intent intent = new Intent(
								VehicleIdentificationActivity.this,
								GlobalOptActivity.class);
						startActivity(intent);
						finish();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				});
	}
	
	/**
	 * Leaving with back also stops the shared Bluetooth service held by the application.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(JalreTraApplication.getAppContext().getBtConnectService() != null){
			
			JalreTraApplication.getAppContext().getBtConnectService().stop();
		}
	}
	
	/**
	 * Switches between manual and decoded input. Manual mode unlocks the VIN field and wires it to
	 * lookup outside edit mode, rebuilds lists via returnRes, and unlocks year and make. Automatic
	 * mode relocks the VIN field outside edit mode, restores decoded values with returnResEdmund,
	 * and locks year, make, trim, transmission and engine code. Model, engine size and qualifier
	 * are never locked here.
	 */
	private void setManualInputEnable(boolean isManual){
		if (isManual) {
			if(!isVehicleEditMode){
			edtVIN.setEnabled(true);
			edtVIN.setBackgroundColor(getResources().getColor(R.color.white));
			edtVIN.setTextColor(getResources().getColor(R.color.black));
			// Pressing Done on the keyboard with a non-empty VIN hides the hint and starts lookup
			// through handlerUI case 0.
			edtVIN.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						String strVIN = edtVIN.getText().toString();

						if (!strVIN.equalsIgnoreCase("")) {
							AndroidLog.e(TAG,
									"Entered VIN: " + strVIN);
							txtVINMessage.setVisibility(View.GONE);
							vinNumber = strVIN;
							pDialog = ProgressDialog.show(
									VehicleIdentificationActivity.this,
									"Please wait", "Retrieving data...");

							handlerUI.sendEmptyMessage(0);

						}
					}
					return false;
				}
			});
			
			// Leaving the field with a typed VIN asks for confirmation before using it. Leaving it
			// empty asks for a VIN and puts focus back. A new listener pair is attached each time
			// manual mode is turned on.
			edtVIN.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					if (!hasFocus) {
						
						final String strVin = ((EditText) v).getText().toString().trim();
						if (strVin != null
								&& !strVin.equalsIgnoreCase("")) {
							Utils.displayAlertDialog(VehicleIdentificationActivity.this,
									getString(R.string.app_name),
									"Do you want to use this VIN: " + strVin,
									getString(R.string.btn_yes), getString(R.string.btn_cancel), new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Utils.dialog.dismiss();
											vinNumber = strVin;
		
											pDialog = ProgressDialog.show(
													VehicleIdentificationActivity.this,
													"Please wait",
													"Retrieving data...");
		
											handlerUI.sendEmptyMessage(0);
										}
									}, new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Utils.dialog.dismiss();
										}
									});
						} else {
							Utils.displayAlertDialog(VehicleIdentificationActivity.this,
									getString(R.string.app_name),
									"Please enter VIN or use \"Scan\" button",
									getString(R.string.btn_ok), null, new OnClickListener() {
										
										@Override
										public void onClick(View vw) {
											Utils.dialog.dismiss();
											v.requestFocus();
											
										}
									}, null);
						}
					}
				}
			});
			}
			// Runs immediately, because this method is called on the UI thread.
			runOnUiThread(returnRes);

			sprYear.setEnabled(true);
			sprYear.setBackgroundResource(R.drawable.bg_spinner);
			sprMake.setEnabled(true);
			sprMake.setBackgroundResource(R.drawable.bg_spinner);

			txtOr.setVisibility(View.VISIBLE);

		} else {
			if(!isVehicleEditMode){
			edtVIN.setEnabled(false);
			txtVINMessage.setVisibility(View.GONE);
			edtVIN.setBackgroundColor(getResources().getColor(R.color.gray_app));
			edtVIN.setTextColor(getResources().getColor(R.color.white));
			}
			// Restores the decoded one-entry year, make, trim and transmission spinners.
			runOnUiThread(returnResEdmund);

			sprYear.setEnabled(false);
			sprYear.setBackgroundResource(R.drawable.bg_spinner_gray);
			sprMake.setEnabled(false);
			sprMake.setBackgroundResource(R.drawable.bg_spinner_gray);
			
			sprVehicleTrim.setEnabled(false);
			sprVehicleTrim.setBackgroundResource(R.drawable.bg_spinner_gray);
			sprVehicleTransmission.setEnabled(false);
			sprVehicleTransmission.setBackgroundResource(R.drawable.bg_spinner_gray);
			
			sprEngineCode.setEnabled(false);
			sprEngineCode
					.setBackgroundResource(R.drawable.bg_spinner_gray);
			
			txtOr.setVisibility(View.GONE);

		}
	}
}
