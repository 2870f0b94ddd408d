/*
 * Shows the oxygen sensors saved in Preferences as a list and, each time the fragment starts,
 * makes sure the shared Bluetooth OBD connection is up. connectDevice starts or reuses the
 * application-wide BluetoothConnectService on a worker thread and points its handler at mHandler.
 * mHandler reacts to connection states and retries the stored dongle address once before sending
 * the user to DeviceListActivity. Once connected, the VIN is read on another worker thread, and
 * handlerVIN decides whether the car is new, already current, or must be picked from the saved
 * vehicles. A broadcast receiver registered on start and removed on stop ends the session when the
 * dongle link drops or the adapter turns off.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.DeviceListActivity;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.adapter.SettingsBankListAdapterOxygen;
import com.jalretra.uci.android.beans.SettingsBankListBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.oxygen.OxygenData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This Fragment is used to show the list of oxygen sensors.
 */
public class SettingsBankOxyFragment extends BaseFragment
{
	private static final String TAG = "SettingsBankOxyFragment";

	private TextView txtApp;
	private ImageView imgLogo, imgHelp, imgVehicle, imgConnectionStatus, imgBack;
	
	private ListView listView;
	private SettingsBankListAdapterOxygen m_adapter;
	/**
	 * Filled only by getBankSensorList, with eight fixed bank and sensor rows; the list view shows
	 * alOxygenData through m_adapter instead.
	 */
	private ArrayList<SettingsBankListBean> bankSensorRows = new ArrayList<SettingsBankListBean>();

	private View view = null;
	
	private static final int REQUEST_CODE_QR = 101;
		
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Both request codes go to the host activity's startActivityForResult, so their results arrive
	 * in the activity, not in this fragment.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	// Get local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	// Member fields
	private BluetoothDevice device = null;
	private ArrayList<OxygenData> alOxygenData;

	private ProgressDialog pDialog;
	/**
	 * Becomes true once the stored dongle address has been tried and has failed, or when no
	 * address was stored. From then on startBTService(null) keeps the previous device, and the
	 * next STATE_NOT_CONNECTED shows the new-dongle dialog instead of retrying. Nothing in this
	 * fragment sets it back to false.
	 */
	private boolean isPrefMacAddUsed = false;
	private SelectVehicleListAdapter vehicleListAdapter;
	/**
	 * Kept as a field so the receiver can close the VIN picker when the link or the adapter goes
	 * down.
	 */
	Dialog dialogSelectVin;
	private ListView vehicleListView;
	/**
	 * Set only by the select-VIN dialog's OK button; getVINFromDevice uses a local variable of the
	 * same name.
	 */
	private String vinNumber;

