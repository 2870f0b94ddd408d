/*
 * Reads the freeze-frame records a vehicle's OBD controller has stored, through a Bluetooth
 * dongle, shows them in an expandable list and exports them as a PDF for email. Opening the view
 * connects the dongle; once connected the VIN is read and checked against the saved current
 * vehicle, and a match goes to Utils.onDeviceConnected with mHandlerUI, whose session-created case
 * starts getFreezeFrameData after the user confirms. A reused connection service skips the VIN
 * check and reads frames at once. Worker threads report back by posting numbered messages to four
 * Handlers, which update dialogs, the list and the email chooser. groupList and
 * freezeFrameCollection are the state shared between the reader thread, the list adapter and the
 * export writers.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.DeviceListActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.adapter.FreezeFrameExpListAdapter;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.FreezeFrameListBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.PDFHeaderFooter;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextLine;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.commands.SpeedCommand;
import com.quarovel.obdapi.commands.SupportedPID;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.control.TimingAdvanceCommand;
import com.quarovel.obdapi.engine.EngineLoadCommand;
import com.quarovel.obdapi.engine.EngineRPMCommand;
import com.quarovel.obdapi.engine.MassAirFlowCommand;
import com.quarovel.obdapi.engine.ThrottlePositionCommand;
import com.quarovel.obdapi.fuel.FuelTrim;
import com.quarovel.obdapi.fuel.FuelTrimCommand;
import com.quarovel.obdapi.oxygen.OxygenData;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;
import com.quarovel.obdapi.oxygen.OxygenSensorsPresent;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;
import com.quarovel.obdapi.troublecode.FreezeFrameDTCCommand;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses the inherited mActivity for every Bluetooth, database, dialog and export step, and its
 * popFragments for the back icon.
 */
public class FreezeFrameFragment extends BaseFragment {
	// Bluetooth Related
	private static final String TAG = "FreezeFrameFragment";
	/**
	 * Dongle targeted by the current connection attempt; set from a picked MAC address or the
	 * saved one in startBTService, and read again when a VIN is bound to this dongle's address.
	 */
	private BluetoothDevice device;
	/**
	 * Request codes that onActivityResult switches on: 1 for a dongle picked in
	 * DeviceListActivity, 2 for the system prompt that enables Bluetooth.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	// Declaration of variables
	private View view = null;
	private ImageView imgLogo, imgHelp, imgBack, imgConnectionStatus;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * txtDeviceStatus text doubles as connection state: clickListener compares it with
	 * title_not_connected to decide whether a tap reconnects.
	 */
	private TextView txtApp, txtDeviceStatus, txtNotFound;
	private ImageView imgDeviceStatus, imgVehicle;
	/**
	 * Progress dialog replaced by each long step (connect, read, export); handlers check isShowing
	 * before dismissing because the same field may already be closed or replaced.
	 */
	private ProgressDialog pDialog;
	private Button btnEmail;
	/**
	 * False while the saved MAC address has not yet failed; the first STATE_NOT_CONNECTED flips it
	 * and retries once, the second shows the device picker. It is also set true up front when no
	 * address is saved, so no lookup with a null address happens.
	 */
	private boolean isPrefMacAddUsed = false;
	private File freezeFrameFile;
	private ExpandableListView expListViewFreezeFrame;
	private FreezeFrameExpListAdapter expListAdapter;
	/**
	 * Gap between the padded name column and the value in the text export.
	 */
	private String freezeTab = "\t\t";
	/**
	 * Frame numbers that produced a new DTC, in read order; the list adapter takes it as its group
	 * list.
	 */
	private ArrayList<Integer> groupList;
	/**
	 * Frame number to its rows; LinkedHashMap keeps keys in read order, which the exporters walk
	 * to number frames 1, 2, 3.
	 */
	Map<Integer, List<FreezeFrameListBean>> freezeFrameCollection;
	/**
	 * Makes updateGaugesStatus run once per view creation; onCreateView resets it, the reader
	 * thread sets it.
	 */
	private boolean isStatusUpdated = false;
	Dialog dialogSelectVin;
	private String vinNumber;
	private ListView vehicleListView;
	private SelectVehicleListAdapter vehicleListAdapter;
	/**
	 * Request code for a scan whose SCAN_RESULT extra is read as a VIN in onActivityResult.
	 */
	private static final int REQUEST_CODE_QR = 101;

