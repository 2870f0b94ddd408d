/*
 * Runs the settings screen: it hosts the General, Dashboard and Info child pages, shows the OBD
 * dongle's link state and drives a sync of trouble-cause data from a web service into the local
 * database. On start it makes sure Bluetooth is on, registers a receiver for link and adapter
 * changes, and connects the application-wide BluetoothConnectService to a dongle, whose state
 * changes arrive on mHandler. Once connected, the VIN is read on a worker thread and compared with
 * the stored current VIN, and handlerVIN acts on the outcome. Every web reply comes back to
 * onTaskComplete keyed by a method name, so a sync is a chain: request, file fetch, then
 * decryption and insert in syncData. The field pDialog is shared by all these steps and is closed
 * by whichever step ends the chain.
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
import android.support.v4.app.Fragment;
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
import com.jalretra.uci.android.adapter.SettingsListAdapter;
import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.SyncResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.ApiCrypter;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.DeviceUuidFactory;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.APIRequest.RequestMethod;
import com.quarovel.obdwebservice.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SettingsTabFragment extends BaseFragment implements AsyncTaskCompleteListener<ServiceResponse>{
	private static final String TAG = "SettingsTabFragment";
		
	protected int getItemLayout() {
        return R.layout.row_settings_list_item;
    }
	
	/**
	 * Options read by buildController when it configures a DragSortController: removal is off and
	 * sorting and dragging are on by default. A change takes effect only on a controller built
	 * after it.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    
	private View view = null;
	private TextView txtApp;
	private ImageView imgHelp, imgVehicle, imgSync, imgSyncAlert, imgGenericMode;
	private Button btnDashboard, btnGeneral, btnInfo;
	private LinearLayout layoutContent;
	private TextView txtDateUpdated;
	private ProgressDialog pDialog;
	private ImageView imgConnectionStatus;
	
	
	// Obd dongle device bean
	private BluetoothDevice device;
	/**
	 * Last VIN taken from a QR scan or from the select-vehicle dialog; getVINFromDevice uses its
	 * own local variable of the same name instead.
	 */
	private String vinNumber;
	private BluetoothAdapter mBluetoothAdapter = null;
	private SelectVehicleListAdapter vehicleListAdapter;
	/**
	 * Kept as a field so the broadcast receiver can close it when the dongle link drops or the
	 * adapter turns off.
	 */
	Dialog dialogSelectVin;
	private ListView vehicleListView;
	private ArrayList<String> list;
	private SettingsListAdapter adapter;
	private String[] array; 
	private DragSortListView listView;
    private DragSortController mController;
    
    /**
     * Request codes for startActivityForResult on the host activity; onActivityResult branches on
     * them, and the QR result is read from the "SCAN_RESULT" extra.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CODE_QR = 101;
    
    /**
     * True once the stored dongle address has been tried or turns out to be absent. In
     * STATE_NOT_CONNECTED a false value buys exactly one automatic retry: it is set true and
     * startBTService(null) reconnects the same device, and a second failure then shows the dongle
     * picker.
     */
    private boolean isPrefMacAddUsed = false;
    /**
     * Null means not registered; setBroadcastReceiver creates and registers it once, and onDestroy
     * unregisters it and sets it back to null.
     */
    private BroadcastReceiver BROADCAST_RECEIVER = null;
    
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.settings_tab_fragment_layout, container, false);
		txtApp = (TextView)view.findViewById(R.id.txtApp);
		txtApp.setText(R.string.settings);
		
		imgHelp = (ImageView)view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);
		
		imgVehicle = (ImageView)view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);
		
		imgGenericMode = (ImageView)view.findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);
		
		// In global opt mode the generic-mode icon takes the vehicle icon's place, and tapping it
		// switches back to normal mode.
		if(Preferences.isGlobalOptMode()){
			imgGenericMode.setVisibility(View.VISIBLE);
			imgVehicle.setVisibility(View.GONE);
		}
		
		// connection status image icon
		imgConnectionStatus = (ImageView)view.findViewById(R.id.imgConnectionStatus);
		// The icon starts as connected; its tag string, not the image, is what the click listener
		// compares to decide whether a tap should reconnect.
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);
		imgConnectionStatus.setTag(getString(R.string.device_connected));
		// state 3: connected
		if(JalreTraApplication.getAppContext().getBtConnectService() == null || (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)){
			// No shared service, or one not in STATE_CONNECTED, shows the disconnected image and
			// tag, which makes the icon tappable for a reconnect.
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
			imgConnectionStatus.setTag(getString(R.string.title_not_connected));
		}
		
		btnDashboard = (Button)view.findViewById(R.id.btnDashboard);
		btnDashboard.setOnClickListener(clickListener);
		btnGeneral = (Button)view.findViewById(R.id.btnGeneral);
		btnGeneral.setOnClickListener(clickListener);
		btnInfo = (Button)view.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(clickListener);
		
		imgSync = (ImageView)view.findViewById(R.id.imgSync);
		imgSync.setOnClickListener(clickListener);
		
		imgSyncAlert = (ImageView)view.findViewById(R.id.imgSyncAlert);		
		// The alert stays visible while the stored flag marks a pending sync; handlerUI clears
		// both after a successful import.
		if(Preferences.getSyncUpdateStatus()){
			imgSyncAlert.setVisibility(View.VISIBLE);
		}
		
		txtDateUpdated = (TextView)view.findViewById(R.id.txtDateUpdated);
				
		layoutContent = (LinearLayout)view.findViewById(R.id.layoutContent);
		
		// General is the default child page, and onBackPressed also returns to it from the deeper
		// pages.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.layoutContent, new SettingsGeneralTabFragment());
		ft.commit();
		
		// Shows the last stored sync date, if there is one.
		updateDateText();
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		return this.view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
        // Runs on every start, so coming back to this screen reattaches mHandler to the shared
        // service or starts a new connection.
        connectDevice();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e(TAG, "--onDestroy---");
		
		// The catch absorbs the exception unregisterReceiver throws when the receiver was never
		// registered, for example when Bluetooth was never enabled.
		try{
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		}catch(Exception e){
			
		}
	}

    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				final String address = data.getExtras().getString(Constants.EXTRA_DEVICE_ADDRESS);
				
				// Cleared so that a failure with the newly picked address still gets one automatic
				// retry before the picker is shown again.
				isPrefMacAddUsed = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare gives this worker thread a message queue, which Android
						// requires before a Handler or Toast can be created on it.
						Looper.prepare();
						startBTService(address);
					}
				}).start();
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				// Any older progress dialog is closed first; mHandler later changes this one's
				// message or closes it as state changes arrive.
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// The receiver is registered here because connectDevice skipped that step while
				// the adapter was off.
				setBroadcastReceiver();
				startBTService(null);
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			} else {
				// User did not enable Bluetooth or an error occurred
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				AndroidLog.appendLog(TAG, "SettingsTabFragment BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			}
			break;
		
		case REQUEST_CODE_QR:
			if(resultCode == Activity.RESULT_OK && data != null){
				vinNumber = data.getStringExtra("SCAN_RESULT");
				
				// Only a code longer than 17 characters loses a leading 'I': 'I' plus 17
				// characters leaves those 17, while an 18-character code starting with any other
				// letter is kept whole.
				if(vinNumber.length() > 17){
					Character ch = vinNumber.charAt(0);
					if(ch == 'I'){
						vinNumber = vinNumber.substring(1);
					}
				}
				AndroidLog.appendLog("SettingsTabFragmentScan VIN: ", "" + vinNumber);
				
					// An unknown VIN makes handlerVIN show message 0 and send the user to the
					// vehicle list. A known VIN gets the current dongle's address in its record
					// and in preferences, becomes the current VIN, and handlerVIN runs the
					// connected flow (1).
					if (vinNumber != null && !(vinNumber.equalsIgnoreCase(""))) {
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						if (bean == null) {
							handlerVIN.sendEmptyMessage(0);
						} else {
							// VIN already known, so update the database with the new mac address
							bean.setMacAddress(device.getAddress());
							dbHelper.updateVehicleIdentificationDetails(bean.get_id(), bean);
							Preferences.setOBDMACAddCurr(device.getAddress());
							Preferences.setVIN_Curr(vinNumber);
							
							handlerVIN.sendEmptyMessage(1);
						}
						dbHelper.close();
					}
				}
			break;
		// Shows "Processing..." unless a dialog is already up, then after 3000 ms closes it and
		// switches to normal mode.
		case Constants.REQUEST_SETTINGS:
			// switch to normal mode after a short delay
			if(pDialog == null || (pDialog != null && !pDialog.isShowing()))
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Processing...");
			
			new Handler(){
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();
					Utils.switchToNormalMode(mActivity);
				}
			}.sendEmptyMessageDelayed(0, 3000);
			
			break;
		}
	}
	
	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
	 */
	public SettingsTabFragment() {

	}

	/**
	 * Receives syncData's result from its worker thread: 0 closes the dialog and clears both the
	 * pending-sync flag and its icon, 1 only closes the dialog.
	 */
	private Handler handlerUI = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// Success
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Preferences.setSyncUpdateStatus(false);
				imgSyncAlert.setVisibility(View.GONE);
				break;
			case 1:// Error
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Handed to Utils.onDeviceConnected, whose session-created message shows the dongle-connected
	 * alert; message 3 comes from connectDevice when a service already exists and only closes the
	 * progress dialog.
	 */
	private Handler mHandlerUI = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.dongle_connected_msg), getString(R.string.btn_ok), null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				break;
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Acts on the VIN check after first closing the progress dialog. Codes: 0 means the VIN
	 * differs or is unknown, 1 means it matches, 2 means the car returned no VIN, and 3 means the
	 * command got no reply.
	 */
	private Handler handlerVIN = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			switch (msg.what) {
			case 0:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getActivity().getString(R.string.vehicle_is_not_recently_connected), getString(R.string.btn_ok), "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();

						if (JalreTraApplication.getAppContext().getBtConnectService() != null)
							JalreTraApplication.getAppContext().getBtConnectService().stop();
						// Clearing the current VIN before opening the vehicle list means no
						// vehicle stays selected for the wrong car.
						Preferences.setVIN_Curr(null);
						Intent intent = new Intent(mActivity, MyVehiclesActivity.class);
						// If MyVehiclesActivity is already in the back stack, the activities above
						// it are finished rather than a new copy being stacked.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}, null);
				break;
			case 1:
				Utils.onDeviceConnected(mActivity, mHandlerUI);
				break;
			case 2:
				showSelectVINDialog();
				break;
			case 3:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "VIN number not found, due to some device connection problem", "Retry", null, new View.OnClickListener() {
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
	 * Installed as the shared service's handler by startBTService and connectDevice; state changes
	 * arrive as MESSAGE_STATE_CHANGE with the new state in arg1.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE: // state change
				AndroidLog.appendLog(TAG, "SettingsTabFragment MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case BluetoothConnectService.STATE_NONE: // none
				case BluetoothConnectService.STATE_LISTEN: // listen
					AndroidLog.e(TAG, "Not Connected....State None...");
					break;
				case BluetoothConnectService.STATE_CONNECTING: // connecting
					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Connecting...");
					// The connecting tag does not match "not connected", so a tap during this
					// phase does not start another connection.
					imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
					imgConnectionStatus.setTag(getString(R.string.device_connecting));
					break;
				case BluetoothConnectService.STATE_CONNECTED: // connected
					
					imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
					imgConnectionStatus.setTag(getString(R.string.device_connected));
					
					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Retrieving VIN from car...");
					// Reading the VIN is blocking I/O with the dongle, so it runs off the main
					// thread and reports back through handlerVIN.
					new Thread(new Runnable() {
						@Override
						public void run() {
							getVINFromDevice();
						}

					}).start();
					break;
				case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					// First failure: flag it and reconnect the same device once. Second failure:
					// close the dialog and offer the dongle picker.
					if (!isPrefMacAddUsed) {
						isPrefMacAddUsed = true;
						startBTService(null);
					} else {
						if (pDialog != null && pDialog.isShowing())
							pDialog.dismiss();
						Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.new_obd_dongle_found), getString(R.string.btn_ok), "", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								// The picked device comes back in the REQUEST_CONNECT_DEVICE case
								// of onActivityResult.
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
	
	//--------------- Event starts ----------------//

	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves every header view and picks the action by comparing the clicked
			// view with each field.
			if (v == imgHelp) {
				getSettingsHelp();
			} else if (v == btnDashboard) {
				// Each tab button colours itself orange, turns the other two dark gray and swaps
				// its page into layoutContent.
				btnDashboard.setBackgroundColor(getResources().getColor(R.color.orange_app));
				btnGeneral.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnInfo.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.layoutContent, new SettingsDashboardTabFragment());
				ft.commit();
			} else if (v == btnGeneral) {
				btnDashboard.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnGeneral.setBackgroundColor(getResources().getColor(R.color.orange_app));
				btnInfo.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.layoutContent, new SettingsGeneralTabFragment());
				ft.commit();
			} else if (v == btnInfo) {
				btnDashboard.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnGeneral.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnInfo.setBackgroundColor(getResources().getColor(R.color.orange_app));
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.layoutContent, new SettingsInfoTabFragment());
				ft.commit();
			} else if (v == imgVehicle) {
				// Finishes the host with RESULT_OK, handing control back to the screen that opened
				// it.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else if (v == imgSync) {
				checkSync();
			}else if (v == imgConnectionStatus) {
				// Only the not-connected tag triggers a reconnect; the shared service is stopped
				// first and connectDevice then runs its usual sequence.
				if (imgConnectionStatus.getTag().toString().equalsIgnoreCase(getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext().getBtConnectService() != null)
						JalreTraApplication.getAppContext().getBtConnectService().stop();
					
					connectDevice();
				}
			}else if (v == imgGenericMode) {
				 Utils.switchToNormalMode(mActivity);
			}
		}
	};
	
	/**
	 * Moves an item by removing it and inserting it at the target: from 0 to 2 in [A,B,C] gives
	 * [B,C] after removal and [B,C,A] after insertion. Equal positions change nothing.
	 */
	private DropListener onDrop = new DragSortListView.DropListener() {            
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                String item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };
	

    /**
     * Removes the item at the given list position from the adapter.
     */
    private RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
        }
    };
	
	public DragSortController getController() {
        return mController;
    }
	
	/**
	 * Builds a controller that uses the drag handle and click-remove view ids in each row and
	 * takes its options from the public fields; it is returned, not stored in mController.
	 */
	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
	}
	
	@Override
	public boolean onBackPressed() {
		// When the child is one of the detail pages, the General page is restored and true
		// consumes the back press; any other child leaves the decision to the base class.
		FragmentManager fm = getFragmentManager();
		// get current fragment
		Fragment frg = null;
		frg = fm.findFragmentById(R.id.layoutContent);

		if ((frg instanceof PrivacySettingsFragment) || (frg instanceof TechSupportFragment) || (frg instanceof HardwareVersionFragment) || (frg instanceof SoftwareVersionFragment)
				|| (frg instanceof ProfileFragment)) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.layoutContent, new SettingsGeneralTabFragment());
			ft.commit();
			return true;
		} else {
			return super.onBackPressed();
		}
	}
	
	//--------------- Event ends ----------------//

	private void checkSync() {
		// Opens the dialog the whole sync chain shares. A current VIN found in the database sends
		// the vehicle's details. With no such vehicle in global opt mode, a generic request is
		// sent if generic rows already exist, or get_trouble_shoot_cause is called otherwise.
		// Failing both, the dialog is simply closed.
		pDialog = ProgressDialog.show(mActivity, "Please wait", "Retrieving data...");
		
		DBHelper db = new DBHelper(mActivity);
		VehicleIdentificationBean bean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		db.close();
		
		
		if (bean != null) {

			APIRequest apiRequest = new APIRequest(Constants.URL_SYNC);
			apiRequest.setRequestMethod(RequestMethod.POST);

			apiRequest.addParam("vin", bean.getVinNumber());
			apiRequest.addParam("email", Preferences.getEmail());
			apiRequest.addParam("make", bean.getMake());
			apiRequest.addParam("model", bean.getModel());

			// A stored year of -1 marks it unknown and is sent as an empty value.
			if (bean.getYear() == -1) {
				apiRequest.addParam("year", "");
				AndroidLog.e("Sync", "year: ");
			} else {
				apiRequest.addParam("year", Integer.toString(bean.getYear()));
				AndroidLog.e("Sync", "year: " + bean.getYear());
			}
			// The float engine size is sent in Float.toString form, for example 2.0 as "2.0".
			apiRequest.addParam("engine", Float.toString(bean.getEngineSize()));

			DeviceUuidFactory uuFac = new DeviceUuidFactory(mActivity);
			UUID uuid = uuFac.getDeviceUuid();
			String device_id = uuid.toString();
			AndroidLog.e("Sync", "deviceId: " + device_id);
			apiRequest.addParam("deviceid", device_id);

			// get date time
			Date date = new Date();
			// Timestamp in 24-hour "yyyy-MM-dd HH:mm:ss" form, using the device's default locale
			// and time zone.
			SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strDateTime = dateParser.format(date);
			AndroidLog.e("Sync", "date: " + strDateTime);
			apiRequest.addParam("date", strDateTime);
			apiRequest.addParam("devicetype", "android");

			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "sync", this);
			// The reply arrives in onTaskComplete under the method name "sync", and the same
			// dialog stays open for the next step.
			serviceCallHelper.callServiceAsyncTask(false, pDialog);
		
		}else if (Preferences.isGlobalOptMode()) {
			
			// check for the generic data in Db
			DBHelper database = new DBHelper(mActivity);
			// The table name matches the generic make, model and year sent below; a row count
			// above 0 means generic data was imported before.
			String tableName = "Generic_Generic_1800";
			int codeCount = database.getTroubleCauseInfoCount(tableName);
			database.close();
			
			if(codeCount > 0){
				// code already is synced
				APIRequest apiRequest = new APIRequest(Constants.URL_SYNC);
				apiRequest.setRequestMethod(RequestMethod.POST);

				apiRequest.addParam("vin", "");
				apiRequest.addParam("email", (Preferences.getEmail() != null ? Preferences.getEmail() : ""));
				apiRequest.addParam("make", "Generic");
				apiRequest.addParam("model", "Generic");

				apiRequest.addParam("year", "1800");
				AndroidLog.e("Sync", "year: 1800");
				apiRequest.addParam("engine", "");

				DeviceUuidFactory uuFac = new DeviceUuidFactory(mActivity);
				UUID uuid = uuFac.getDeviceUuid();
				String device_id = uuid.toString();
				AndroidLog.e("Sync", "deviceId: " + device_id);
				apiRequest.addParam("deviceid", device_id);

				// get date time
				Date date = new Date();
				SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strDateTime = dateParser.format(date);
				AndroidLog.e("Sync", "date: " + strDateTime);
				apiRequest.addParam("date", strDateTime);
				apiRequest.addParam("devicetype", "android");

				ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "sync", this);
				serviceCallHelper.callServiceAsyncTask(false, pDialog);
			}else{
				// With no generic rows yet, the first fetch must also create the table, which the
				// get_trouble_shoot_cause reply provides.
				getTroubleShootCause(Preferences.getVIN_Curr());
			}
		} else {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}
	}
	
	private void getTroubleShootCause(String vinNumber) {

		// Builds the first-time generic request: make and model "Generic", year 1800, empty VIN,
		// engine and powertrain fields, plus the device id and the stored dongle address as
		// machineid. The reply is handled under "get_trouble_shoot_cause".
		APIRequest apiRequest = new APIRequest("http://www.obd-service.example/service/service.php?action=gettroubleshootcause");
		apiRequest.setRequestMethod(RequestMethod.POST);

		apiRequest.addParam("vin", "");
		AndroidLog.appendLog(TAG, "VIN: ");

		apiRequest.addParam("make", "Generic");
		AndroidLog.appendLog(TAG, "Make: Generic");

		apiRequest.addParam("model", "Generic");
		AndroidLog.appendLog(TAG, "Model: Generic");

		int year = 1800;
		apiRequest.addParam("year", "" + year);
		AndroidLog.appendLog(TAG, "year: " + year);

		String strEngine = "";
		apiRequest.addParam("engine", strEngine);
		AndroidLog.appendLog(TAG, "Engine: " + strEngine);
		
		apiRequest.addParam("engine_vin_identifier", "");
		AndroidLog.appendLog(TAG, "engine_vin_identifier: ");

		apiRequest.addParam("powertrain_qualifier", "");
		AndroidLog.appendLog(TAG, "powertrain_qualifier: ");

		DeviceUuidFactory uuFac = new DeviceUuidFactory(mActivity);
		UUID uuid = uuFac.getDeviceUuid();
		String device_id = uuid.toString();
		apiRequest.addParam("deviceid", device_id);
		AndroidLog.appendLog(TAG, "deviceid: " + device_id);

		String machineid = Preferences.getOBDMACAddCurr();
		apiRequest.addParam("machineid", machineid);
		AndroidLog.appendLog(TAG, "machineid: " + machineid);

		apiRequest.addParam("devicetype", "android");
		AndroidLog.appendLog(TAG, "devicetype: android");

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "get_trouble_shoot_cause", this);
		serviceCallHelper.callServiceAsyncTask(false, pDialog);
	}
	
	private void syncData(String resData) {

		// Runs on a worker thread: the downloaded text is decrypted, decoded as UTF-8 and passed
		// whole to insertTroubleCauseTable, then handlerUI receives 0.
		try {
			// Decrypt the data
			ApiCrypter apiCrypter = new ApiCrypter();
			String res = new String(apiCrypter.decrypt(resData), "UTF-8");

			AndroidLog.e("Decrypted Value", "" + res);
			DBHelper db = new DBHelper(mActivity);

			db.insertTroubleCauseTable(res);

			db.close();
			handlerUI.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			
			// An exception whose message contains "unable to close" is still reported as success
			// (0); any other failure sends 1 and leaves the pending-sync flag set.
			if (e.getMessage() != null && e.getMessage().contains("unable to close")) {
				handlerUI.sendEmptyMessage(0);
			} else {
				handlerUI.sendEmptyMessage(1);
			}
		}
	}
	
	private void getSettingsHelp() {
		// Requests the settings help article with no progress dialog; the reply is handled under
		// "help_text".
		APIRequest apiRequest = new APIRequest("http://www.obd-service.example/service/service.php?action=cms&title=" + Constants.EnumHelpType.SettingsHelp.getHelpType());
		apiRequest.setRequestMethod(RequestMethod.POST);

		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "help_text", this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}
	
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// Dispatches on the method name given to ServiceCallHelper; a reply whose data is null
		// matches no branch and nothing is done.
		if (method.equalsIgnoreCase("sync") && serviceResponse.getData() != null) {
			AndroidLog.e("Sync", "Response: " + serviceResponse.getData().toString());
			SyncResponseBean bean = JsonHelper.parseSyncResponse(serviceResponse.getData().toString());

			if (bean != null) {
				// The sync date is saved as soon as the server answers, before the file is fetched
				// or imported.
				Date date = new Date();
				SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strDateTime = dateParser.format(date);
				AndroidLog.e("Sync", "date: " + strDateTime);
				Preferences.setSyncDate(strDateTime);
				updateDateText();

				// An ack of "true" fetches the returned file path with spaces encoded, so "a
				// b.txt" becomes "a%20b.txt", and the result comes back as "read_sync_file". Any
				// other ack shows the server's message.
				if (bean.getSyncAck().equalsIgnoreCase("true")) {
					String filePath = bean.getFilepath().replaceAll(" ", "%20");
					APIRequest apiRequest = new APIRequest(filePath.trim());
					apiRequest.setRequestMethod(RequestMethod.GET);

					ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "read_sync_file", this);
					serviceCallHelper.callServiceAsyncTask(false, pDialog);
				} else {
					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), bean.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.dialog.dismiss();
						}
					}, null);
				}
			} else {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Error with retrieving data", getString(R.string.btn_ok), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				
			}
		} else if (method.equalsIgnoreCase("get_trouble_shoot_cause") && serviceResponse.getData() != null) {
			// The first generic sync: the table is created and its file read as GlobalOptActivity does
			GetTroubleShootCauseResponseBean bean = JsonHelper.parserTroubleShootCauseResponse(serviceResponse.getData().toString());
			// A non-empty create statement builds the table before the data fetch, so the later
			// insert has a table to write into.
			if (bean != null && bean.getCreateTable() != null && !bean.getCreateTable().equalsIgnoreCase("")) {
				DBHelper db = new DBHelper(mActivity);
				db.createTroubleCauseTable(bean.getCreateTable());
				db.close();
			}
			// Follows the same path as a sync ack: store the date, then fetch the encoded file
			// path as "read_sync_file".
			if (bean != null && bean.getSearchTroubleshootCauseAck().equalsIgnoreCase("true")) {
				Preferences.setSyncDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				updateDateText();

				APIRequest apiRequest = new APIRequest(bean.getFilepath().replaceAll(" ", "%20").trim());
				apiRequest.setRequestMethod(RequestMethod.GET);

				ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "read_sync_file", this);
				serviceCallHelper.callServiceAsyncTask(false, pDialog);
			} else {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), bean != null ? bean.getMessage() : "Error with retrieving data", getString(R.string.btn_ok), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
			}
		} else if (method.equalsIgnoreCase("read_sync_file") && serviceResponse.getData() != null) {

			// Decryption and the database insert run on a new thread, and their result reaches the
			// main thread through handlerUI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					syncData(serviceResponse.getData().toString());
				}

			}).start();

		} else if (method.equalsIgnoreCase("help_text") && serviceResponse.getData() != null) {

			AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());
			PrivacyPolicyResponseBean bean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
			if (bean != null) {
				// An ack of "true" shows the article body in the help dialog; otherwise the
				// server's message is shown in an alert.
				if (bean.getAtticleAck().equalsIgnoreCase("true")) {
					Utils.showHelpDialog(mActivity, bean.getArticleBody());
				} else {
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
	
	private void updateDateText() {
		// Reformats the stored "yyyy-MM-dd HH:mm:ss" value as a full month name, day and year. An
		// empty value leaves the text unchanged, and a parse failure is only logged.
		if (!Preferences.getSyncDate().equalsIgnoreCase("")) {
			try {
				SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = dateParser.parse(Preferences.getSyncDate());

				SimpleDateFormat dateParser1 = new SimpleDateFormat("MMMM dd, yyyy");
				String strDateTime = dateParser1.format(date);
				txtDateUpdated.setText("Updated: " + strDateTime);
				AndroidLog.e("Sync", "date: " + strDateTime);
			} catch (Exception e) {
				AndroidLog.e("SettingDashBoard", "" + e.getMessage());
			}
		}
	}
	
	/**
	 * It will establish the connection with obd dongle to read all values and vin number
	 * 
	 */
	private void connectDevice() {

		// Looked up again on each call; null means the device has no Bluetooth, and nothing else
		// is attempted.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();

		} else {
			// With Bluetooth off, the user is asked to enable it, and the flow continues in the
			// REQUEST_ENABLE_BT case of onActivityResult.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}else{
				// The worker registers the receiver, then either starts a new service or
				// reattaches mHandler to the existing one and sends 3 to close the dialog opened
				// below.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						setBroadcastReceiver();
						if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
							startBTService(null);
						} else {
							JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
							mHandlerUI.sendEmptyMessage(3);
						}
					}
				});
				th.start();
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
		}
	}
	
	private void setBroadcastReceiver(){
		// The null check keeps the receiver to a single registration; the one instance is
		// registered under four separate filters.
		if(BROADCAST_RECEIVER == null){
			BROADCAST_RECEIVER = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){

					}else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)){
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
						

					}else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Disconnects of devices other than the current dongle are ignored.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if(dialogSelectVin != null && dialogSelectVin.isShowing())
							dialogSelectVin.dismiss();
						if(JalreTraApplication.getAppContext().getBtConnectService() != null)
							JalreTraApplication.getAppContext().getBtConnectService().stop();
						
						// The disconnected tag makes the status icon trigger a reconnect on the
						// next tap.
						imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
						imgConnectionStatus.setTag(getString(R.string.title_not_connected));
						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);
					} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						// Only STATE_OFF is acted on; it closes the select dialog, stops the
						// service and reports the disconnect exactly as a link drop does.
						final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						switch (state) {
						case BluetoothAdapter.STATE_ON:
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							break;
						case BluetoothAdapter.STATE_OFF:
							if(dialogSelectVin != null && dialogSelectVin.isShowing())
								dialogSelectVin.dismiss();
							
							if(JalreTraApplication.getAppContext().getBtConnectService() != null)
								JalreTraApplication.getAppContext().getBtConnectService().stop();
							
							imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
							imgConnectionStatus.setTag(getString(R.string.title_not_connected));
							
							Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
							Utils.showDeviceDisconnectedDialog(mActivity, null);
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						}
					}
				}
			};

			// setup the filter
			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter1);

			// setup the filter
			IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter2);

			// setup the filter
			IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter3);

			// setup the filter
			IntentFilter filter4 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(BROADCAST_RECEIVER, filter4);
		}
	}
	
	private void startBTService(String mcAddr) {
		// An explicit address always picks the device. With none, the stored address is used only
		// while it has not been tried.
		if(mcAddr != null){
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);
			device = mBluetoothAdapter.getRemoteDevice(mcAddr);
		}else{
			String address = Preferences.getOBDMACAddCurr();
			// A missing stored address counts as already tried, so the next STATE_NOT_CONNECTED
			// goes straight to the dongle picker.
			if(address == null)
				isPrefMacAddUsed = true;
			
			if(!isPrefMacAddUsed){
				AndroidLog.e(TAG, "Mac Address: " + address);
				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}
			
		// One service is shared through the application object; it is created with mHandler, or an
		// existing one gets mHandler, so state changes reach this fragment.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
		} else {
			JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
		}

		if (JalreTraApplication.getAppContext().getBtConnectService() != null) {
			// state 0: none
			if (JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
				JalreTraApplication.getAppContext().getBtConnectService().start();
			}
		}
		JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}
	
	/**
	 * Reads the vehicle identification number from the obd dongle and posts the result to handlerVIN
	 */
	private void getVINFromDevice() {
		// The link is reset before the VIN command is sent; getObdCommandData returns the command
		// with its result, or null when there is no reply (code 3).
		JalreTraApplication.getAppContext().resetBT();

		VinCommand vinCommand = new VinCommand();
		VinCommand vinCommand1 = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);

		if (vinCommand1 != null) {
			String vinNumber = vinCommand1.getFormattedResult();
			if (vinNumber != null && !(vinNumber.equalsIgnoreCase(""))) {
				// The VIN read from the car is compared with the stored current VIN, ignoring
				// case: a mismatch sends 0 and a match sends 1.
				if (!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber)) {
					// display alert invalid vin number
					handlerVIN.sendEmptyMessage(0);
				} else {
					// vin number is same
					handlerVIN.sendEmptyMessage(1);
				}
			} else {
				// no vin from car, we should show select vin dialog
				handlerVIN.sendEmptyMessage(2);
			}
		} else {
			handlerVIN.sendEmptyMessage(3);
		}
	}
	
	/**
	 * It will show dialog in order to select the vehicle
	 * 
	 */
	private void showSelectVINDialog() {
		
		// Lists every stored vehicle. "New" stops the service and finishes the host with the
		// dongle address as EXTRA_DEVICE_ADDRESS. "OK" assigns the dongle to the selected vehicle
		// and makes it current.
		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db.selectAll_VehicleIdentificationDetails();
		db.close();
		
		
		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);
		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialogSelectVin.dismiss();
				
				if(JalreTraApplication.getAppContext().getBtConnectService() != null)
					JalreTraApplication.getAppContext().getBtConnectService().stop();
				
				// Get the device MAC address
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
				if (vehicleListAdapter != null) {
					vinNumber = vehicleListAdapter.getSelectedVin();
					AndroidLog.appendLog(TAG, "selected VIN: " + vinNumber);
					// An empty selection is only logged, and the dialog stays open.
					if (vinNumber != null && !(vinNumber.equalsIgnoreCase(""))) {
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						// The list comes from the same table, so the record for the selected VIN
						// is looked up and given the current dongle's address.
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(bean.get_id(), bean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
						handlerVIN.sendEmptyMessage(1);
						dbHelper.close();
						dialogSelectVin.dismiss();
					} else {
						AndroidLog.appendLog(TAG, "vinNumber = " + vinNumber + " with select vin");
					}

				} else {
					AndroidLog.appendLog(TAG, "mPaireDevicesAdapter = null with select vin");
				}
			}
		});

		// Created before the dialog is shown; btnOk reads it only at click time, so the selected
		// VIN reflects the user's choice.
		vehicleListAdapter = new SelectVehicleListAdapter(mActivity, R.layout.select_vehicle_row, arryVehicles);

		vehicleListView = (ListView) dialogSelectVin.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);

		dialogSelectVin.show();
	}
}