	/**
	 * Null whenever no receiver is registered. setBroadcastReceiver checks it to avoid registering
	 * twice, and onStop resets it.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.settings_bank_oxy_fragment_layout, container, false);

		txtApp = (TextView) view.findViewById(R.id.txtAppSmall);
		txtApp.setText(R.string.settings);

		imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		imgVehicle = (ImageView) view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);

		imgConnectionStatus = (ImageView) view.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		// The icon starts out as connected. The tag string set next to each image change is what
		// clickListener compares to decide whether a tap reconnects.
		imgConnectionStatus.setTag(getString(R.string.device_connected));

		imgBack = (ImageView) view.findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(clickListener);

		listView = (ListView) view.findViewById(R.id.listBank);

		try
		{
			// If the saved list cannot be read, the exceptions below are only printed, m_adapter
			// is not set here, and the list view receives whatever m_adapter already holds.
			alOxygenData = Preferences.getOxyGenSensor();
			// None are saved until the Monitor tab has looked for the sensors: no rows then.
			if (alOxygenData == null) alOxygenData = new ArrayList<OxygenData>();
			m_adapter = new SettingsBankListAdapterOxygen(mActivity, R.layout.row_settings_bank_oxy_list_item, alOxygenData);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		listView.setAdapter(m_adapter);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Closes any shared Utils dialog left open before a new connection attempt begins.
		if (Utils.dialog != null && Utils.dialog.isShowing())
			Utils.dialog.dismiss();

		// Runs on every start, so coming back to the fragment rechecks the connection.
		connectDevice();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		try
		{
			// One unregisterReceiver call removes all four filter registrations. The exception is
			// swallowed for the case where nothing was registered, such as when Bluetooth was off
			// or missing at start. Clearing the field lets the next start register a fresh
			// receiver.
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This Method is used to get the List for sensors
	 */
	private void getBankSensorList()
	{
		// Rebuilds the list from scratch in order: bank 1 sensors 1 to 4, then bank 2 sensors 1 to
		// 4, eight rows in all.
		bankSensorRows = new ArrayList<SettingsBankListBean>();
		SettingsBankListBean bean = new SettingsBankListBean();
		bean.setBank("Bank 1,");
		bean.setSensor("Sensor 1");
		bankSensorRows.add(bean);

		SettingsBankListBean bean1 = new SettingsBankListBean();
		bean1.setBank("Bank 1,");
		bean1.setSensor("Sensor 2");
		bankSensorRows.add(bean1);

		SettingsBankListBean bean2 = new SettingsBankListBean();
		bean2.setBank("Bank 1,");
		bean2.setSensor("Sensor 3");
		bankSensorRows.add(bean2);

		SettingsBankListBean bean3 = new SettingsBankListBean();
		bean3.setBank("Bank 1,");
		bean3.setSensor("Sensor 4");
		bankSensorRows.add(bean3);

		SettingsBankListBean bean4 = new SettingsBankListBean();
		bean4.setBank("Bank 2,");
		bean4.setSensor("Sensor 1");
		bankSensorRows.add(bean4);

		SettingsBankListBean bean5 = new SettingsBankListBean();
		bean5.setBank("Bank 2,");
		bean5.setSensor("Sensor 2");
		bankSensorRows.add(bean5);

		SettingsBankListBean bean6 = new SettingsBankListBean();
		bean6.setBank("Bank 2,");
		bean6.setSensor("Sensor 3");
		bankSensorRows.add(bean6);

		SettingsBankListBean bean7 = new SettingsBankListBean();
		bean7.setBank("Bank 2,");
		bean7.setSensor("Sensor 4");
		bankSensorRows.add(bean7);
		// returnRes works on the adapter, so it is posted to the UI thread; it empties m_adapter
		// rather than loading these rows.
		mActivity.runOnUiThread(returnRes);
	}

	/**
	 * Clears the sensor list and refreshes it on the UI thread.
	 */
	private Runnable returnRes = new Runnable()
	{
		@Override
		public void run()
		{
			m_adapter.clear();
			m_adapter.notifyDataSetChanged();
		}
	};