	/**
	 * Main-side handler for worker and session results: 2 shows the read frames, 3 opens the email
	 * chooser for the exported file, 4 reports an export failure, and the session-created case
	 * starts reading after a confirmation.
	 */
	private Handler mHandlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				// The adapter is rebuilt because getFreezeFrameData assigned new objects to
				// groupList and freezeFrameCollection, while the adapter made in onCreateView was
				// given the earlier references.
				if (freezeFrameCollection != null
						&& freezeFrameCollection.size() > 0) {

					btnEmail.setEnabled(true);
					expListAdapter = new FreezeFrameExpListAdapter(mActivity,
							groupList, freezeFrameCollection, expListViewFreezeFrame);
					expListViewFreezeFrame.setAdapter(expListAdapter);
					
					// Group 0 exists here: a frame is put in the map only when groupList already
					// contains it, so a non-empty map means a non-empty groupList.
					expListViewFreezeFrame.expandGroup(0);

					txtNotFound.setVisibility(View.GONE);
					btnEmail.setVisibility(View.VISIBLE);
				} else {
					// No frames read: the export button is disabled and hidden; txtNotFound keeps
					// whatever visibility the layout gave it.
					btnEmail.setEnabled(false);
					btnEmail.setVisibility(View.INVISIBLE);
				}
				break;
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				// Message 3 follows a finished export; the mail app gets the saved address, fixed
				// subject and body, and the file as a stream extra.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				String email = "";
				// Recipient falls back to an empty string when no email address is saved.
				if (Preferences.getEmail() != null)
					email = Preferences.getEmail();

				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PDF");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Freeze Frame Data");
				// The chooser only opens when the export left a readable file; otherwise the
				// progress dialog just closes and nothing else is shown.
				if (freezeFrameFile != null && freezeFrameFile.exists()
						&& freezeFrameFile.canRead()) {
					Uri uri = Uri.fromFile(freezeFrameFile);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(emailIntent,
							"Pick an Email provider"));
				}

				break;
			case 4:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Toast.makeText(mActivity, "Failed to export", Toast.LENGTH_LONG)
						.show();
				break;
			case Constants.HANDLER_MESSAGE_SESSION_CREATED: {
				// After the user confirms the dongle-connected alert, freeze-frame reading starts.
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.dongle_connected_msg),
						getString(R.string.btn_ok), null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								getFreezeFrameData();
							}
						}, null);
				break;
			}
			}
		}
	};

	/**
	 * Used when connectDevice reattaches an existing connection service: message 3 closes the
	 * progress dialog and reads frames without a VIN check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				getFreezeFrameData();
				break;
			}
		}
	};

	/**
	 * Results of the VIN check from getVINFromDevice and the scan path in onActivityResult: 0
	 * unknown or different vehicle, 1 match, 2 empty VIN so the user picks a vehicle, 3 no reply
	 * from the dongle. The progress dialog is closed for every case first.
	 */
	private Handler handlerVIN = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			switch (msg.what) {
			case 0:
				Utils.displayAlertDialog(
						mActivity,
						getString(R.string.app_name),
						getActivity().getString(
								R.string.vehicle_is_not_recently_connected),
						getString(R.string.btn_ok), "",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Different vehicle: the connection is stopped, the current VIN
								// cleared and MyVehiclesActivity started with CLEAR_TOP, which
								// closes activities above it when it is already in the task.
								Utils.dialog.dismiss();

								if (JalreTraApplication.getAppContext()
										.getBtConnectService() != null)
									JalreTraApplication.getAppContext()
											.getBtConnectService().stop();

								Preferences.setVIN_Curr(null);
								Intent intent = new Intent(mActivity,
										MyVehiclesActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}, null);

				break;
			case 1:
				// Match: Utils.onDeviceConnected receives mHandlerUI so it can post back to this
				// fragment.
				Utils.onDeviceConnected(mActivity, mHandlerUI);
				break;

			case 2:
				// An empty VIN leaves the choice to the user through the saved-vehicle picker.
				showSelectVINDialog();

				break;

			// The Retry button only dismisses the alert; no new VIN read is started here.
			case 3:
				Utils.displayAlertDialog(
						mActivity,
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

	// The Handler that gets information back from the BluetoothConnectService
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Receives state changes from the shared BluetoothConnectService, which got mHandler
			// through its constructor or setHandler; only MESSAGE_STATE_CHANGE is handled, with
			// the new state in arg1.
			switch (msg.what) {

			case Constants.MESSAGE_STATE_CHANGE:

				AndroidLog.appendLog(TAG,
						"FreezeFrameFragment MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// Idle and listening states are only logged; the status views keep what they
				// showed.
				case BluetoothConnectService.STATE_NONE:
				case BluetoothConnectService.STATE_LISTEN:
					AndroidLog
							.e(TAG, "Not Connected....State None...");
					break;
				// Connecting: status text turns yellow and both status icons switch to the
				// connecting images.
				case BluetoothConnectService.STATE_CONNECTING:
					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Connecting...");
					txtDeviceStatus.setText(getString(R.string.device_connecting));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.yellow_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connecting);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connecting_round);
					break;
				case BluetoothConnectService.STATE_CONNECTED:
					txtDeviceStatus.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(
							R.color.green_app));
					imgDeviceStatus
							.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus
							.setImageResource(R.drawable.ic_connected_round);

					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Retrieving VIN from car...");
					// VIN reading talks to the dongle and waits for a reply, so it runs on a new
					// thread and reports through handlerVIN.
					new Thread(new Runnable() {

						@Override
						public void run() {
							getVINFromDevice();

						}
					}).start();
					break;
				case BluetoothConnectService.STATE_NOT_CONNECTED:
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					// First failure retries with startBTService(null); isPrefMacAddUsed is now
					// true, so the saved address is not looked up again and the device already set
					// is reused. A second failure closes the progress dialog and sends the user to
					// DeviceListActivity.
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
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();

										Intent serverIntent = new Intent(
												mActivity,
												DeviceListActivity.class);
										mActivity.startActivityForResult(
												serverIntent,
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
	 * One receiver for ACL and adapter-state broadcasts; null means not registered, which
	 * setBroadcastReceiver checks before registering.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are told apart by identity, so this one listener serves every clickable view.
			if (v == imgHelp) {
				Utils.showHelpDialog(mActivity, "");
			} else if (v == txtDeviceStatus || v == imgConnectionStatus) {
				// A tap reconnects only while the status text equals title_not_connected, compared
				// ignoring case; any old service is stopped first so connectDevice works from a
				// stopped service.
				if (txtDeviceStatus.getText().toString()
						.equalsIgnoreCase(getString(R.string.title_not_connected))) {

					if (JalreTraApplication.getAppContext().getBtConnectService() != null)
						JalreTraApplication.getAppContext().getBtConnectService()
								.stop();

					connectDevice();
				}
			} else if (v == btnEmail) {
				// The email button exports with PDFjet; the chooser opens from mHandlerUI message
				// 3 once the file is written.
				writeFreezeFrameToPDFJet();

			} else if (v == imgBack) {
				try {
					// unregisterReceiver throws when the receiver is not registered, so the
					// exception is ignored; clearing the field lets a later setBroadcastReceiver
					// register again.
					mActivity.unregisterReceiver(BROADCAST_RECEIVER);
					BROADCAST_RECEIVER = null;
				} catch (Exception e) {
				}
				mActivity.popFragments();
			} else if (v == imgVehicle) {
				// The vehicle icon returns RESULT_OK to whatever started the activity and closes
				// it.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
		}
	};

	/**
	 * Method to create views for this Fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.freeze_frame_fragment_layout,
				container, false);

		// A new view reads its session flag again: updateGaugesStatus will run on the next frame
		// read.
		isStatusUpdated = false;
		txtApp = (TextView) view.findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.freeze_frame));

		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		txtDeviceStatus = (TextView) view.findViewById(R.id.txtDeviceStatus);
		// Status starts as connected; only the round icon and its tag change below when there is
		// no service or it is not in STATE_CONNECTED. The text stays connected, so the reconnect
		// tap in clickListener does nothing until a disconnect broadcast rewrites the text.
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
		txtDeviceStatus.setOnClickListener(clickListener);
		txtNotFound = (TextView) view.findViewById(R.id.txtNotFound);
		imgDeviceStatus = (ImageView) view.findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
		imgConnectionStatus = (ImageView) view
				.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
		imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
		imgConnectionStatus.setOnClickListener(clickListener);

		if (JalreTraApplication.getAppContext().getBtConnectService() == null
				|| (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication
						.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)) {
			// set disconnected icon
			imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
			imgConnectionStatus.setTag(getString(R.string.title_not_connected));
		}

		imgVehicle = (ImageView) view.findViewById(R.id.imgVehicle);
		imgVehicle.setVisibility(View.VISIBLE);
		imgVehicle.setOnClickListener(clickListener);
		

		btnEmail = (Button) view.findViewById(R.id.imgEmail);
		btnEmail.setOnClickListener(clickListener);

		// Empty groups until the reader thread assigns its own lists.
		groupList = new ArrayList<Integer>();

		expListViewFreezeFrame = (ExpandableListView) view.findViewById(R.id.expListViewFreezeFrame);
		// The first adapter gets an empty groupList and a collection that may still be null;
		// mHandlerUI message 2 replaces it once data is read.
		expListAdapter = new FreezeFrameExpListAdapter(mActivity,
				groupList, freezeFrameCollection, expListViewFreezeFrame);
		expListViewFreezeFrame.setAdapter(expListAdapter);
		expListViewFreezeFrame.setGroupIndicator(null);
		// Returning true consumes group taps, so the user cannot expand or collapse groups; only
		// expandGroup(0) in message 2 opens one.
		expListViewFreezeFrame
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						AndroidLog.e(" Exp List View : ",
								"" + groupPosition);
						return true;
					}
				});

		
		imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
		imgBack = (ImageView) view.findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(clickListener);
		// The adapter is fetched here and again in connectDevice; a null result there shows the
		// not-available toast.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A connection attempt starts every time the view is created, whatever the status icons
		// show.
		connectDevice();
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		AndroidLog.e(TAG, "--Stop---");
	}
	
	@Override
	public void onDestroy() {
		// Same release as the back paths; a receiver that is already unregistered throws and the
		// exception is ignored.
		super.onDestroy();
		AndroidLog.e(TAG, "--onDestroy---");
		try {
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onBackPressed() {
		// Releasing the receiver before super.onBackPressed stops later disconnect broadcasts from
		// updating this fragment's views.
		try {
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		} catch (Exception e) {
		}
		return super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:

			// isPrefMacAddUsed is reset so a failure with the picked dongle still gets one retry
			// before the picker appears again.
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				final String address = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);
				// reset connection connected from device list
				isPrefMacAddUsed = false;
				// Connecting is started from a worker thread that prepares a Looper, while the
				// progress dialog is shown on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						startBTService(address);
					}
				}).start();

				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			}
			break;
		case REQUEST_ENABLE_BT:
			// Bluetooth now on: register for broadcasts and connect with the saved address,
			// directly on the main thread.
			if (resultCode == Activity.RESULT_OK) {
				setBroadcastReceiver();
				startBTService(null);
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			} else {
				AndroidLog.appendLog(TAG,
						"FreezeFrameFragment BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String vinNumber = data.getStringExtra("SCAN_RESULT");
					// Scans longer than 17 characters that begin with 'I' lose that first
					// character: an 18-character result of 'I' followed by 17 characters becomes
					// those 17.
					if (vinNumber.length() > 17) {
						Character ch = vinNumber.charAt(0);
						if (ch == 'I')
							vinNumber = vinNumber.substring(1);
					}
					AndroidLog.appendLog(
							"FreezeFrameFragmentScan VIN: ", "" + vinNumber);
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean bean = dbHelper
								.getVehicleIdentificationForVIN(vinNumber);
						// Unknown VIN goes to message 0; a known one is bound to this dongle's MAC
						// in the database and preferences, made current, and continues with
						// message 1.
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
			}
			break;
		}
	}

	/**
	 * Three outcomes: no adapter shows a toast; Bluetooth off asks the system to enable it and
	 * continues in onActivityResult with REQUEST_ENABLE_BT; otherwise a worker thread registers
	 * broadcasts and either connects afresh or reattaches the existing service.
	 */
	private void connectDevice() {
		// Get the device MAC address
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						// Gives this thread a Looper so objects that need one can be created on it
						// during registration and connecting.
						Looper.prepare();
						setBroadcastReceiver();
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() == null)
							startBTService(null);
						else {
							// An existing service is pointed at this fragment's mHandler, and
							// handler message 3 starts freeze-frame reading without a new VIN
							// check.
							JalreTraApplication.getAppContext()
									.getBtConnectService()
									.setHandler(mHandler);
							handler.sendEmptyMessage(3);
						}
					}
				});
				th.start();
				// Shown right after starting the thread; the connection states or handler message
				// 3 later change or close it.
				pDialog = ProgressDialog.show(mActivity, "Please wait",
						"Connecting...");
			}
		}

	}

	/**
	 * Called on BT selection from device list
	 */
	private void startBTService(String mcAddr) {

		// A given MAC address wins; otherwise the saved one is used unless it is missing or has
		// already been tried, in which case device keeps its previous value.
		if (mcAddr != null) {
			AndroidLog.e(TAG, "Mac Address: " + mcAddr);

			device = mBluetoothAdapter.getRemoteDevice(mcAddr);

		} else {
			// Get the device MAC address from preferences
			String address = Preferences.getOBDMACAddCurr();
			if (address == null)
				isPrefMacAddUsed = true;
			if (!isPrefMacAddUsed) {
				AndroidLog.e(TAG, "Mac Address: " + address);

				device = mBluetoothAdapter.getRemoteDevice(address);
			}
		}

		// The service lives on the application object and outlives this fragment; it is created
		// once with mHandler, or an existing one is pointed at mHandler so its state changes reach
		// this fragment.
		if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
			BluetoothConnectService btConnectService = new BluetoothConnectService(
					mActivity, mHandler);
			JalreTraApplication.getAppContext().setBtConnectService(
					btConnectService);
		} else
			JalreTraApplication.getAppContext().getBtConnectService()
					.setHandler(mHandler);
		if (JalreTraApplication.getAppContext().getBtConnectService() == null
				&& JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
			// Start the Bluetooth connect service
			JalreTraApplication.getAppContext().getBtConnectService().start();
		}
		// connect is called on every path, with device as set above; the result comes back through
		// mHandler.
		JalreTraApplication.getAppContext().getBtConnectService()
				.connect(device);

	}

	private void setBroadcastReceiver() {
		if (BROADCAST_RECEIVER == null) {
			// Created and registered only while the field is null, so repeated connectDevice calls
			// do not register it twice.
			BROADCAST_RECEIVER = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					// ACL connect broadcasts are received but need no action.
					if (action
							.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG,
								"ACL Disconnect Requested...");
					} else if (action
							.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e(TAG, "ACL Disconnected...");
						// Returns early when isOtherDevice reports that the broadcast is about a
						// device other than device, so only the tracked dongle resets this screen.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;

						// Tear-down: the vehicle picker is closed, the service stopped, the status
						// shown red and disconnected, the session disconnect recorded and a
						// disconnected dialog shown.
						if (dialogSelectVin != null && dialogSelectVin.isShowing()) {
							dialogSelectVin.dismiss();
						}
						 
						if (JalreTraApplication.getAppContext()
								.getBtConnectService() != null)
							JalreTraApplication.getAppContext()
									.getBtConnectService().stop();
						txtDeviceStatus
								.setText(getString(R.string.title_not_connected));
						txtDeviceStatus.setTextColor(getResources().getColor(
								R.color.red_app));
						imgDeviceStatus
								.setBackgroundResource(R.drawable.ic_connection_failed);
						imgConnectionStatus
								.setImageResource(R.drawable.ic_disconnected_round);

						Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
						Utils.showDeviceDisconnectedDialog(mActivity, null);
					} else if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						final int state = intent
								.getIntExtra(
										BluetoothAdapter.EXTRA_STATE,
										BluetoothAdapter.ERROR);
						// Only STATE_OFF is acted on, with the same tear-down as a disconnect of
						// the tracked device; other adapter states and a missing extra (ERROR) are
						// ignored.
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							if (dialogSelectVin != null && dialogSelectVin.isShowing()) {
								dialogSelectVin.dismiss();
							}
							if (JalreTraApplication.getAppContext()
									.getBtConnectService() != null)
								JalreTraApplication.getAppContext()
										.getBtConnectService().stop();
							txtDeviceStatus
									.setText(getString(R.string.title_not_connected));
							txtDeviceStatus.setTextColor(getResources()
									.getColor(R.color.red_app));
							imgDeviceStatus
									.setBackgroundResource(R.drawable.ic_connection_failed);
							imgConnectionStatus
									.setImageResource(R.drawable.ic_disconnected_round);

							Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());

							Utils.showDeviceDisconnectedDialog(mActivity,
									null);

							break;
						}
					}
				}
			};

			// One receiver is registered four times with single-action filters; one
			// unregisterReceiver call removes all four registrations.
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
	 * Fetch VIN number from the car and compare it with the current VIN
	 */
	private void getVINFromDevice() {
		// Runs on the thread started from STATE_CONNECTED; resetBT is called on the application
		// before the VIN request is sent through getObdCommandData.
		JalreTraApplication.getAppContext().resetBT();

		VinCommand vinCommand = new VinCommand();
		vinCommand = (VinCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(vinCommand);
		if (vinCommand != null) {
			String vinNumber = vinCommand.getFormattedResult();

			// The reply is compared with the saved current VIN ignoring case: a different VIN is
			// message 0, the same VIN 1, an empty reply 2 and no command result 3.
			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				if (!Preferences.getVIN_Curr().equalsIgnoreCase(
						vinNumber)) {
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
	 * Fetch freeze frame data from the vehicle
	 */
	private void getFreezeFrameData() {
			
		// Reading talks to the dongle once per value, so all of it runs on a worker thread that
		// ends by posting message 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				if (!isStatusUpdated) {
					updateGaugesStatus();
				}

				int freezeFrame = 0;

				// Both shared collections get new objects before reading, so a new read never
				// mixes with rows from the previous one.
				groupList = new ArrayList<Integer>();
				List<FreezeFrameListBean> freezedFrameResult = null;
				freezeFrameCollection = new LinkedHashMap<Integer, List<FreezeFrameListBean>>();
				String tempFreezedDTC = null;
				do {
					// Frame numbers go to each command as two decimal digits via %02d: frame 0 is
					// "00", frame 7 is "07", frame 12 is "12". A null or NODATA supported-PID
					// reply ends the loop.
					SupportedPID supportedPID = new SupportedPID(true, String.format("%02d", freezeFrame));
					supportedPID = (SupportedPID) JalreTraApplication.getAppContext()
							.getObdCommandData(supportedPID);
					if (supportedPID != null
							&& !supportedPID.getResult().equalsIgnoreCase(
									"NODATA")) {
						
						try {
							
							FreezeFrameListBean dataKeyValue = new FreezeFrameListBean();
	
							FreezeFrameDTCCommand freezeFrameDTCCommand = new FreezeFrameDTCCommand(String.format("%02d", freezeFrame));
							// The DTC request runs straight on the service socket's input and
							// output streams rather than through getObdCommandData.
							freezeFrameDTCCommand.run(JalreTraApplication
									.getAppContext().getBtConnectService().mmSocket
									.getInputStream(), JalreTraApplication
									.getAppContext().getBtConnectService().mmSocket
									.getOutputStream());
	
							freezeFrameDTCCommand.getFormattedResult();
							// Comparing with the previous frame's DTC stops reading when the
							// vehicle keeps returning one code: if frame 1 repeats frame 0's DTC,
							// the loop ends with only frame 0 kept.
							String freezedDTC = freezeFrameDTCCommand.getFreezeDTC();
							// stop when there is no DTC or the same frame repeats
							if (freezedDTC == null
									|| freezedDTC.equalsIgnoreCase("")
									|| (tempFreezedDTC != null && tempFreezedDTC
											.equalsIgnoreCase(freezedDTC))) {
								break;
							}
							tempFreezedDTC = freezedDTC;
							freezedFrameResult = new ArrayList<FreezeFrameListBean>();
							// A frame is registered in groupList only once it has a new DTC, and
							// that DTC is its first row.
							groupList.add(freezeFrame);

							dataKeyValue.setCommandName("FreezeFrame DTC");
							dataKeyValue.setValue(freezedDTC);
							freezedFrameResult.add(dataKeyValue);
							
							// Each reading from here on is optional: a null command or a NODATA
							// reply leaves that row out, so frames can have different row counts.
							EngineRPMCommand rpmCommand = new EngineRPMCommand(true, String.format("%02d", freezeFrame));
							rpmCommand = (EngineRPMCommand) JalreTraApplication
									.getAppContext().getObdCommandData(rpmCommand);
							if (rpmCommand != null) {
								float RPM = rpmCommand.getRPM();
								AndroidLog.e(TAG, "rpm-----> " + RPM);
								FreezeFrameListBean dataKeyValueRPM = new FreezeFrameListBean();
	
								dataKeyValueRPM.setCommandName("Engine RPM");
								dataKeyValueRPM.setValue(Float.toString(RPM));
								freezedFrameResult.add(dataKeyValueRPM);
							}
	
							EngineCoolantTemperatureCommand temperatureCommand = new EngineCoolantTemperatureCommand(
									true, String.format("%02d", freezeFrame));
							temperatureCommand = (EngineCoolantTemperatureCommand) JalreTraApplication
									.getAppContext().getObdCommandData(
											temperatureCommand);
							if (temperatureCommand != null) {
								// Coolant temperature is rounded to a whole number: 195.6 becomes
								// "196 oF".
								int valueTemperature = Math
										.round(temperatureCommand
												.getImperialUnit());
								FreezeFrameListBean dataKeyValueTemp = new FreezeFrameListBean();
	
								dataKeyValueTemp
										.setCommandName("Engine Coolant Temperature");
								dataKeyValueTemp
										.setValue(Integer
												.toString(valueTemperature)
												+ " oF");
								freezedFrameResult.add(dataKeyValueTemp);
							}
							
	
							SpeedCommand speedCommand = new SpeedCommand(true, String.format("%02d", freezeFrame));
							speedCommand = (SpeedCommand) JalreTraApplication
									.getAppContext().getObdCommandData(speedCommand);
							if (speedCommand != null) {
								float speed = speedCommand.getImperialSpeed();
								// Speed is truncated by the int cast, so 37.9 shows as "37 mph".
								String strSpeed = String.format("%d", (int) speed);
								FreezeFrameListBean dataKeyValueSpeed = new FreezeFrameListBean();
	
								dataKeyValueSpeed.setCommandName("Vehicle Speed");
								dataKeyValueSpeed.setValue(strSpeed
										+ " mph");
								freezedFrameResult.add(dataKeyValueSpeed);
							}
							
	
							AirIntakeTemperatureCommand airIntakeTempCommand = new AirIntakeTemperatureCommand(
									true, String.format("%02d", freezeFrame));
							airIntakeTempCommand = (AirIntakeTemperatureCommand) JalreTraApplication
									.getAppContext().getObdCommandData(
											airIntakeTempCommand);
							if (airIntakeTempCommand != null
									&& !airIntakeTempCommand
											.getFormattedResult()
											.equalsIgnoreCase("NODATA")) {
	
								// Intake temperature is rounded to an int and then printed as a
								// float, so 68.4 becomes "68.0 oF".
								int valueAirIntakeTemperature = Math
										.round(airIntakeTempCommand
												.getImperialUnit());
								FreezeFrameListBean dataKeyValueAirTemp = new FreezeFrameListBean();
								dataKeyValueAirTemp
										.setCommandName("Intake Air Temperature");
								dataKeyValueAirTemp
										.setValue(Float
												.toString(valueAirIntakeTemperature)
												+ " oF");
								freezedFrameResult.add(dataKeyValueAirTemp);
							}
							
							ThrottlePositionCommand throttlePositionCommand = new ThrottlePositionCommand(
									true, String.format("%02d", freezeFrame));
							throttlePositionCommand = (ThrottlePositionCommand) JalreTraApplication
									.getAppContext().getObdCommandData(
											throttlePositionCommand);
	
							// Throttle position and engine load use the command's formatted text
							// as it is, skipping empty or NODATA replies.
							if (throttlePositionCommand != null
									&& !throttlePositionCommand.getFormattedResult().equals("")
									&& !throttlePositionCommand
											.getFormattedResult().equals(
													"NODATA")) {
								String valueThrottlePos = throttlePositionCommand
										.getFormattedResult();
								FreezeFrameListBean dataKeyValueThrottle = new FreezeFrameListBean();
								dataKeyValueThrottle
										.setCommandName("Throttle Position");
								dataKeyValueThrottle.setValue(valueThrottlePos);
								freezedFrameResult.add(dataKeyValueThrottle);
							}
							
	
							MassAirFlowCommand mafCommand = new MassAirFlowCommand(
									true, String.format("%02d", freezeFrame));
							mafCommand = (MassAirFlowCommand) JalreTraApplication
									.getAppContext().getObdCommandData(mafCommand);
							if (mafCommand != null
									&& !mafCommand.getResult().equals("NODATA")) {
								// The MAF reading is narrowed to float and printed with a "grams"
								// suffix; a NODATA raw result skips it.
								float maf = (float) mafCommand.getMAF();
								FreezeFrameListBean dataKeyValueMaf = new FreezeFrameListBean();
								dataKeyValueMaf.setCommandName("Mass Air Flow");
								dataKeyValueMaf.setValue(Float.toString(maf)
										+ " grams");
								freezedFrameResult.add(dataKeyValueMaf);
							}
							
	
							TimingAdvanceCommand timingAdvCmd = new TimingAdvanceCommand(
									true, String.format("%02d", freezeFrame));
							timingAdvCmd = (TimingAdvanceCommand) JalreTraApplication
									.getAppContext().getObdCommandData(
											timingAdvCmd);
							if (timingAdvCmd != null
									&& !timingAdvCmd.getResult().equalsIgnoreCase(
											"NODATA")) {
								// Timing advance is printed as a bare float with no unit suffix.
								float timingAdvVal = timingAdvCmd.getValue();
								FreezeFrameListBean dataKeyValueTimingAdv = new FreezeFrameListBean();
								dataKeyValueTimingAdv
										.setCommandName("Timing Advance");
								dataKeyValueTimingAdv.setValue(Float
										.toString(timingAdvVal));
								freezedFrameResult.add(dataKeyValueTimingAdv);
							}
							
	
							EngineLoadCommand engineLoadCmd = new EngineLoadCommand(
									true, String.format("%02d", freezeFrame));
							engineLoadCmd = (EngineLoadCommand) JalreTraApplication
									.getAppContext().getObdCommandData(
											engineLoadCmd);
							if (engineLoadCmd != null
									&& !engineLoadCmd.getFormattedResult().equals("")
									&& !engineLoadCmd.getFormattedResult()
											.equals("NODATA")) {
								String engineLoad = engineLoadCmd
										.getFormattedResult();
								FreezeFrameListBean dataKeyValueEngineLoad = new FreezeFrameListBean();
								dataKeyValueEngineLoad
										.setCommandName("Calculated Engine Load");
								dataKeyValueEngineLoad.setValue(engineLoad);
								freezedFrameResult.add(dataKeyValueEngineLoad);
							}
							
	
							// Oxygen sensors present in this frame are listed first, then each
							// one's voltage is requested for the same frame; a NODATA voltage is
							// logged and skipped, and an empty sensor list is only logged.
							OxygenSensorsPresent oxygenSensorsPresent = JalreTraApplication
									.getAppContext()
									.isOxygenPresentForFreezedFrame(true, String.format("%02d", freezeFrame));
							if (oxygenSensorsPresent != null) {
								ArrayList<OxygenData> oxygenDataArray = oxygenSensorsPresent
										.getPresentBankSensorArray();
								if (oxygenDataArray.size() == 0) {
									AndroidLog
											.e(
													"Freezed frame data== oxy gen present ",
													"Size zero NODATA==");
								}
								for (int i = 0; i < oxygenDataArray.size(); i++) {
	
									OxygenData oxygenData = oxygenDataArray.get(i);
									AndroidLog
											.appendLog(TAG,
													"oxygenData.getCommand() ==== index   "
															+ i
															+ "====="
															+ oxygenData.getCommand());
									AndroidLog
											.e("oxygenData.getCommand()",
													"oxygenData.getCommand()==" + oxygenData.getCommand());
									OxygenSensorVoltage oxygenSensorVoltage = JalreTraApplication
											.getAppContext()
											.getOxygenSensorVoltageForFreezedFrame(
													oxygenData.getCommand(), true, String.format("%02d", freezeFrame));
									if (oxygenSensorVoltage != null) {
										if (!oxygenSensorVoltage.getFormattedResult()
												.equals("NODATA")) {
											FreezeFrameListBean dataKeyValueOxygenDataVoltage = new FreezeFrameListBean();
											dataKeyValueOxygenDataVoltage
													.setCommandName("Oxygen Sensor"
															+ oxygenData
																	.getBankName()
															+ " "
															+ oxygenData
																	.getSensorName());
											dataKeyValueOxygenDataVoltage
													.setValue(oxygenSensorVoltage
															.getOxygenVoltageA() + " volts");
											freezedFrameResult
													.add(dataKeyValueOxygenDataVoltage);
										} else {
											AndroidLog.e(
													"Freezed frame data== oxy gen",
													"NODATA==");
										}
									}
	
								}
							}
	
							// FuelTrim values are enum constants, so setFreezedFrame sets the flag
							// on the shared constant before the command for this frame is built.
							FuelTrim fuelTrimBank1 = FuelTrim.SHORT_TERM_BANK_1;
							fuelTrimBank1.setFreezedFrame(true);
							FuelTrimCommand fuelTrimCommandBank1 = new FuelTrimCommand(
									fuelTrimBank1, true, String.format("%02d", freezeFrame));
							fuelTrimCommandBank1 = JalreTraApplication
									.getAppContext().getltft(fuelTrimCommandBank1);
	
							// A trim of exactly 0.0 is left out along with empty or NODATA
							// replies; kept values get two decimals, so -3.125 shows as -3.13.
							if (fuelTrimCommandBank1 != null
									&& !fuelTrimCommandBank1.getResult().equals("")
									&& !fuelTrimCommandBank1.getResult().equals(
											"NODATA")
									&& fuelTrimCommandBank1.getFormattedResult() != null
									&& fuelTrimCommandBank1.getValue() != 0.0f) {
								FreezeFrameListBean dataKeyValueFuelBank1 = new FreezeFrameListBean();
								dataKeyValueFuelBank1.setCommandName(fuelTrimBank1.getBank()); // STFT
								dataKeyValueFuelBank1.setValue(String.format("%.2f",
										fuelTrimCommandBank1.getValue()));
								freezedFrameResult.add(dataKeyValueFuelBank1);
							}
	
							FuelTrim fuelTrimBankLongTerm1 = FuelTrim.LONG_TERM_BANK_1;
							fuelTrimBankLongTerm1.setFreezedFrame(true);
							FuelTrimCommand fuelTrimCommandBankLongTerm1 = new FuelTrimCommand(
									fuelTrimBankLongTerm1, true, String.format("%02d", freezeFrame));
							fuelTrimCommandBankLongTerm1 = JalreTraApplication.getAppContext()
									.getltft(fuelTrimCommandBankLongTerm1);
	
							if (fuelTrimCommandBankLongTerm1 != null
									&& !fuelTrimCommandBankLongTerm1.getResult()
											.equals("")
									&& !fuelTrimCommandBankLongTerm1.getResult()
											.equals("NODATA")
									&& fuelTrimCommandBankLongTerm1
											.getFormattedResult() != null
									&& fuelTrimCommandBankLongTerm1.getValue() != 0.0f) {
								FreezeFrameListBean dataKeyValueFuelLongTerm1 = new FreezeFrameListBean();
								dataKeyValueFuelLongTerm1
										.setCommandName(fuelTrimBankLongTerm1.getBank()); // LTFT
								dataKeyValueFuelLongTerm1.setValue(String.format(
										"%.2f", fuelTrimCommandBankLongTerm1
												.getValue()));
								freezedFrameResult.add(dataKeyValueFuelLongTerm1);
							}
	
							//Bank Fuel Trim 2
							FuelTrim fuelTrimBankBank2 = FuelTrim.SHORT_TERM_BANK_2;
							fuelTrimBankBank2.setFreezedFrame(true);
							FuelTrimCommand fuelTrimCommandBankBank2 = new FuelTrimCommand(
									fuelTrimBankBank2, true, String.format("%02d", freezeFrame));
							fuelTrimCommandBankBank2 = JalreTraApplication
									.getAppContext().getltft(fuelTrimCommandBankBank2);
	
							if (fuelTrimCommandBankBank2 != null
									&& !fuelTrimCommandBankBank2.getResult()
											.equals("")
									&& !fuelTrimCommandBankBank2.getResult()
											.equals("NODATA")
									&& fuelTrimCommandBankBank2.getFormattedResult() != null
									&& fuelTrimCommandBankBank2.getValue() != 0.0f) {
								FreezeFrameListBean dataKeyValueFuelBank2 = new FreezeFrameListBean();
								dataKeyValueFuelBank2.setCommandName(fuelTrimBankBank2
										.getBank());
								dataKeyValueFuelBank2.setValue(String.format("%.2f",
										fuelTrimCommandBankBank2.getValue()));
								freezedFrameResult.add(dataKeyValueFuelBank2);
							}
	
							// Bank Fuel Trim 2 Long Term
							FuelTrim fuelTrimBankLongTerm2 = FuelTrim.LONG_TERM_BANK_2;
							fuelTrimBankLongTerm2.setFreezedFrame(true);
							FuelTrimCommand fuelTrimCommandBankLongTerm2 = new FuelTrimCommand(
									fuelTrimBankLongTerm2, true, String.format("%02d", freezeFrame));
							fuelTrimCommandBankLongTerm2 = JalreTraApplication.getAppContext()
									.getltft(fuelTrimCommandBankLongTerm2);
	
							if (fuelTrimCommandBankLongTerm2 != null
									&& !fuelTrimCommandBankLongTerm2.getResult()
											.equals("")
									&& !fuelTrimCommandBankLongTerm2.getResult()
											.equals("NODATA")
									&& fuelTrimCommandBankLongTerm2
											.getFormattedResult() != null
									&& fuelTrimCommandBankLongTerm2.getValue() != 0.0f) {
								FreezeFrameListBean dataKeyValueFuelLongTerm2 = new FreezeFrameListBean();
								dataKeyValueFuelLongTerm2
										.setCommandName(fuelTrimBankLongTerm2.getBank());
								dataKeyValueFuelLongTerm2.setValue(String.format(
										"%.2f", fuelTrimCommandBankLongTerm2
												.getValue()));
								freezedFrameResult.add(dataKeyValueFuelLongTerm2);
							}
							
						} catch (Exception e) {
							// Any failure in the steps above is logged and the loop goes on to the
							// next frame number.
							AndroidLog.e(TAG, "" + e.getMessage());
						}
					} else {
						break;
					}
	
					// This stores the frame's list even when a step above threw, once the frame
					// has been added to groupList.
					if (groupList.contains(freezeFrame))
						freezeFrameCollection.put(freezeFrame, freezedFrameResult);
	
					freezeFrame++;
				}  while (true);

				// Completion is reported whether or not any frame was read; message 2 decides
				// between showing the list and hiding the export button.
				mHandlerUI.sendEmptyMessage(2);
			}
		}).start();

		// The progress dialog appears after the thread starts; message 2 closes it.
		pDialog = ProgressDialog.show(mActivity, "Please wait",
				"Retrieving data...");
	}

	/**
	 * Writes each frame as a plain-text table to one timestamped file in the export folder, then
	 * asks mHandlerUI to email it.
	 */
	private void writeFreezeFrameData() {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// Export folder is FOLDER_NAME, then "V" plus APP_VERSION, then FreezeFrame under
				// external storage, created with its parents when missing.
				File root = new File(Environment.getExternalStorageDirectory(),
						Globals.FOLDER_NAME + "/" + "V"
								+ Globals.APP_VERSION
								+ "/FreezeFrame");
				if (!root.exists()) {
					root.mkdirs();
				}
				Date dateCurr = new Date(); // get date
				// The timestamp has minute resolution with a 12-hour clock and an AM/PM marker, so
				// two exports in the same minute get the same name.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM_dd_yyyy_hh_mm_a");
				String strDateCurr = sdf.format(dateCurr);

				DBHelper db = new DBHelper(mActivity);
				VehicleIdentificationBean vehBean = db
						.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
				// The file name starts with the name Utils builds from the vehicle record and
				// current VIN.
				String fileName = Utils.getTroubleCauseTableName(vehBean,
						Preferences.getVIN_Curr());
				db.close();
				if (freezeFrameCollection != null) {
					Set<Integer> keys = freezeFrameCollection.keySet();
					if (keys != null) {
						for (int key : keys) {
							// The path depends only on values fixed before the loop, so every
							// frame is appended, with its own header lines, to the same file;
							// FileWriter's append mode keeps earlier text.
							freezeFrameFile = new File(root + "/" + fileName
									+ "_" + strDateCurr + ".txt");
							if (!freezeFrameFile.exists()) {
								try {
									freezeFrameFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								BufferedWriter buf = new BufferedWriter(
										new FileWriter(freezeFrameFile, true));
								// %1$30s right-aligns each name in 30 characters: "Engine RPM" (10
								// characters) gets 20 leading spaces, and longer names are not
								// cut.
								buf.append(String.format("%1$30s", "Name")
										+ freezeTab + "Value");
								buf.newLine();
								buf.append("----------------------------------------------------------------");
								buf.newLine();
								ArrayList<FreezeFrameListBean> arryList = (ArrayList<FreezeFrameListBean>) freezeFrameCollection
										.get(key);
								for (int i = 0; i < arryList.size(); i++) {

									String value = arryList.get(i).getValue();
									// Values carrying "oF" have that suffix replaced by a fixed
									// escaped string before writing.
									if (value.contains("oF")) {
										String test = "\u043f\u0457\u0405F";
										value = value.replace("oF", test);
										buf.append(String.format("%1$30s",
												arryList.get(i).getCommandName())
												+ freezeTab + value);
									} else {
										buf.append(String.format("%1$30s",
												arryList.get(i).getCommandName())
												+ freezeTab
												+ arryList.get(i).getValue());
									}
									buf.newLine();
								}
								buf.close();
							} catch (Exception e) {
								AndroidLog.e(TAG, "" + e.getMessage());
							}
						} // for
						// Message 3 is sent even if some frames failed to write, since those
						// errors are only logged.
						mHandlerUI.sendEmptyMessage(3);
					} else {
						mHandlerUI.sendEmptyMessage(4);
					}
				} else {
					mHandlerUI.sendEmptyMessage(4);
				}
			}
		});

		th.start();
		pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");

	}

	/**
	 * Builds the export with iText: title, VIN and date paragraphs, then one two-column table with
	 * a "Freeze Frame No:" row before each frame's name/value rows.
	 */
	private void writeFreezeFrameToPdf() {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					File root = new File(Environment.getExternalStorageDirectory(),
							Globals.FOLDER_NAME + "/" + "V"
									+ Globals.APP_VERSION
									+ "/FreezeFrame");
					if (!root.exists()) {
						root.mkdirs();
					}
					Date dateCurr = new Date(); // get date
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM_dd_yyyy_hh_mm_a");
					String strDateCurr = sdf.format(dateCurr);

					DBHelper db = new DBHelper(mActivity);
					VehicleIdentificationBean vehBean = db
							.getVehicleIdentificationForVIN(Preferences
									.getVIN_Curr());
					String fileName = Utils.getTroubleCauseTableName(vehBean,
							Preferences.getVIN_Curr());
					db.close();

					if (freezeFrameCollection != null) {
						Set<Integer> keys = freezeFrameCollection.keySet();
						if (keys != null) {
							freezeFrameFile = new File(root + "/" + fileName
									+ "_" + strDateCurr + ".pdf");
							if (!freezeFrameFile.exists()) {
								try {
									freezeFrameFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// PDF document
							Document document = new Document();
							// FileOutputStream truncates an existing file, so an export in the
							// same minute replaces the earlier PDF of that name.
							PdfWriter writer = PdfWriter.getInstance(document,
									new FileOutputStream(freezeFrameFile));

							// custom page size
							writer.setBoxSize("art", new Rectangle(
									PageSize.A4.getWidth(), PageSize.A4
											.getHeight()));

							// The header/footer page event is set before open so it applies from
							// the first page.
							PDFHeaderFooter event = new PDFHeaderFooter(
									mActivity);
							writer.setPageEvent(event);

							document.open();

							Paragraph para1 = new Paragraph();
							para1.add(new Phrase("FREEZE FRAME", new Font(
									Font.FontFamily.TIMES_ROMAN, 15,
									Font.BOLD)));
							para1.setSpacingBefore(20);
							para1.setAlignment(Element.ALIGN_CENTER);
							document.add(para1);

							Paragraph para2 = new Paragraph();
							para2.add(new Phrase("VIN: "
									+ Preferences.getVIN_Curr(), new Font(
									Font.FontFamily.TIMES_ROMAN, 12,
									Font.BOLD)));
							para2.setSpacingBefore(20);
							para2.setAlignment(Element.ALIGN_LEFT);
							document.add(para2);

							Paragraph para3 = new Paragraph();
							para3.add(new Phrase("Date: "
									+ new SimpleDateFormat(
											"MM/dd/yyyy hh:mm a")
											.format(dateCurr), new Font(
											Font.FontFamily.TIMES_ROMAN, 12,
											Font.BOLD)));
							para3.setSpacingBefore(10);
							para3.setAlignment(Element.ALIGN_LEFT);
							document.add(para3);

							// create a table to display data.

							// Create table
							PdfPTable table = new PdfPTable(2);
							table.setWidthPercentage(100f);
							table.setSpacingBefore(30);
							PdfPCell cellOne = new PdfPCell(new Phrase("Name",
									new Font(Font.FontFamily.TIMES_ROMAN, 10,
											Font.BOLD)));
							cellOne.setHorizontalAlignment(Element.ALIGN_RIGHT);
							cellOne.setPaddingRight(10);
							PdfPCell cellTwo = new PdfPCell(new Phrase(
									"Value", new Font(
											Font.FontFamily.TIMES_ROMAN, 10,
											Font.BOLD)));
							cellTwo.setHorizontalAlignment(Element.ALIGN_LEFT);
							cellTwo.setPaddingLeft(10);

							table.addCell(cellOne);
							table.addCell(cellTwo);

							// Frames are numbered by position in the map, 1, 2, 3, not by their
							// OBD frame number; a frame read as number 0 prints as 1.
							int no = 0;
							for (int key : keys) {
								try {
									no++;
									PdfPCell cellFr = new PdfPCell(new Phrase(
											"Freeze Frame No:", new Font(
													Font.FontFamily.TIMES_ROMAN,
													10, Font.NORMAL)));
									cellFr.setHorizontalAlignment(Element.ALIGN_RIGHT);
									cellFr.setPaddingRight(10);
									PdfPCell cellFrNo = new PdfPCell(new Phrase(
											""+no, new Font(
													Font.FontFamily.TIMES_ROMAN,
													10, Font.NORMAL)));
									cellFrNo.setHorizontalAlignment(Element.ALIGN_LEFT);
									cellFrNo.setPaddingLeft(10);
									table.addCell(cellFr);
									table.addCell(cellFrNo);


									ArrayList<FreezeFrameListBean> arryList = (ArrayList<FreezeFrameListBean>) freezeFrameCollection.get(key);
									for (int i = 0; i < arryList.size(); i++) {

										String value = arryList.get(i).getValue();
										// Both branches add the same cells; only the value text
										// differs by the oF replacement.
										if (value.contains("oF")) {

											String test = "\u043f\u0457\u0405F";

											value = value.replace("oF", test);

											PdfPCell cellName = new PdfPCell(new Phrase(arryList.get(i).getCommandName(), new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL)));
											cellName.setHorizontalAlignment(Element.ALIGN_RIGHT);
											cellName.setPaddingRight(10);
											table.addCell(cellName);
											PdfPCell cellValue = new PdfPCell(new Phrase(value, new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL)));
											cellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
											cellValue.setPaddingLeft(10);
											table.addCell(cellValue);
										} else {
											PdfPCell cellName = new PdfPCell(new Phrase(arryList.get(i).getCommandName(), new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL)));
											cellName.setHorizontalAlignment(Element.ALIGN_RIGHT);
											cellName.setPaddingRight(10);
											table.addCell(cellName);
											PdfPCell cellValue = new PdfPCell(new Phrase(value, new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL)));
											cellValue.setHorizontalAlignment(Element.ALIGN_LEFT);
											cellValue.setPaddingLeft(10);
											table.addCell(cellValue);
										}
									}
								} catch (Exception e) {
									AndroidLog.e(TAG, "" + e.getMessage());
								}
							} // for
							document.add(table);
							document.close();
							mHandlerUI.sendEmptyMessage(3);
						} else {
							mHandlerUI.sendEmptyMessage(4);
						}
					} else {
						mHandlerUI.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					// Any failure opening or writing the PDF becomes message 4.
					AndroidLog.e(TAG, "Error with PDF creation: " + e.getMessage());
					mHandlerUI.sendEmptyMessage(4);
				}
			}
		});

		// The writer thread starts only when external storage is mounted read-write; otherwise a
		// toast is shown and no file is made.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // we can read and write the media
			th.start();

			pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
		} else {
			Toast.makeText(mActivity, "SD card not available", Toast.LENGTH_LONG)
					.show();
		}

	}
	
	/**
	 * Export used by the email button: draws the header and vehicle details with PDFjet at fixed
	 * coordinates, then places each frame as its own table, flowing onto new pages as needed.
	 */
	private void writeFreezeFrameToPDFJet() {

		Thread th = new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {

					File root = new File(Environment.getExternalStorageDirectory(),
							Globals.FOLDER_NAME + File.separator + "V"
									+ Globals.APP_VERSION
									+ File.separator + "FreezeFrame");
					if (!root.exists()) {
						root.mkdirs();
					}
					Date dateCurr = new Date(); // get date
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM_dd_yyyy_hh_mm_a");
					String strDateCurr = sdf.format(dateCurr);

					DBHelper db = new DBHelper(mActivity);
					VehicleIdentificationBean vehBean = db
							.getVehicleIdentificationForVIN(Preferences
									.getVIN_Curr());
					
					String fileName = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
					
					db.close();

					// A null table name becomes empty, so the file name then begins with "_" and
					// the timestamp.
					if(fileName == null)
						fileName = "";
					
					if (freezeFrameCollection != null) {
						Set<Integer> keys = freezeFrameCollection.keySet();
						if (keys != null) {
							freezeFrameFile = new File(root + File.separator + fileName
									+ "_" + strDateCurr + ".pdf");
							if (!freezeFrameFile.exists()) {
								try {
									freezeFrameFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// PDF document
							FileOutputStream fos = new FileOutputStream(freezeFrameFile); 
							PDF pdf = new PDF(fos);
							// Page
							Page page = new Page(pdf, A4.PORTRAIT);

							// f2 is the 15-point bold font for the title, header and detail lines;
							// f1 below is bold 10-point for the Name/Value row, f3 regular
							// 10-point for data cells.
							com.pdfjet.Font f2 = new com.pdfjet.Font(pdf, CoreFont.TIMES_BOLD);
							f2.setSize(15);						
							drawHeaderOnPDFPage(page, pdf, f2);
							
							// create a table to display data.
							com.pdfjet.Font f1 = new com.pdfjet.Font(pdf, CoreFont.TIMES_BOLD);
							f1.setSize(10);
							com.pdfjet.Font f3 = new com.pdfjet.Font(pdf, CoreFont.TIMES_ROMAN);
							f3.setSize(10);
							
							
							// Title and details sit at fixed points; PDFjet's y grows downward, so
							// VIN at 150, the vehicle line at 170 and the date at 200 fall below
							// the header drawn at 60 to 75.
							TextLine txtLineFF = new TextLine(f2, "FREEZE FRAME");
							txtLineFF.setLocation(250, 120);
							txtLineFF.drawOn(page);
							
							// A missing current VIN prints as "VIN: " with nothing after it.
							TextLine txtLineVIN = new TextLine(f2,
									"VIN: " + (Preferences.getVIN_Curr() != null ? Preferences.getVIN_Curr() : ""));
							txtLineVIN.setLocation(30, 150);
							txtLineVIN.drawOn(page);
							
							// The vehicle line joins year, make, model and engine size with
							// spaces, skipping unknown parts: year -1 or 0, empty make or model,
							// engine size -1. Model "MODEL" becomes "Model" and engine size 2.0
							// prints "2.0"; with no vehicle record the line is empty.
							String strYearMakeModel = "";
							if (vehBean != null) {
								if (vehBean.getYear() != -1 && vehBean.getYear() != 0)
									strYearMakeModel += Integer.toString(vehBean.getYear());

								if (vehBean.getMake() != null && !vehBean.getMake().equalsIgnoreCase("")) {
									strYearMakeModel += " " + vehBean.getMake();
								}
								if (vehBean.getModel() != null && !vehBean.getModel().equalsIgnoreCase("")) {
									strYearMakeModel += " "
											+ Character.toUpperCase(vehBean.getModel().charAt(0))
											+ vehBean.getModel().substring(1).toLowerCase();
								}
								if (vehBean.getEngineSize() != -1) {
									strYearMakeModel += " " + Float.toString(vehBean.getEngineSize());
								}
							}
							TextLine txtLineVehicleDetails = new TextLine(f2, strYearMakeModel);
							txtLineVehicleDetails.setLocation(30, 170);
							txtLineVehicleDetails.drawOn(page);

							TextLine txtLineDate = new TextLine(f2, "Date: "
									+ new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(dateCurr));
							txtLineDate.setLocation(30, 200);
							txtLineDate.drawOn(page);
							
							Table table = new Table();
							List<List<Cell>> tableData = new ArrayList<List<Cell>>();
							
							// The Name/Value row is only in the first frame's data, since
							// tableData is replaced after each frame.
							List<Cell> row = new ArrayList<Cell>();
							Cell c1 = new Cell(f1, "Name");
							c1.setTextAlignment(Align.RIGHT);
							c1.setRightPadding(10);
							row.add(c1);
							
							Cell c2 = new Cell(f1, "Value");
							c2.setTextAlignment(Align.LEFT);
							c2.setLeftPadding(10);
							row.add(c2);
							
							tableData.add(row);
							
							
							Point pt ;
							int no = 0;
							// The y where the next frame's table starts; the first starts at 220,
							// below the date line.
							float lineHeight = 220;
							for (int key : keys) {
								try {
									no++;
									
									List<Cell> row1 = new ArrayList<Cell>();
									Cell cFr_No = new Cell(f3, "Freeze Frame No:");
									cFr_No.setTextAlignment(Align.RIGHT);
									cFr_No.setRightPadding(10);
									row1.add(cFr_No);
									
									Cell cFr_Value = new Cell(f3, ""+no);
									cFr_Value.setTextAlignment(Align.LEFT);
									cFr_Value.setLeftPadding(10);
									row1.add(cFr_Value);
									
									tableData.add(row1);
									
									ArrayList<FreezeFrameListBean> arryList = (ArrayList<FreezeFrameListBean>) freezeFrameCollection.get(key);
									for (int i = 0; i < arryList.size(); i++) {

										// Values are trimmed here, which the text and iText
										// exporters do not do.
										String value = arryList.get(i).getValue().trim();
										if (value.contains("oF")) {

											String test = "\u043f\u0457\u0405F";
											value = value.replace("oF", test);
											
											List<Cell> row2 = new ArrayList<Cell>();
											Cell cName = new Cell(f3, arryList.get(i).getCommandName());
											cName.setTextAlignment(Align.RIGHT);
											cName.setRightPadding(10);
											row2.add(cName);
											Cell cValue = new Cell(f3, value);
											cValue.setTextAlignment(Align.LEFT);
											cValue.setLeftPadding(10);
											row2.add(cValue);
											
											tableData.add(row2);
										} else {
											
											List<Cell> row2 = new ArrayList<Cell>();
											Cell cName = new Cell(f3, arryList.get(i).getCommandName());
											cName.setTextAlignment(Align.RIGHT);
											cName.setRightPadding(10);
											row2.add(cName);
											Cell cValue = new Cell(f3,value);
											cValue.setTextAlignment(Align.LEFT);
											row2.add(cValue);
											cValue.setLeftPadding(10);
											tableData.add(row2);
												
										}
									}
									
									// Each frame gets a new Table at x 150 and y lineHeight with
									// both columns set to 150 points, 300 in all; the fixed widths
									// are applied after autoAdjustColumnWidths.
									table = new Table();
									// DATA_HAS_1_HEADER_ROWS marks the first row as header: for
									// the first frame that is Name/Value, for later frames it is
									// their "Freeze Frame No:" row.
									table.setData(tableData, Table.DATA_HAS_1_HEADER_ROWS);
									table.setPosition(150, lineHeight);
									table.autoAdjustColumnWidths();
									table.setColumnWidth(0, 150f);
									table.setColumnWidth(1, 150f);
									
									// drawOn returns the point where the drawn part ended; after
									// overflow pages it is the end on the last of them.
									pt = table.drawOn(page);
									// Rows that don't fit continue on new pages below the header.
									while (table.hasMoreData()) {
										page = new Page(pdf, A4.PORTRAIT);
										drawHeaderOnPDFPage(page, pdf, f2);
										table.setPosition(150, 120);
										pt = table.drawOn(page);
									}
									// Cleared so the next frame's table holds only its own rows.
									tableData = new ArrayList<List<Cell>>();
									
									// continue on a new page near the bottom
									lineHeight = pt.getY();
									// Once a table ends at y 750 or lower on the page, later
									// frames start on a new page at y 120 with the header redrawn.
									// A frame that doesn't fit continues on the next page.
									if(lineHeight >= 750) {
										// For example, a table ending at y 760 sends the next
										// frame to a new page at 120, while one ending at 480
										// leaves lineHeight at 480 on the same page.
										lineHeight =  120;
										table = new Table();
										page = new Page(pdf, A4.PORTRAIT);
										drawHeaderOnPDFPage(page, pdf, f2);
									}
									
								} catch (Exception e) {
									// A failed frame is logged and skipped; later frames still
									// draw.
									AndroidLog.e(TAG, "" + e.getMessage());
								}
							} // for
							float stripeWidth = 1f;
							// The bottom rule at y 800 is drawn only on the last page.
							Line stripe = new Line(30, 800, 570, 800);
							stripe.setWidth(stripeWidth);
							stripe.setColor(0);
							stripe.drawOn(page);
							
							com.pdfjet.Font footerText = new com.pdfjet.Font(pdf, CoreFont.TIMES_ROMAN);
							footerText.setSize(15);
														
							// flush writes the document to fos, and the stream is closed before
							// message 3 so the file is complete when the chooser attaches it.
							pdf.flush();
							fos.close();
							
							mHandlerUI.sendEmptyMessage(3);
						} else {
							mHandlerUI.sendEmptyMessage(4);
						}
					} else {
						mHandlerUI.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					AndroidLog.e(TAG, "Error with PDF creation: " + e.getMessage());
					mHandlerUI.sendEmptyMessage(4);
				}
			}
		});

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // we can read and write the media
			th.start();

			pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
		} else {
			Toast.makeText(mActivity, "SD card not available", Toast.LENGTH_LONG)
					.show();
		}

	}
	
	/**
	 * Draws the title, logo and separator line at the top of a PDF page.
	 */
	private void drawHeaderOnPDFPage(Page page, PDF pdf, com.pdfjet.Font f2) {
		// Any error while drawing the header is logged and swallowed, so a missing logo does not
		// stop the export.
		try {
			TextLine txtLine = new TextLine(f2, "JalreTra");
			txtLine.setLocation(30, 60);
			txtLine.drawOn(page);
			
			// The logo resource is decoded to a Bitmap and re-encoded as PNG bytes for PDFjet's
			// Image; PNG ignores the quality argument of 100.
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_header_pdf);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageInByte = stream.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(imageInByte);
			Image image1 = new Image(pdf, bis, ImageType.PNG);
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			// The logo's x depends on the phone's screen density: 350 at xhigh density or above,
			// 380 below; y is 20 in both cases.
			if (dm.densityDpi >= DisplayMetrics.DENSITY_XHIGH)
				image1.setPosition(350, 20);
			else {
				int heightPixels = dm.heightPixels;
				image1.setPosition(380, 20);
			}
			image1.drawOn(page);
			
			float stripeWidth = 1f;
			// The header rule spans x 30 to 570 at y 75, the same width as the bottom rule of the
			// PDFjet export.
			Line stripe = new Line(30, 75, 570, 75);
			stripe.setWidth(stripeWidth);
			stripe.setColor(0);
			stripe.drawOn(page);
		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}	
	}

	/**
	 * Shown when the dongle returned an empty VIN: the user picks a saved vehicle for this dongle
	 * or leaves to register a new one.
	 */
	private void showSelectVINDialog() {

		DBHelper db = new DBHelper(mActivity);
		ArrayList<VehicleIdentificationBean> arryVehicles = db
				.selectAll_VehicleIdentificationDetails();
		db.close();

		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// New vehicle: the connection is stopped and the dongle's address is handed back
				// as the activity result before the activity closes.
				dialogSelectVin.dismiss();
				if (JalreTraApplication.getAppContext().getBtConnectService() != null)
					JalreTraApplication.getAppContext().getBtConnectService()
							.stop();
				Intent intent = new Intent();
				intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS,
						device.getAddress());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
		Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

					// OK with no selection leaves the dialog open; a pick binds this dongle's MAC
					// to that vehicle in the database and preferences, makes it current and
					// continues as a VIN match through handlerVIN message 1.
					if (vehicleListAdapter != null) {
						vinNumber = vehicleListAdapter.getSelectedVin();
						AndroidLog.e(TAG, "selected VIN: " + vinNumber);
						if (vinNumber != null
								&& !vinNumber.equalsIgnoreCase("")) {
							DBHelper dbHelper = new DBHelper(mActivity);
							VehicleIdentificationBean bean = dbHelper
									.getVehicleIdentificationForVIN(vinNumber);
							bean.setMacAddress(device.getAddress());
							dbHelper.updateVehicleIdentificationDetails(
									bean.get_id(), bean);
							Preferences.setOBDMACAddCurr(device.getAddress());
							Preferences.setVIN_Curr(vinNumber);
							handlerVIN.sendEmptyMessage(1);
							dbHelper.close();
							dialogSelectVin.dismiss();
						}
					}
			}
		});

		vehicleListAdapter = new SelectVehicleListAdapter(mActivity,
				R.layout.select_vehicle_row, arryVehicles);
		vehicleListView = (ListView) dialogSelectVin
				.findViewById(R.id.lvVehicles);
		vehicleListView.setAdapter(vehicleListAdapter);

		dialogSelectVin.show();
	}
	
	/**
	 * Sets the current session's freeze-frame gauge flag to 1 in the database, skipping a missing
	 * session; called on the reader thread the first time frames are read for this view.
	 */
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean session = db.getVehicleSessionInfo(Preferences
				.getSessionId());
		if (session != null) {
			session.setGauge_freeze_frame_info(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), session);
		}
		db.close();
	}

}