	private void connectDevice()
	{
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			// With no adapter nothing else happens: no receiver is registered and no progress
			// dialog is shown.
			Toast.makeText(mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
		else
		{
			// If BT is not on, request that it be enabled.
			if (!mBluetoothAdapter.isEnabled())
			{
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The user's answer goes to the activity. This fragment tries again on its next
				// start, or when the disconnected icon is tapped.
				mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				// Marking the icon as not connected is what lets clickListener call connectDevice
				// again.
				imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
				imgConnectionStatus.setTag(getString(R.string.title_not_connected));
			}
			else
			{
				// Receiver and service setup run off the UI thread, and the progress dialog is
				// shown right after the worker starts.
				Thread th = new Thread(new Runnable()
				{
					public void run()
					{
						// Gives this worker thread a Looper, so any Handler created while it runs
						// has one to bind to.
						Looper.prepare();

						setBroadcastReceiver();
						// A missing service, or any state other than connected, leads to a new
						// connect attempt with the stored address.
						if (JalreTraApplication.getAppContext().getBtConnectService() == null)
						{
							startBTService(null);
						}
						else if (JalreTraApplication.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)
						{
							startBTService(null);
						}
						else
						{
							// Reattaches the service to mHandler so later state changes still
							// reach this fragment.
							JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
							// The service is already connected, so no new connection is started here.
							// Message 3 only closes the "Connecting..." dialog shown below.
							mHandlerUI.sendEmptyMessage(3);
						}
					}
				});

				th.start();
				// pDialog is assigned only after the worker has started, which is why every place
				// that dismisses it checks for null and isShowing first.
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
		}
	}

	/**
	 * Called from the worker thread in connectDevice. It registers at most once until onStop
	 * clears the field.
	 */
	private void setBroadcastReceiver()
	{
		// Broadcast receiver that listens for Bluetooth connection and adapter state changes

		if (BROADCAST_RECEIVER == null)
		{
			BROADCAST_RECEIVER = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();

					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
					{
						// Nothing to do when connected
					}
					else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
					{
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					}
					else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
					{
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Returns early, leaving the session untouched, when isOtherDevice reports
						// true for this intent and device.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;

						if (dialogSelectVin != null && dialogSelectVin.isShowing()) 
						{
							dialogSelectVin.dismiss();
						}
						
						// The shared service is stopped before the icon, the session and the user
						// are told about the disconnect.
						if (JalreTraApplication.getAppContext().getBtConnectService() != null) JalreTraApplication.getAppContext().getBtConnectService().stop();
						
						imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
						// The not-connected tag lets a tap on the icon start a reconnect.
						imgConnectionStatus.setTag(getString(R.string.title_not_connected));

						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);
					}
					else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
					{
						// Only STATE_OFF is handled. The teardown matches the ACL-disconnect
						// branch, except that it does not check which device was involved; every
						// other adapter state is ignored.
						final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						switch (state)
						{
							case BluetoothAdapter.STATE_OFF:
								if (dialogSelectVin != null && dialogSelectVin.isShowing()) 
								{
									dialogSelectVin.dismiss();
								}
								
								if (JalreTraApplication.getAppContext().getBtConnectService() != null) JalreTraApplication.getAppContext().getBtConnectService().stop();
								
								imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
								imgConnectionStatus.setTag(getString(R.string.title_not_connected));

								Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
								Utils.showDeviceDisconnectedDialog(mActivity, null);
								break;
						}
					}
				}
			};

			// The same receiver is registered four separate times, and onStop's single unregister
			// removes them all.
			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter1);

			IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter2);

			IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter3);

			IntentFilter filter4 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter4);
		}
	}

	/**
	 * Only ever called with null here, so the address comes from Preferences. Example: with a
	 * stored address and the flag false, device is resolved from that address. With no stored
	 * address, the flag turns true and device keeps its earlier value, which is null on the first
	 * start.
	 */
	private void startBTService(String mcAddr)
	{
		if (mcAddr != null)
		{
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		}
		else
		{
			String address = Preferences.getOBDMACAddCurr();
			if (address == null) isPrefMacAddUsed = true;
			
			if (!isPrefMacAddUsed)
			{
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}

		// Initialize the BluetoothConnectService to perform bluetooth connections
		if (JalreTraApplication.getAppContext().getBtConnectService() == null)
		{
			// The service is built with mActivity and kept application-wide, so later calls reuse
			// it instead of creating another.
			BluetoothConnectService btConnectService = new BluetoothConnectService(mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
		}
		else
		{
			JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
		}
		
        if (JalreTraApplication.getAppContext().getBtConnectService() != null) 
        {
            // Only if the state is none (0), do we know that we haven't started already
            if (JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) 
            {
                // Start the Bluetooth service
            	JalreTraApplication.getAppContext().getBtConnectService().start();
            }
        }
		
		// connect is issued whether or not start() ran, using whatever device holds at this point.
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	/**
	 * Runs on the worker thread that mHandler starts on STATE_CONNECTED, because it uses the
	 * command result as soon as the call returns. It reports one of four codes to handlerVIN.
	 */
	private void getVINFromDevice()
	{
		JalreTraApplication.getAppContext().resetBT();

		VinCommand vinCommand = new VinCommand();
		vinCommand = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);
		if (vinCommand != null) 
		{
			// This local variable shadows the vinNumber field.
			String vinNumber = vinCommand.getFormattedResult();
			if (vinNumber != null && !vinNumber.equalsIgnoreCase(""))
			{
				// The case-insensitive comparison with the stored VIN gives code 0 when they
				// differ and 1 when they match. An empty reply gives 2, and a null command gives
				// 3.
				if (!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber))
					handlerVIN.sendEmptyMessage(0);
				else
					handlerVIN.sendEmptyMessage(1);
			}
			else
			{
				handlerVIN.sendEmptyMessage(2);
			}
		}
		else
		{
			handlerVIN.sendEmptyMessage(3);
		}
	}

	private Handler handlerVIN = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every outcome first closes the connecting dialog.
			if (pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			
			switch (msg.what)
			{
				case 0:
					// A different car: OK stops the service and finishes the activity with
					// RESULT_OK, returning the dongle's MAC under EXTRA_DEVICE_ADDRESS.
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "New Vehicle Found", getString(R.string.btn_ok), "", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Utils.dialog.dismiss();

							if (JalreTraApplication.getAppContext().getBtConnectService() != null) JalreTraApplication.getAppContext().getBtConnectService().stop();

							// Create the result Intent and include the MAC address
							Intent intent = new Intent();
							intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, device.getAddress());

							// Set result and finish this Activity
							mActivity.setResult(Activity.RESULT_OK, intent);
							mActivity.finish();
						}
		
					}, null);

					break;

				case 1:
					// Utils.onDeviceConnected receives mHandlerUI, whose
					// HANDLER_MESSAGE_SESSION_CREATED case shows the connected message.
					Utils.onDeviceConnected(mActivity, mHandlerUI);
					
					break;
					
				case 2:    // VIN not found or invalid
					
					showSelectVINDialog();
					
					break;
				
				case 3: 
					// The button reads Retry, but it only closes the alert; nothing here
					// reconnects or reads the VIN again.
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "VIN number not found, due to some device connection problem", "Retry", null, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Utils.dialog.dismiss();
						}
					}, null);
					
					break;
			}
		}
	};
	
	/**
	 * The vehicle rows are read and the database is closed before the dialog is built.
	 */
	private void showSelectVINDialog()
	{
		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db.selectAll_VehicleIdentificationDetails();
		db.close();

		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogSelectVin.dismiss();

				if (JalreTraApplication.getAppContext().getBtConnectService() != null) JalreTraApplication.getAppContext().getBtConnectService().stop();

				// Create the result Intent and include the MAC address
				Intent intent = new Intent();
				// New behaves like the new-vehicle case: the service is stopped and the dongle's
				// MAC is returned to the activity's caller.
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, device.getAddress());

				// Set result and finish this Activity
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});

		Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// vehicleListAdapter is assigned below, before show(), so it is set by the time OK
				// can be tapped.
				if(vehicleListAdapter!=null)
				{
					// null or empty means nothing was picked, and the dialog stays open.
					vinNumber=vehicleListAdapter.getSelectedVin();
					AndroidLog.e(TAG,"selected VIN: "+vinNumber);
					if(vinNumber != null && !vinNumber.equalsIgnoreCase(""))
					{
						DBHelper dbHelper=new DBHelper(mActivity);
						
						VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						// Links the chosen saved vehicle to this dongle in the database. It also
						// makes this MAC and VIN the current ones in Preferences, so the next
						// connect uses this dongle and the next VIN check matches.
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(bean.get_id(), bean);
						
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						// From here the flow continues exactly as for a matching VIN, through code
						// 1.
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						
						dialogSelectVin.dismiss();
					}
				}
			}
		});

		vehicleListAdapter = new SelectVehicleListAdapter(mActivity, R.layout.select_vehicle_row, arryVehicles);
		vehicleListView = (ListView) dialogSelectVin.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);
		
		dialogSelectVin.show();
	}
	
	/**
	 * Receives state messages from the shared service once startBTService or connectDevice has set
	 * it as the service's handler.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Constants.MESSAGE_STATE_CHANGE: // State change

					AndroidLog.appendLog(TAG, "SettingsBankOxyFragment MESSAGE_STATE_CHANGE: " + msg.arg1);
					
					switch (msg.arg1)
					{
						case BluetoothConnectService.STATE_CONNECTED: // Connected
							
							if (pDialog != null && pDialog.isShowing()) pDialog.setMessage("Retrieving VIN from car...");
							
							imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
							imgConnectionStatus.setTag(getString(R.string.device_connected));
							
							// The VIN is read on its own thread; its outcome comes back through
							// handlerVIN.
							new Thread(new Runnable()
							{
								public void run()
								{
									getVINFromDevice();
								}
							}).start();
							
							break;
							
						case BluetoothConnectService.STATE_CONNECTING: // Connecting
							if (pDialog != null && pDialog.isShowing())  pDialog.setMessage("Connecting...");
							imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
							imgConnectionStatus.setTag(getString(R.string.device_connecting));
							
							break;
							
						// Idle and listening states are only logged, and the progress dialog stays
						// open.
						case BluetoothConnectService.STATE_NONE:
						case BluetoothConnectService.STATE_LISTEN:
							AndroidLog.e(TAG, "Not Connected....State None...");
							
							break;
							
						case BluetoothConnectService.STATE_NOT_CONNECTED: // Not connected
							AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
							
							// Example: the stored address fails once with the flag false, so the
							// flag turns true and the same device is tried again. A second failure
							// lands in the else branch.
							if (!isPrefMacAddUsed)
							{
								isPrefMacAddUsed = true;
								startBTService(null);
							}
							else
							{
								if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();

								Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.new_obd_dongle_found), getString(R.string.btn_ok), "", new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Utils.dialog.dismiss();
										// Launch the DeviceListActivity to see devices and do scan
										Intent serverIntent = new Intent(mActivity, DeviceListActivity.class);
										// The chosen device is returned to the activity under
										// REQUEST_CONNECT_DEVICE, not to this fragment.
										mActivity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
									}
								},null);
							}
							
							break;
					}
					
					break;
			}
		}
	};
	
	/**
	 * Handles UI updates after the connection to the device is checked.
	 */
	private Handler mHandlerUI = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Constants.HANDLER_MESSAGE_SESSION_CREATED: // Device connected successfully
				{
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.dongle_connected_msg), getString(R.string.btn_ok), null, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Utils.dialog.dismiss();
						}
					}, null);
					
					break;
				}
				// Sent by connectDevice when the service was already connected; it only closes the
				// progress dialog.
				case 3:
					if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
					break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Views are compared by identity, since all four header icons share this listener.
			if (v == imgBack)
			{
				mActivity.popFragments();
			}
			else if (v == imgHelp)
			{
				Utils.showHelpDialog(mActivity, "");
			}
			else if (v == imgVehicle)
			{
				// Finishes with RESULT_OK but no intent, unlike the results that carry the MAC
				// address.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
			else if (v == imgConnectionStatus)
			{
				// The tag mirrors the icon. Only the not-connected state, set on a
				// Bluetooth-enable request, an ACL disconnect or the adapter turning off, starts a
				// new attempt. Taps while connecting or connected do nothing.
				if ((imgConnectionStatus.getTag().toString().equalsIgnoreCase(getString(R.string.title_not_connected))))
				{
					connectDevice();
				}
			}
		}
	};
}
