/*
 * Connects to an OBD dongle over Bluetooth for a check-engine screen, reads stored, pending and
 * permanent trouble codes, keeps them per VIN in the database, and can clear them or export them
 * as a PDF. On start, connectDevice registers a receiver and starts the shared
 * BluetoothConnectService, whose state messages reach mHandler. A connected state leads to
 * getVINFromDevice; an existing service skips straight to getProtocol through handler message 3,
 * and a HANDLER_MESSAGE_SESSION_CREATED message on mHandlerUI leads to it after an alert.
 * getProtocol reads codes on a worker thread and posts runnables that turn them into
 * TroubleCauseInfoBean lists; each tab button hands one list to a TroubleCodeStoredFragment. The
 * lists, pDialog and the retry counters are shared between worker threads and handler callbacks.
 * Clearing loops through clearTroubleCodes and resetCodes until troubleCodesCleared or an error
 * message on mHandlerUI ends it.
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
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.DeviceListActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.adapter.CheckEngineExpListAdapter;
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
import com.jalretra.uci.android.util.PDFHeaderFooter;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.pdfjet.A4;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Image;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextLine;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.OtherCommand;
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
import com.quarovel.obdapi.protocol.FindProtocolCommand;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;
import com.quarovel.obdapi.troublecode.ClearTroubleCommand;
import com.quarovel.obdapi.troublecode.FreezeFrameDTCCommand;
import com.quarovel.obdapi.troublecode.PendingTroubleCodesCommand;
import com.quarovel.obdapi.troublecode.PermanentTroubleCodesCommand;
import com.quarovel.obdapi.troublecode.TroubleCodeCountCommand;
import com.quarovel.obdapi.troublecode.TroubleCodesCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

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

/**
 *  This class is used for show stored, pending and permanent trouble codes,freeze frame list and also perform clear code functionality
 */
public class CheckEngineTabFragment extends BaseFragment implements AsyncTaskCompleteListener<ServiceResponse> {

	private static final String TAG = "CheckEngineTabFragment";
	/**
	 * Component of this screen
	 */
	private View view = null;
	private TextView txtDeviceStatus, lblMakeModelYear,txtApp;
	private Button btnFreezeFrame, btnReset, btnStored, btnPending, btnPermanent,btnRefresh,btnSave;
	private ImageView imgDeviceStatus, imgConnectionStatus,imgVehicle,imgGenericMode, imgHelp;
	private ExpandableListView expListViewChkEngine;
	private PermanentTroubleCodesCommand permanentCommand;

	/**
	 * Variable for check engine
	 */
	private VehicleIdentificationBean vehBean;
	private String vinNumber;
	/**
	 * The command fields hold the last replies read by getProtocol. The runnables read them later
	 * on the handler thread, so each new getProtocol run replaces what the next runnable sees.
	 */
	private TroubleCodesCommand tcCommand;
	private PendingTroubleCodesCommand pendingCommand;
	private TroubleCodeCountCommand troubleCodeCount;
	private File troubleCodesFile;
	private ProgressDialog pDialog;
	/**
	 * Each list is null until a read returns codes of that type. Each runnable sets its list back
	 * to null before rebuilding it, so an empty read leaves null rather than an empty list. The
	 * tab buttons add a list to the fragment bundle only when it is non-null.
	 */
	private ArrayList<TroubleCauseInfoBean> arryListDTStored;
	private ArrayList<TroubleCauseInfoBean> arryListDTPending;
	private ArrayList<TroubleCauseInfoBean> arryListDTPermanent;
	private CheckEngineExpListAdapter expListAdapter;
	/**
	 * groupList, childList and causesByTroubleCode back the expandable list built by
	 * createGroupList; clearCodesRunnable empties them after a successful clear.
	 */
	List<TroubleCauseInfoBean> groupList;
	List<String> childList;
	Map<String, List<String>> causesByTroubleCode;
	
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The dongle being connected, set either from a picked address or from the saved preference;
	 * its address is written to the vehicle chosen in the VIN dialogs.
	 */
	private BluetoothDevice device;
	/**
	 * Set once the preferred MAC address has been tried, so startBTService(null) stops reassigning
	 * device from Preferences. mHandler uses it to retry a failed connection only once before
	 * asking the user to pick a dongle.
	 */
	private boolean isPrefMacAddUsed = false;
	/**
	 * These handlers use the no-argument constructor, so they post to the looper of the thread
	 * that constructs the fragment. getProtocol's worker thread uses them to run the code
	 * runnables there.
	 */
	private Handler troubleCodeHandler = new Handler(), pendingCodeHandler = new Handler(), permanentCodeHandler = new Handler();
	/**
	 * Filled by getProtocol from FindProtocolCommand; a value of -1 means no protocol was found.
	 */
	private int protocolNo;
	/**
	 * Starts true and is overwritten with the protocol's CAN flag each time a protocol is found;
	 * every trouble code command is built with it.
	 */
	boolean isCAN = true;
	/**
	 * Two tab characters between the padded name column and the value in the freeze frame text
	 * lines.
	 */
	private String freezeTab = "\t\t";
	/**
	 * Set by updateGaugesStatus and cleared in onCreateView, so the session's gauge flag is
	 * written at most once per created view.
	 */
	private boolean isStatusUpdated=false;

	/**
	 * Request codes matched in onActivityResult. REQUEST_CONNECT_DEVICE returns from
	 * DeviceListActivity with a device address, and REQUEST_ENABLE_BT returns from the system
	 * enable-Bluetooth prompt.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CODE_QR = 101;
	/**
	 * Shown by showSelectVINDialog; the broadcast receiver dismisses it when the link or the
	 * adapter goes down.
	 */
	Dialog dialogSelectVin;
	private ListView vehicleListView;
	private SelectVehicleListAdapter vehicleListAdapter;

	/**
	 * This method used for create view dynamically and also initialize variables
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.check_engine_tab_fragment_layout, container, false);
		isStatusUpdated=false;
		txtApp = (TextView)view.findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.check_engine));
		
		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);
		
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(clickListener);

		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(clickListener);
		
		txtDeviceStatus = (TextView) view.findViewById(R.id.txtDeviceStatus);
		// The status text always starts as connected in green. Only the round icon is switched to
		// the disconnected image below; mHandler and the receiver update both later.
		txtDeviceStatus.setText(getString(R.string.device_connected));
		txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
		txtDeviceStatus.setOnClickListener(clickListener);

		lblMakeModelYear = (TextView) view.findViewById(R.id.lblMakeModelYear);

		imgDeviceStatus = (ImageView) view.findViewById(R.id.imgDeviceStatus);
		imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
		imgConnectionStatus = (ImageView) view.findViewById(R.id.imgConnectionStatus);
		imgConnectionStatus.setVisibility(View.VISIBLE);
        imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
        imgConnectionStatus.setOnClickListener(clickListener);
      
        // 3 = connected state of the bluetooth service
        if (JalreTraApplication.getAppContext().getBtConnectService() == null || (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication.getAppContext().getBtConnectService().getState() != BluetoothConnectService.STATE_CONNECTED)) {
            // The round icon shows disconnected when there is no shared service or when the
            // service is in any state other than STATE_CONNECTED. Its tag then holds the
            // not-connected title.
            imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
            imgConnectionStatus.setTag(getString(R.string.title_not_connected));
        }
        
        imgVehicle = (ImageView)view.findViewById(R.id.imgVehicle);
        imgVehicle.setVisibility(View.VISIBLE);
        imgVehicle.setOnClickListener(clickListener);
        
		imgGenericMode = (ImageView) view.findViewById(R.id.imgGenericMode);
		imgGenericMode.setOnClickListener(clickListener);
        
		
        // In global opt mode the generic-mode icon replaces the vehicle icon; tapping it calls
        // Utils.switchToNormalMode.
        if(Preferences.isGlobalOptMode()) {
        	imgGenericMode.setVisibility(View.VISIBLE);
        	imgVehicle.setVisibility(View.GONE);
        }
		
		btnFreezeFrame = (Button) view.findViewById(R.id.btnFreezeFrame);
		btnFreezeFrame.setOnClickListener(clickListener);
		
		btnReset = (Button) view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(clickListener);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens narrower than 540 pixels get 10sp text on the four action buttons. A
		// 480-pixel-wide display takes this branch; a 720-pixel one keeps the layout sizes.
		if(dm.widthPixels<540){
		btnFreezeFrame.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		btnReset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		btnRefresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		btnSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		}
		btnStored = (Button) view.findViewById(R.id.btnStored);
		btnStored.setOnClickListener(clickListener);

		btnPending = (Button) view.findViewById(R.id.btnPending);
		btnPending.setOnClickListener(clickListener);

		btnPermanent = (Button) view.findViewById(R.id.btnPermanent);
		btnPermanent.setOnClickListener(clickListener);

		// Loads the current vehicle on a worker thread; mHandlerUI message 0 fills in the label
		// later.
		showVehicleDetails();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
			// connectDevice runs on every start. Coming back to this screen therefore repeats the
			// connection and, when the service already exists, the code read.
			connectDevice();
	}

	/**
	 * Runs on the fragment's constructing thread after getProtocol has read stored codes into
	 * tcCommand. arryListDTStored is rebuilt from the codes that came back; with no codes it is
	 * null, as on a new screen. Codes are joined with "#", so P0300 and P0171 give
	 * "P0300#P0171".
	 */
	private Runnable troubleCodeRunnable = new Runnable() {
		public void run() {
			arryListDTStored = null;
			if (tcCommand.getCodes() != null && tcCommand.getCodes().size() > 0) {
				arryListDTStored = new ArrayList<TroubleCauseInfoBean>();
				DBHelper db = new DBHelper(mActivity);
				String tableName;
				// In global opt mode every code is looked up in the fixed generic table. Otherwise
				// the table name comes from the vehicle bean and VIN through
				// Utils.getTroubleCauseTableName.
				if(Preferences.isGlobalOptMode()){
					tableName = "Generic_Generic_1800";
				}else{
					tableName = Utils.getTroubleCauseTableName(vehBean, vinNumber);
				}
				
				// An empty table skips all lookups. Every code then gets placeholder text, and its
				// cause line depends on global opt mode.
				int codeCount = db.getTroubleCauseInfoCount(tableName);

				String strTroubleCodes = null;
				for (int i = 0; i < tcCommand.getCodes().size(); i++) {
					AndroidLog.e(TAG, "Trouble Codes: " + tcCommand.getCodes().get(i));
					if (strTroubleCodes == null)
						strTroubleCodes = tcCommand.getCodes().get(i);
					else
						strTroubleCodes += "#" + tcCommand.getCodes().get(i);

					if (codeCount > 0) {
						// A code missing from a non-empty table gets the conflict-details text as
						// its cause and the not-found text as its definition and explanation. The
						// list therefore still has one entry for each code reported.
						TroubleCauseInfoBean bean = db.getTroubleCauseInfo(tableName, tcCommand.getCodes().get(i));
						if (bean != null){
							arryListDTStored.add(bean);
						}else{
							bean = new TroubleCauseInfoBean();
							bean.setTroublecode(tcCommand.getCodes().get(i));
							bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
							bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
							arryListDTStored.add(bean);
						}

					} else {
						TroubleCauseInfoBean bean = new TroubleCauseInfoBean();
						bean.setTroublecode(tcCommand.getCodes().get(i));
						if(Preferences.isGlobalOptMode()){
							bean.setCausedescription(getActivity().getString(R.string.code_description_generic_mode));
						}else {
							bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
						}
						bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
						bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						arryListDTStored.add(bean);
					}
				}
				AndroidLog.e(TAG, "Trouble Codes size: " + arryListDTStored.size());

				// The VIN's status row is created or updated with the joined codes and the scan
				// time. The MIL flag is only ever set to 1 here and never back to 0, so a row that
				// already had it set keeps it.
				if (strTroubleCodes != null) {
					VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
					if (vehStatusBean == null) {
						vehStatusBean = new VehicleStatusBean();
						vehStatusBean.setVin_number(Preferences.getVIN_Curr());
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.insertVehicleStatus(vehStatusBean);
					} else {
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
					}
				}
				// The database is closed before the session and history updates, each of which
				// opens its own DBHelper.
				db.close();

				if (strTroubleCodes != null) {
					// updateTroubleCodesSession must run before saveTroubleCodes. It appends the
					// saved history as it stood before this read; saveTroubleCodes then folds the
					// new codes into that history.
					updateTroubleCodesSession(strTroubleCodes);
					saveTroubleCodes(strTroubleCodes);
				}
			}
		}
	};
	
	/**
	 * Builds arryListDTPending the same way troubleCodeRunnable builds the stored list, with the
	 * same table choice and placeholders. Unlike that runnable, it then always rewrites the
	 * combined code string and shows the stored tab, whose click handler dismisses the progress
	 * dialog.
	 */
	private Runnable pendingCodeRunnable = new Runnable() {
		public void run() {
			
			arryListDTPending = null;
			if (pendingCommand.getCodes() != null && pendingCommand.getCodes().size() > 0) {
				arryListDTPending = new ArrayList<TroubleCauseInfoBean>();
				DBHelper db = new DBHelper(mActivity);
				String tableName = "";
				if(Preferences.isGlobalOptMode()){
					tableName = "Generic_Generic_1800";
				}else{
					tableName = Utils.getTroubleCauseTableName(vehBean, vinNumber);
				}
				
				int codeCount = db.getTroubleCauseInfoCount(tableName);

				String strTroubleCodes = null;
				for (int i = 0; i < pendingCommand.getCodes().size(); i++) {
					AndroidLog.e(TAG, "Pending Trouble Codes: " + pendingCommand.getCodes().get(i));
					if (strTroubleCodes == null)
						strTroubleCodes = pendingCommand.getCodes().get(i);
					else
						strTroubleCodes += "#" + pendingCommand.getCodes().get(i);

					if (codeCount > 0) {
						TroubleCauseInfoBean bean = db.getTroubleCauseInfo(tableName, pendingCommand.getCodes().get(i));
						if (bean != null)
							arryListDTPending.add(bean);
						else{
							bean = new TroubleCauseInfoBean();
							bean.setTroublecode(pendingCommand.getCodes().get(i));
							bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
							bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
							arryListDTPending.add(bean);
						}
							
					} else {
						TroubleCauseInfoBean bean = new TroubleCauseInfoBean();
						bean.setTroublecode(pendingCommand.getCodes().get(i));
						if(Preferences.isGlobalOptMode()){
							bean.setCausedescription(getActivity().getString(R.string.code_description_generic_mode));
						}else {
							bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
						}
						bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
						bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						arryListDTPending.add(bean);
					}
				}
				AndroidLog.e(TAG, "Pending Trouble Codes size: " + arryListDTPending.size());

				// The status row first gets only the pending codes. updatePreTroubleCodes below
				// replaces that value with all three lists joined, so stored P0300 and pending
				// P0171 end as "P0300#P0171".
				if (strTroubleCodes != null) {
					VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
					if (vehStatusBean == null) {
						vehStatusBean = new VehicleStatusBean();
						vehStatusBean.setVin_number(Preferences.getVIN_Curr());
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.insertVehicleStatus(vehStatusBean);
					} else {
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
					}
				}
				db.close();

				if (strTroubleCodes != null) {
					updateTroubleCodesSession(strTroubleCodes);
					saveTroubleCodes(strTroubleCodes);
				}
			}
			updatePreTroubleCodes();
			// performClick runs the btnStored branch, which redraws the stored tab and dismisses
			// pDialog. This is where getProtocol's progress dialog normally closes.
			btnStored.performClick();
		}
	};
	
	/**
	 * Builds arryListDTPermanent like the other two runnables, except that the table name never
	 * depends on global opt mode and a code with no table data always gets the conflict-details
	 * cause. It is posted last, so its updatePreTroubleCodes call writes the final combined
	 * string, including permanent codes.
	 */
	private Runnable permanentCodeRunnable = new Runnable() {
		public void run() {
			arryListDTPermanent = null;
			if (permanentCommand.getCodes() != null && permanentCommand.getCodes().size() > 0) {
				arryListDTPermanent = new ArrayList<TroubleCauseInfoBean>();
				DBHelper db = new DBHelper(mActivity);
				String tableName = Utils.getTroubleCauseTableName(vehBean, vinNumber);
				int codeCount = db.getTroubleCauseInfoCount(tableName);

				String strTroubleCodes = null;
				for (int i = 0; i < permanentCommand.getCodes().size(); i++) {
					AndroidLog.e(TAG, "Permanent Trouble Codes: " + permanentCommand.getCodes().get(i));
					if (strTroubleCodes == null)
						strTroubleCodes = permanentCommand.getCodes().get(i);
					else
						strTroubleCodes += "#" + permanentCommand.getCodes().get(i);

					if (codeCount > 0) {
						TroubleCauseInfoBean bean = db.getTroubleCauseInfo(tableName, permanentCommand.getCodes().get(i));
						if (bean != null)
							arryListDTPermanent.add(bean);
						else{
							bean = new TroubleCauseInfoBean();
							bean.setTroublecode(permanentCommand.getCodes().get(i));
							bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
							bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
							arryListDTPermanent.add(bean);
						}
							
					} else {
						TroubleCauseInfoBean bean = new TroubleCauseInfoBean();
						bean.setTroublecode(permanentCommand.getCodes().get(i));
						bean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
						bean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
						bean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						arryListDTPermanent.add(bean);
					}
				}
				AndroidLog.e(TAG, "Permanent Trouble Codes size: " + arryListDTPermanent.size());

				if (strTroubleCodes != null) {
					VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
					if (vehStatusBean == null) {
						vehStatusBean = new VehicleStatusBean();
						vehStatusBean.setVin_number(Preferences.getVIN_Curr());
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.insertVehicleStatus(vehStatusBean);
					} else {
						vehStatusBean.setPreTroubleCodes(strTroubleCodes);
						vehStatusBean.setLastScanDate(new Date().getTime());

						if (troubleCodeCount != null && troubleCodeCount.isMILOn())
							vehStatusBean.setMilStatus(1);

						db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
					}
				}
				db.close();

				if (strTroubleCodes != null) {
					updateTroubleCodesSession(strTroubleCodes);
					saveTroubleCodes(strTroubleCodes);
				}
			}
			updatePreTroubleCodes();
			btnStored.performClick();
		}
	};

	/**
	 * Posted by getProtocol when no protocol is found or a read throws, so the progress dialog
	 * closes without any list being rebuilt.
	 */
	private Runnable dismissDialogRunnable = new Runnable() {
		public void run() {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		}
	};

	/**
	 * Receives results from the export threads and from connectDevice's worker. Message 0 opens an
	 * email chooser, 1 shows an export error, 2 reports missing external storage, and 3 closes the
	 * dialog and starts getProtocol. Each case dismisses pDialog first because each message ends
	 * an operation that opened a progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				
				// The recipient falls back to an empty string when no email is saved, so
				// EXTRA_EMAIL always holds exactly one string.
				String recipient = "";
				if (Preferences.getEmail() != null) {
					recipient = Preferences.getEmail();
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PDF");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Trouble Codes Data");
								
				// The file is attached, and the chooser shown, only when troubleCodesFile exists
				// and is readable; otherwise the message just closes the dialog.
				// exportTroubleCodesPdfJet sets troubleCodesFile.
				if(troubleCodesFile != null && troubleCodesFile.exists() && troubleCodesFile.canRead()){
				    Uri uri = Uri.fromFile(troubleCodesFile);
				    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				    startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
				}
				break;
			case 1:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Problem with Trouble Codes export, try again", getString(R.string.btn_ok), "", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				break;
			case 2:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Toast.makeText(mActivity, "SD card not available", Toast.LENGTH_LONG).show();
				break;
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				// Case 3 comes from connectDevice when the service already exists, so the
				// connecting dialog is replaced by getProtocol's own.
				getProtocol();
				break;
				
			}

		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e(TAG, "--onDestroy---");
		// unregisterReceiver throws when the receiver was never registered or is null. The
		// exception is swallowed and the field cleared, so setBroadcastReceiver can build a new
		// receiver later.
		try{
			mActivity.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		}catch(Exception e){}
	}

	@Override
	public void onStop(){
		super.onStop();
		AndroidLog.e(TAG, "--Stop---");
	}
	
	/**
	 * This switch statement handling component click
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click on this screen arrives here, and the views are told apart by identity
			// comparison with the stored fields.
			if (v == imgHelp) {
				getCheckEngineHelp();
			}  else if (v == txtDeviceStatus || v == imgConnectionStatus) {
				// Reconnecting is offered only when the status text reads not connected. The
				// existing service is stopped first; connectDevice then still finds the service
				// object, points its handler at mHandler and sends message 3.
				if (txtDeviceStatus.getText().toString().equalsIgnoreCase(getString(R.string.title_not_connected))) {
					if (JalreTraApplication.getAppContext().getBtConnectService() != null)
						JalreTraApplication.getAppContext().getBtConnectService().stop();
					connectDevice();
				}
			} else if(v == btnFreezeFrame){
				// The receiver is unregistered and cleared before the freeze frame fragment is
				// pushed, so disconnect broadcasts stop reaching this screen's views. The next
				// connectDevice registers a new one.
				try{
					mActivity.unregisterReceiver(BROADCAST_RECEIVER);
					BROADCAST_RECEIVER = null;
				}catch(Exception e){}
				FreezeFrameFragment fragment = new FreezeFrameFragment();
				mActivity.pushFragments("tab_check_engine", fragment, false, true, true);
			}else if (v == btnSave) {
				Thread th = new Thread(new Runnable() {
					public void run() {
						exportTroubleCodesPdfJet();
					}
				});
				
				// The export starts only when at least one of the three lists has entries. The PDF
				// itself is filled from the saved history row of the current VIN, not from these
				// lists.
				if (arryListDTStored != null && arryListDTStored.size() > 0
						|| arryListDTPending != null && arryListDTPending.size() > 0
						|| arryListDTPermanent != null && arryListDTPermanent.size() > 0) {
					th.start();
					pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
				} else {
					Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "No trouble codes available to export.", getString(R.string.btn_ok), "",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();
								}
							}, null);
				}
				
			} else if (v == btnReset) {
				// The reset thread waits in 200 ms steps while ObdCommand.getScanStatus() is true.
				// It then zeroes both retry counters before clearTroubleCodes, so each reset from
				// this button gets a full set of ten tries.
				Thread th = new Thread(new Runnable() {
					public void run() {
						while (ObdCommand.getScanStatus()) {
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								AndroidLog.e(TAG, "" + e.getMessage());
							}
						}
						
						sPIDErrCount = 0;
						clearCodeCount = 0;
						clearTroubleCodes();
					}
				});

				// The thread is started only from the Yes button of the confirmation; No dismisses
				// without sending anything to the car.
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getActivity().getString(R.string.you_are_about_to_clear_all_trouble_code_history_from_your_car_do_you_want_to_continue_), "Yes", "No",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
								th.start();
								pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.dialog.dismiss();
							}
						});
			} else if (v == btnStored) {
				// The selected tab is drawn orange and the others dark gray. Each click replaces
				// the fragment in llTroubleCodes with a new TroubleCodeStoredFragment.
				btnStored.setBackgroundColor(getResources().getColor(R.color.orange_app));
				btnPending.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnPermanent.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));

				TroubleCodeStoredFragment frStored = new TroubleCodeStoredFragment();
				Bundle data = new Bundle();
				data.putString(Constants.EXTRA_TROUBLE_CODE_TYPE, "stored");
				if(arryListDTStored!=null)
					data.putSerializable(Constants.EXTRA_TROUBLE_CODES_LIST, arryListDTStored);
				frStored.setArguments(data);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.llTroubleCodes, frStored);
				ft.commit();

				// Only this tab closes pDialog, and this is how the pending and permanent
				// runnables end the code read.
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
			} else if (v == btnPending) {
				btnStored.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnPending.setBackgroundColor(getResources().getColor(R.color.orange_app));
				btnPermanent.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));

				TroubleCodeStoredFragment frStored = new TroubleCodeStoredFragment();
				Bundle data = new Bundle();
				data.putString(Constants.EXTRA_TROUBLE_CODE_TYPE, "pending");
				if(arryListDTPending!=null)
					data.putSerializable(Constants.EXTRA_TROUBLE_CODES_LIST, arryListDTPending);
				frStored.setArguments(data);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.llTroubleCodes, frStored);
				ft.commit();
			} else if (v == btnPermanent) {
				btnStored.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnPending.setBackgroundColor(getResources().getColor(R.color.gray_dark_app));
				btnPermanent.setBackgroundColor(getResources().getColor(R.color.orange_app));

				TroubleCodeStoredFragment frStored = new TroubleCodeStoredFragment();
				Bundle data = new Bundle();
				data.putString(Constants.EXTRA_TROUBLE_CODE_TYPE, "permanent");
				if(arryListDTPermanent!=null)
					data.putSerializable(Constants.EXTRA_TROUBLE_CODES_LIST, arryListDTPermanent);
				frStored.setArguments(data);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.llTroubleCodes, frStored);
				ft.commit();
			} else if (v == btnRefresh) {
				// Refresh repeats the full protocol and code read.
				getProtocol();
			} else if (v == imgVehicle) {
				// Finishing with RESULT_OK returns to the starting activity without an extra. The
				// select-VIN dialog's New button returns the same code with a device address.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else if (v == imgGenericMode) {
				Utils.switchToNormalMode(mActivity);
			}
		}
	};

	/**
	 * Builds the expandable list data from the stored list. Each non-null bean becomes a group
	 * whose one child is its cause description, keyed by trouble code. The LinkedHashMap keeps
	 * children in group order; a repeated code adds a second group but replaces the first code's
	 * child list. With a null or empty stored list, groupList ends empty and the adapter is left
	 * as it was. The first group is expanded, and any exception is only logged.
	 */
	private void createGroupList() {
		try {
			groupList = new ArrayList<TroubleCauseInfoBean>();
			if (arryListDTStored != null && arryListDTStored.size() > 0) {
				causesByTroubleCode = new LinkedHashMap<String, List<String>>();

				for (int i = 0; i < arryListDTStored.size(); i++) {
					if (arryListDTStored.get(i) != null) {
						TroubleCauseInfoBean bean = arryListDTStored.get(i);
						groupList.add(bean);
						childList = new ArrayList<String>();
						childList.add(bean.getCausedescription());
						causesByTroubleCode.put(bean.getTroublecode(), childList);
					}
				}

				expListAdapter = new CheckEngineExpListAdapter(mActivity, groupList, causesByTroubleCode,expListViewChkEngine);
				expListViewChkEngine.setAdapter(expListAdapter);
				
				expListViewChkEngine.expandGroup(0);
			}
		} catch (Exception e) {
			AndroidLog.e(TAG, "createGroupList" + e.getMessage());
		}

	}

	/**
	 * With no adapter this only shows a toast. With Bluetooth off it asks the system to turn it on
	 * and continues in onActivityResult. Otherwise a worker thread registers the receiver and
	 * either starts a new service or points the existing one at mHandler and sends handler message
	 * 3.
	 */
	private void connectDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			Thread th = new Thread(new Runnable() {
				public void run() {
					// A Handler created on a thread without a looper throws, so the looper is
					// prepared before anything below runs.
					Looper.prepare();
					setBroadcastReceiver();
					if (JalreTraApplication.getAppContext().getBtConnectService() == null)
						startBTService(null);
					else {
						JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
						handler.sendEmptyMessage(3);
					}
				}
			});
			th.start();
			// pDialog is assigned here and closed later by mHandler, handlerVIN or handler.
			pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
		}
	}

	/**
	 * The mHandler that gets information back from the BluetoothConnectService
	 */
	private Handler mHandler = new Handler() {
		// Only MESSAGE_STATE_CHANGE is handled, and its arg1 carries the new service state.
		// STATE_NONE and STATE_LISTEN only log.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.MESSAGE_STATE_CHANGE: // connection state changed
				AndroidLog.appendLog(TAG, "CheckEngineTabFragment MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {

				case BluetoothConnectService.STATE_NONE: // none
				case BluetoothConnectService.STATE_LISTEN: // listening
					AndroidLog.e(TAG, "Not Connected....State None...");
					break;

				// While connecting, the status text, its colour and both icons switch to the
				// connecting look, and an open dialog shows connecting.
				case BluetoothConnectService.STATE_CONNECTING: // connecting
					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Connecting...");

					txtDeviceStatus.setText(getString(R.string.device_connecting));
					txtDeviceStatus.setTextColor(getResources().getColor(R.color.yellow_app));
					imgDeviceStatus.setBackgroundResource(R.drawable.ic_connecting);
					imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
					break;

				case BluetoothConnectService.STATE_CONNECTED: // connected
					txtDeviceStatus.setText(getString(R.string.device_connected));
					txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
					imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
					imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
					
					if (pDialog != null && pDialog.isShowing())
						pDialog.setMessage("Retrieving VIN from car...");
					// Reading the VIN talks to the dongle, so it runs on a new thread. Its result
					// comes back through handlerVIN, which closes the dialog.
					Thread th = new Thread(new Runnable() {
						public void run() {
							getVINFromDevice();
						}
					});
					th.start();
					break;

				// The first failure sets isPrefMacAddUsed and calls startBTService(null) again.
				// With the flag set, device keeps the last address tried, so the same dongle gets
				// one more attempt. A second failure closes the dialog and sends the user to
				// DeviceListActivity to pick a dongle.
				case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
					AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
					if(!isPrefMacAddUsed){
						isPrefMacAddUsed = true;
						startBTService(null);
					}else{
						if (pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
						}
						Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.new_obd_dongle_found), getString(R.string.btn_ok), "", new OnClickListener() {
							public void onClick(View v) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:

			if (resultCode == Activity.RESULT_OK) {
				// The picked address starts a new connection on a looper thread. isPrefMacAddUsed
				// is reset so that a failure with this dongle again gets one retry before the
				// picker reopens.
				final String address = data.getExtras().getString(Constants.EXTRA_DEVICE_ADDRESS);

				isPrefMacAddUsed = false;

				Thread th = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						startBTService(address);
					}
				});
				th.start();

				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				// Any dialog still open is dismissed first, so pDialog refers to the only progress
				// dialog.
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				setBroadcastReceiver();
				// Unlike connectDevice, this path starts the service on the calling thread instead
				// of a worker thread.
				startBTService(null);
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Connecting...");
			} else {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				// User did not enable Bluetooth or an error occurred
				AndroidLog.appendLog(TAG, "CheckEngineTabFragment BT not enabled");
				Toast.makeText(mActivity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			}
			break;

		case REQUEST_CODE_QR:
			if (resultCode == Activity.RESULT_OK && data != null) {

				// A scanned value longer than 17 characters that starts with 'I' loses its first
				// character: an 18-character scan of "I" plus 17 characters becomes those 17
				// characters. Shorter values, and values with another first character, are kept as
				// scanned.
				vinNumber = data.getStringExtra("SCAN_RESULT");
				if(vinNumber.length() > 17){
					 Character ch = vinNumber.charAt(0);
					 if(ch == 'I'){
						 vinNumber = vinNumber.substring(1);
					 }
				}
				AndroidLog.appendLog(TAG+"Scan VIN: ", ""+vinNumber);
				if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
					DBHelper dbHelper = new DBHelper(mActivity);
					// An unknown VIN takes handlerVIN case 0, which sends the user to the vehicle
					// list. A known VIN is bound to the current dongle's MAC address and made
					// current before case 1.
					VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
					if (bean == null)
					{
						handlerVIN.sendEmptyMessage(0);

					}
					else
					{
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

		case Constants.REQUEST_SETTINGS:
			// Shows a processing dialog if none is open. After 3000 ms, a handler on the calling
			// thread closes it and switches to normal mode.
			if (pDialog == null || (pDialog != null && !pDialog.isShowing())) 
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Processing...");
			Handler dismissAndSwitchToNormalMode = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();
					
					Utils.switchToNormalMode(mActivity);
				}
			};
			
			dismissAndSwitchToNormalMode.sendEmptyMessageDelayed(0, 3000);
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * Null means no receiver is registered. setBroadcastReceiver builds and registers one;
	 * onDestroy or the freeze frame click unregisters it and clears the field.
	 */
	private BroadcastReceiver BROADCAST_RECEIVER = null;

	/**
	 * Registers one receiver for four Bluetooth actions, and only when the field is null, so
	 * repeated connectDevice calls register it once. The receiver reacts to a disconnect of the
	 * tracked device, or to the adapter switching off. It dismisses dialogs, stops the shared
	 * service, shows the failed state and reports the disconnect for the current session id.
	 */
	private void setBroadcastReceiver() {
		if (BROADCAST_RECEIVER == null) {
			BROADCAST_RECEIVER = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
						AndroidLog.e(TAG, "ACL Disconnect Requested...");
					} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
						AndroidLog.e(TAG, "ACL Disconnected...");
						// A disconnect of some other device, as judged by isOtherDevice against
						// device, is ignored.
						if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
							return;
						if (dialogSelectVin != null && dialogSelectVin.isShowing())
						{
							dialogSelectVin.dismiss();
						}
						
						if (pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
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
					} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						// Only STATE_OFF is acted on; the other adapter states change nothing.
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							if (dialogSelectVin != null && dialogSelectVin.isShowing())
							{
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
							break;
						case BluetoothAdapter.STATE_ON:
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						}
					}
				}
			};

			// The same receiver object is registered once per filter. A single unregisterReceiver
			// call removes all four registrations.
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
	 * With an address, this connects to that device. Without one, it reads the current dongle
	 * address from Preferences; a missing address sets isPrefMacAddUsed, and once that flag is set
	 * device keeps its previous value. The shared service is created with mHandler and stored in
	 * the application, or re-pointed at mHandler if it already exists. It is started only from
	 * STATE_NONE and then asked to connect to device.
	 */
	private void startBTService(String mcAddr) {
		if(mcAddr!=null){
            AndroidLog.e(TAG, "Mac Address: " + mcAddr);
            device = mBluetoothAdapter.getRemoteDevice(mcAddr);
        }else{
        	String address = Preferences.getOBDMACAddCurr();
            if(address == null)
            	isPrefMacAddUsed = true;
            if(!isPrefMacAddUsed){
                AndroidLog.e(TAG, "Mac Address: " + address);
                device = mBluetoothAdapter.getRemoteDevice(address);
            }
        }

        if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
            BluetoothConnectService btConnectService = new BluetoothConnectService(mActivity, mHandler);
            JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
        } else {
            JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
        }

        // 0 = idle state of the bluetooth service
        if (JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
            JalreTraApplication.getAppContext().getBtConnectService().start();
        }
                           
          JalreTraApplication.getAppContext().getBtConnectService().connect(device);
	}

	/**
	 * On a worker thread, this waits for any running scan and finds the protocol. It then reads
	 * the MIL/count, stored, pending and permanent codes in that order over the shared socket,
	 * handing each result to the main thread through its handler. A protocol of -1 means none was
	 * found, and no codes are read.
	 */
	private void getProtocol() {
		Thread th = new Thread(new Runnable() {

			public void run() {
				// The looper is prepared but never looped here, which only allows Handlers to be
				// created on this thread.
				Looper.prepare();
				// Waits in 200 ms steps while ObdCommand.getScanStatus() is true, so these
				// commands don't run while that scan flag is set.
				while (ObdCommand.getScanStatus()) {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						AndroidLog.e(TAG, "" + e.getMessage());
					}
				}
				FindProtocolCommand fpCommand = new FindProtocolCommand();
				// A null result counts as no protocol and only closes the dialog.
				fpCommand = (FindProtocolCommand) JalreTraApplication.getAppContext().getObdCommandData(fpCommand);
				if (fpCommand != null) {
					isCAN = fpCommand.is_CAN_Protocol();
					protocolNo = fpCommand.getProtocol();
					AndroidLog.appendLog(TAG, "Protocol Number " + protocolNo);
					
					if (fpCommand.getProtocol() != -1) {
						try {
							troubleCodeCount = new TroubleCodeCountCommand();
							// From here on, commands run directly on the service socket's streams.
							// The count reply is kept in troubleCodeCount so the runnables and
							// updatePreTroubleCodes can read the MIL flag.
							troubleCodeCount.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
							troubleCodeCount.getFormattedResult();
							
							tcCommand = new TroubleCodesCommand(isCAN);
							tcCommand.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
							if (tcCommand != null) {
								tcCommand.getFormattedResult();
								// The stored-code runnable is posted right after its read, while
								// the pending and permanent reads still run on this thread.
								troubleCodeHandler.post(troubleCodeRunnable);
							}
							pendingCommand = new PendingTroubleCodesCommand(isCAN);
							pendingCommand.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());								
							// 0A is read before either runnable is posted, so the dialog stays until both lists are in.
							permanentCommand = new PermanentTroubleCodesCommand(isCAN);
							permanentCommand.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
							// Pending results are posted only after the permanent read has
							// finished, so pendingCodeRunnable and permanentCodeRunnable run back
							// to back and each ends by showing the stored tab.
							if (pendingCommand != null) {
								pendingCommand.getFormattedResult();
								pendingCodeHandler.post(pendingCodeRunnable);
							}
							permanentCommand.getFormattedResult();
							permanentCodeHandler.post(permanentCodeRunnable);
							
						} catch (Exception e) {
							// On an exception the dialog is closed; a stored-code runnable that
							// was already posted still runs.
							AndroidLog.e(TAG, "TroubleCodesCommand Error: " + e.getMessage());
							troubleCodeHandler.post(dismissDialogRunnable);
						}
					} else {
						troubleCodeHandler.post(dismissDialogRunnable);
					}
				} else {
					troubleCodeHandler.post(dismissDialogRunnable);
				}
			}
		});
		th.start();

		// When getProtocol runs on the thread that owns these handlers, anything the worker posts
		// runs only after this method returns. pDialog is therefore already this dialog when the
		// runnables dismiss it.
		pDialog = ProgressDialog.show(mActivity, "Please wait", "Retrieving data...");
	}

	/**
	 * Turns headers on with "AT H1", reads the count and the three code types into local commands,
	 * then turns headers off with "AT H0". The replies are parsed but not kept. An exception skips
	 * the remaining reads and the closing command and is only logged.
	 */
	private void getTroubleCodesWithHeaders() {
		try{
        	
	    	OtherCommand otherCmd = new OtherCommand("AT H1");
	    	otherCmd.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
	    	
	    	TroubleCodeCountCommand troubleCodeCountH1 = new TroubleCodeCountCommand();
	    	troubleCodeCountH1.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
	    	troubleCodeCountH1.getFormattedResult();
	    	
	    	TroubleCodesCommand tcCommandH1;
	    	tcCommandH1 = new TroubleCodesCommand(isCAN);
			tcCommandH1.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
			if (tcCommandH1 != null) {
				tcCommandH1.getFormattedResult();
			}
			
			PendingTroubleCodesCommand pendingCommandH1 = new PendingTroubleCodesCommand(isCAN);
			pendingCommandH1.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());								
			if (pendingCommandH1 != null) {
				pendingCommandH1.getFormattedResult();
			}
			
			PermanentTroubleCodesCommand permanentCommandH1 = new PermanentTroubleCodesCommand(isCAN);
			permanentCommandH1.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());				
			if (permanentCommandH1 != null) {
				permanentCommandH1.getFormattedResult();
			}
			
			otherCmd = new OtherCommand("AT H0");
	    	otherCmd.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
			
        }catch(Exception e){
        	AndroidLog.e(TAG, ""+e.getMessage());
        }
		
	}

	/**
	 * On a worker thread, reads freeze frames by index until SupportedPID for that index returns
	 * null or NODATA, writing each frame as a block of padded name and value lines into one text
	 * file. Indexes are formatted with "%02d", so frame 0 is "00" and frame 12 is "12". The file
	 * sits in the FreezeFrame folder under the app's versioned folder and is named from the
	 * vehicle table name and the current minute. When the loop ends, mHandlerUI message 2 reports
	 * the folder.
	 */
	private void getFreezeFrameData() {
		Thread th = new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				File root = new File(Environment.getExternalStorageDirectory(), Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION + "/FreezeFrame");
				if (!root.exists())
					root.mkdirs();

				Date dateCurr = new Date();
				// "MM_dd_yyyy_hh_mm_a" has minute resolution and a 12-hour clock with an AM/PM
				// marker, so two exports in the same minute share a name. The writer opens in
				// append mode, so the second export adds to the first.
				String strDateCurr = new SimpleDateFormat("MM_dd_yyyy_hh_mm_a").format(dateCurr);
				
				DBHelper db = new DBHelper(mActivity);
				VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
				String fileName = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
				db.close();
				
				int count = 0;
				while (true) {
					SupportedPID supportedPID = new SupportedPID(true, String.format("%02d", count));
					supportedPID = (SupportedPID) JalreTraApplication.getAppContext().getObdCommandData(supportedPID);
					if (supportedPID == null || supportedPID.getResult().equalsIgnoreCase("NODATA")) {
						break;
					}
					
					File logFile = new File(root + "/" + fileName + "_" + strDateCurr + ".txt");
					if (!logFile.exists()) {
						try {
							logFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try {

						// Each frame reopens the file in append mode. An exception inside a block
						// is logged, and the loop moves on to the next index.
						BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
						
						// "%1$30s" right-aligns each name in 30 characters, so "Engine RPM" gets
						// 20 leading spaces, and the two tabs then start the value column.
						buf.append(String.format("%1$30s", "Name")+freezeTab + "Value");
						buf.newLine();
						buf.append("----------------------------------------------------------------");
						buf.newLine();
						
						FreezeFrameDTCCommand tcCommand = new FreezeFrameDTCCommand(String.format("%02d", count));
						tcCommand.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
						tcCommand.getFormattedResult();
						String freezeDTC = tcCommand.getFreezeDTC();
						buf.append(String.format("%1$30s", "FreezeFrame DTC") + freezeTab + freezeDTC);
						buf.newLine();
						
						EngineRPMCommand rpmCommand = new EngineRPMCommand(true,String.format("%02d", count));
						rpmCommand = (EngineRPMCommand) JalreTraApplication.getAppContext().getObdCommandData(rpmCommand);
            
						if(rpmCommand != null){
							float rpm = rpmCommand.getRPM();
	            			AndroidLog.e(TAG,"rpm-----> "+rpm);
	            			buf.append(String.format("%1$30s", "Engine RPM")+freezeTab+ rpm + " rpm");
	            			buf.newLine();
						}
						
						EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand(true,String.format("%02d", count));
						tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);

						if(tempCommand != null) {
							float valueInFer = tempCommand.getTemperature();
							buf.append(String.format("%1$30s", "Engine coolant temperature")+ freezeTab + valueInFer  + "C");
							buf.newLine();
						}
						
						SpeedCommand speedCommand = new SpeedCommand(true,String.format("%02d", count));
						speedCommand = (SpeedCommand) JalreTraApplication.getAppContext().getObdCommandData(speedCommand);
						if(speedCommand != null) {
							float speed = speedCommand.getImperialSpeed();
							buf.append(String.format("%1$30s", "Vehicle speed")+freezeTab + speed + " mph");
							buf.newLine();
						}
						
						AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand(true,String.format("%02d", count));
						intakeCommand = (AirIntakeTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(intakeCommand);

						if(intakeCommand != null) {
							float intakeTemp = intakeCommand.getTemperature();
							buf.append(String.format("%1$30s", "Intake Air Temperature")+freezeTab + intakeTemp  + "C");
							buf.newLine();
						}
						
						ThrottlePositionCommand throttlePos = new ThrottlePositionCommand(true,String.format("%02d", count));
						throttlePos = (ThrottlePositionCommand) JalreTraApplication.getAppContext().getObdCommandData(throttlePos);
						// Throttle and engine load lines are skipped when the formatted result is
						// empty or NODATA; MAF and timing advance check the raw result for NODATA
						// instead.
						if(throttlePos!=null && !throttlePos.getFormattedResult().equals("") && !throttlePos.getFormattedResult().equals("NODATA")){
							String valueThrottlePos = throttlePos.getFormattedResult();
							buf.append(String.format("%1$30s", "Throttle position")+freezeTab + valueThrottlePos + " %");
							buf.newLine();
						}
						
						MassAirFlowCommand mafCommand = new MassAirFlowCommand(true,String.format("%02d", count));
						mafCommand = (MassAirFlowCommand) JalreTraApplication.getAppContext().getObdCommandData(mafCommand);
						if(mafCommand != null && !mafCommand.getResult().equals("NODATA")) {
							float maf = (float) mafCommand.getMAF();
							buf.append(String.format("%1$30s", "Mass Air Flow")+freezeTab + maf + " grams");
							buf.newLine();
						}
						
						TimingAdvanceCommand timingAdvCmd = new TimingAdvanceCommand(true,String.format("%02d", count));
						timingAdvCmd = (TimingAdvanceCommand) JalreTraApplication.getAppContext().getObdCommandData(timingAdvCmd);

						if(timingAdvCmd != null && !timingAdvCmd.getResult().equalsIgnoreCase("NODATA")) {
							float value = timingAdvCmd.getValue();
							buf.append(String.format("%1$30s", "Timing Advance")+freezeTab + value);
							buf.newLine();
						}
						
						EngineLoadCommand engineLoadCmd = new EngineLoadCommand(true,String.format("%02d", count));
						engineLoadCmd = (EngineLoadCommand) JalreTraApplication.getAppContext().getObdCommandData(engineLoadCmd);

						if(engineLoadCmd != null && !engineLoadCmd.getFormattedResult().equals("") && !engineLoadCmd.getFormattedResult().equals("NODATA")) {
							String engineLoad = engineLoadCmd.getFormattedResult();
							buf.append(String.format("%1$30s", "Calculated engine load")+freezeTab + engineLoad  + " %");
							buf.newLine();
						}
						
						// The oxygen sensors present for this frame are listed first. One voltage
						// line is then written for each sensor whose reply is not NODATA.
						OxygenSensorsPresent oxygenSensorsPresent = JalreTraApplication.getAppContext().isOxygenPresentForFreezedFrame(true,String.format("%02d", count));
						if (oxygenSensorsPresent!= null) {
							ArrayList<OxygenData> oxygenDataArray = oxygenSensorsPresent.getPresentBankSensorArray();
							if(oxygenDataArray.size() == 0){
								AndroidLog.e("Freezed frame data== oxy gen present ", "Size zero NODATA==");
							}
							for (int i = 0; i < oxygenDataArray.size(); i++) {
								OxygenData oxygenData = oxygenDataArray.get(i);
								AndroidLog.appendLog(TAG, "oxygenData.getCommand() ==== index   "+i+"====="+oxygenData.getCommand());
								AndroidLog.e("oxygenData.getCommand()","oxygenData.getCommand()=="+oxygenData.getCommand());
								OxygenSensorVoltage oxygenSensorVoltage = JalreTraApplication.getAppContext().getOxygenSensorVoltageForFreezedFrame(oxygenData.getCommand(),true,String.format("%02d", count));
								if(oxygenSensorVoltage != null) {
									if (!oxygenSensorVoltage.getFormattedResult().equals("NODATA")) {
										buf.append(String.format("%1$30s", "Oxygen sensor"+oxygenData.getBankName()+" "+oxygenData.getSensorName())+freezeTab + oxygenSensorVoltage.getOxygenVoltageA() + " volts");
										buf.newLine();
									}else{
										AndroidLog.e("Freezed frame data== oxy gen", "NODATA==");
									}
								}
							}
						}
						
						// Short Term Fuel Trim - Bank 1
						FuelTrim shortTermBank1 = FuelTrim.SHORT_TERM_BANK_1;
						// setFreezedFrame is called on the enum constant itself, which the
						// language shares across the whole program. Values of exactly 0.0 are not
						// written. The padding here wraps the bank name, tabs and value together,
						// unlike the other lines.
						shortTermBank1.setFreezedFrame(true);
						FuelTrimCommand ftCommand = new FuelTrimCommand(shortTermBank1,true,String.format("%02d", count));
						ftCommand = JalreTraApplication.getAppContext().getltft(ftCommand);
						if(ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA")){
							if(ftCommand.getFormattedResult()!= null && ftCommand.getValue() != 0.0f){
								buf.append(String.format("%1$30s", shortTermBank1.getBank()+freezeTab + ftCommand.getValue() + " "));
								buf.newLine();
							}
						}
						
						// Long Term Fuel Trim - Bank 1
						FuelTrim longTermBank1 = FuelTrim.LONG_TERM_BANK_1;
						longTermBank1.setFreezedFrame(true);
						ftCommand = new FuelTrimCommand(longTermBank1,true,String.format("%02d", count));
						ftCommand = JalreTraApplication.getAppContext().getltft(ftCommand);
						if(ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA")){
							if(ftCommand.getFormattedResult()!= null && ftCommand.getValue() != 0.0f){
								buf.append(String.format("%1$30s", longTermBank1.getBank()+freezeTab + ftCommand.getValue() + " "));
								buf.newLine();
							}
						}
						
						FuelTrim shortTermBank2 = FuelTrim.SHORT_TERM_BANK_2;
						shortTermBank2.setFreezedFrame(true);
						ftCommand = new FuelTrimCommand(shortTermBank2,true,String.format("%02d", count));
						ftCommand = JalreTraApplication.getAppContext().getltft(ftCommand);
						if(ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA")){
							if(ftCommand.getFormattedResult()!= null && ftCommand.getValue() != 0.0f){
								buf.append(String.format("%1$30s", shortTermBank2.getBank()+freezeTab + ftCommand.getValue() + " "));
								buf.newLine();
							}
						}
						
						FuelTrim longTermBank2 = FuelTrim.LONG_TERM_BANK_2;
						longTermBank2.setFreezedFrame(true);
						ftCommand = new FuelTrimCommand(longTermBank2,true,String.format("%02d", count));
						ftCommand = JalreTraApplication.getAppContext().getltft(ftCommand);
						if(ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA")){
							if(ftCommand.getFormattedResult()!= null && ftCommand.getValue() != 0.0f){
								buf.append(String.format("%1$30s", longTermBank2.getBank()+freezeTab + ftCommand.getValue() + " "));
								buf.newLine();
							}
						}
						
						buf.close();

					} catch (Exception e) {
						AndroidLog.e(TAG, "" + e.getMessage());
					}

					count++;
				}
				
				// Message 2 closes the dialog and shows where the files went.
				mHandlerUI.sendEmptyMessage(2);
			}
		});
		th.start();

		pDialog = ProgressDialog.show(mActivity, "Please wait", "Retrieving data...");
	}

	/**
	 * Joins stored, then pending, then permanent codes with "#" and writes the result to the VIN's
	 * status row if one exists; stored P0300 and permanent P0420 give "P0300#P0420". When all
	 * three lists are null or empty and the last count reply says the MIL is off, the row's MIL
	 * flag is set to 0, and a row with the scan time is inserted if none exists. With no count
	 * reply, nothing is written in that case.
	 */
	private void updatePreTroubleCodes() {
		String strTroubleCodes = null;
		if (arryListDTStored != null && arryListDTStored.size() > 0) {
			for (int i = 0; i < arryListDTStored.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTStored.get(i);
				if (strTroubleCodes == null)
					strTroubleCodes = bean.getTroublecode();
				else
					strTroubleCodes += "#" + bean.getTroublecode();
			}
		}
		
		if (arryListDTPending != null && arryListDTPending.size() > 0) {
			for (int i = 0; i < arryListDTPending.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTPending.get(i);
				if (strTroubleCodes == null)
					strTroubleCodes = bean.getTroublecode();
				else
					strTroubleCodes += "#" + bean.getTroublecode();
			}
		}
		
		if (arryListDTPermanent != null && arryListDTPermanent.size() > 0) {
			for (int i = 0; i < arryListDTPermanent.size(); i++) {
				TroubleCauseInfoBean bean = arryListDTPermanent.get(i);
				if (strTroubleCodes == null)
					strTroubleCodes = bean.getTroublecode();
				else
					strTroubleCodes += "#" + bean.getTroublecode();
			}
		}
		
		if (strTroubleCodes != null) {
			DBHelper db = new DBHelper(mActivity);
			VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
			if (vehStatusBean != null) {
				vehStatusBean.setPreTroubleCodes(strTroubleCodes);
				db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
			}
			db.close();
		}else{
			if(troubleCodeCount != null && !troubleCodeCount.isMILOn()){
				DBHelper db = new DBHelper(mActivity);
				VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
				if(vehStatusBean!=null){
					vehStatusBean.setMilStatus(0);
					db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
				}else{
					vehStatusBean= new VehicleStatusBean();
					vehStatusBean.setVin_number(Preferences.getVIN_Curr());
					vehStatusBean.setLastScanDate(new Date().getTime());
					vehStatusBean.setMilStatus(0);
					db.insertVehicleStatus(vehStatusBean);
				}
				db.close();
			}
		}
	}

	/**
	 * Stores the new codes followed by the saved history on the current session's row, so new
	 * "P0420" with history "P0300" gives "P0420#P0300". Nothing is written when no session row
	 * matches the session id from Preferences.
	 */
	private void updateTroubleCodesSession(String troubleCodes) {
		DBHelper db = new DBHelper(mActivity);
		VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
		if (codeBean != null && codeBean.getTroubleCodes() != null)
			troubleCodes = troubleCodes + "#" + codeBean.getTroubleCodes();

		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (bean != null) {
			bean.setTrouble_codes(troubleCodes);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}

	/**
	 * Merges the new codes into the current VIN's saved history row, inserting the row on first
	 * use.
	 */
	private void saveTroubleCodes(String troubleCodes) {
		DBHelper db = new DBHelper(mActivity);
		// The history row gets this call's time even when its codes end up unchanged.
		long miliSecs = new Date().getTime();
		VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
		// Older codes are appended unless they already contain the new ones
		String s = (codeBean != null && codeBean.getTroubleCodes() != null && !codeBean.getTroubleCodes().contains(troubleCodes))
				? troubleCodes + "#" + codeBean.getTroubleCodes() : codeBean != null && codeBean.getTroubleCodes() != null ? codeBean.getTroubleCodes() : troubleCodes;

		// With a saved history of "P0300#P0171" and new codes "P0420", the saved value becomes
		// "P0420#P0300#P0171". With new codes "P0171", the substring test matches, so the saved
		// history stays as it was. The existing row keeps its id; only the date, VIN and codes are
		// replaced.
		VehicleTroubleCodesBean bean = new VehicleTroubleCodesBean();
		bean.setDate(miliSecs);
		bean.setVinNumber(Preferences.getVIN_Curr());
		bean.setTroubleCodes(s);
		if (codeBean == null)
			db.insertVehicleTroubleCodes(bean);
		else
			db.updateVehicleTroubleCodes(codeBean.get_id(), bean);
		db.close();
	}

	/**
	 * Writes the saved history for the current VIN as a text file in the TroubleCodes folder when
	 * external storage is mounted: a dated banner, then one block for each code found in the
	 * vehicle table. Codes without table data are left out. When storage isn't mounted, message 2
	 * is sent. Otherwise a write failure sends message 1, and message 0 is sent once the database
	 * closes, also when no history row exists.
	 */
	private void exportTroubleCodes() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DBHelper db = new DBHelper(mActivity);
			VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
			String fileName = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
			VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
			if (codeBean != null) {
				File root = new File(Environment.getExternalStorageDirectory(), Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION + "/TroubleCodes");
				if (!root.exists())
					root.mkdirs();

				Date dateCurr = new Date();
				String strDateCurr = new SimpleDateFormat("MM_dd_yyyy_hh_mm_a").format(dateCurr);
				File logFile = new File(root + "/" + fileName + "_" + strDateCurr + ".txt");
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
					ArrayList<TroubleCauseInfoBean> arryCodeInfo = new ArrayList<TroubleCauseInfoBean>();
					String[] codes = codeBean.getTroubleCodes().split("#");
					// The banner date is the history row's saved time, formatted as the full month
					// name, day and year.
					Date date = new Date(codeBean.getDate());
					String strDate = new SimpleDateFormat("MMMM dd, yyyy").format(date);
					buf.append("*********" + strDate + "*************\r\n");
					for (int i = 0; i < codes.length; i++) {
						TroubleCauseInfoBean infoBean = db.getTroubleCauseInfo(fileName, codes[i]);
						if (infoBean != null) {
							arryCodeInfo.add(infoBean);
							buf.append("------------------------------------\n");
							buf.append("Trouble Code: " + infoBean.getTroublecode() + "\n");
							buf.append("Define: " + infoBean.getCodedefinition() + "\n");
							buf.append("Details: " + infoBean.getCausedescription() + "\n");
							buf.append("\n");
							buf.append("\n");
						}
					}
					buf.append("**********************\r\n\n");
					buf.close();
				} catch (Exception e) {
					AndroidLog.e("exportTroubleCodes", "" + e.getMessage());
					handler.sendEmptyMessage(1);
				}
			}
			db.close();
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Builds the same report with iText: a title, the VIN, the export time, and a borderless
	 * three-column table of code, definition and cause, with one row for each code found in the
	 * vehicle table. PDFHeaderFooter is attached as the writer's page event. Its messages follow
	 * the same pattern as exportTroubleCodes.
	 */
	private void exportTroubleCodesPdf() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DBHelper db = new DBHelper(mActivity);
			VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
			String fileName = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
			VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
			if (codeBean != null) {
				File root = new File(Environment.getExternalStorageDirectory(), Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION + "/TroubleCodes");
				if (!root.exists())
					root.mkdirs();

				Date dateCurr = new Date();
				String strDateCurr = new SimpleDateFormat("MM_dd_yyyy_hh_mm_a").format(dateCurr);
				File logFile = new File(root + "/" + fileName + "_" + strDateCurr + ".pdf");
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					Document document = new Document();
					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(logFile));
					// The art box covers the whole A4 page.
					writer.setBoxSize("art", new Rectangle(PageSize.A4.getWidth(), PageSize.A4.getHeight()));
					PDFHeaderFooter event = new PDFHeaderFooter(mActivity);
					writer.setPageEvent(event);
					document.open();

					// style 1 = bold, alignment 1 = center, 0 = left
					Paragraph para1 = new Paragraph();
					para1.add(new Phrase("TROUBLE CODES", new Font(Font.FontFamily.TIMES_ROMAN, 15.0f, 1)));
					para1.setSpacingBefore(20.0f);
					para1.setAlignment(1);
					document.add(para1);

					Paragraph para2 = new Paragraph();
					para2.add(new Phrase("VIN: " + Preferences.getVIN_Curr(), new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, 1)));
					para2.setSpacingBefore(20.0f);
					para2.setAlignment(0);
					document.add(para2);

					Paragraph para3 = new Paragraph();
					para3.add(new Phrase("Date: " + new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(dateCurr), new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, 1)));
					para3.setSpacingBefore(10.0f);
					para3.setAlignment(0);
					document.add(para3);

					PdfPTable table = new PdfPTable(3);
					table.setWidthPercentage(100.0f);
					table.setSpacingBefore(30.0f);

					PdfPCell cellOne = new PdfPCell(new Phrase("Trouble Code", new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 1)));
					cellOne.setHorizontalAlignment(1);
					cellOne.setPaddingRight(10.0f);
					cellOne.setBorder(0);
					table.addCell(cellOne);

					PdfPCell cellTwo = new PdfPCell(new Phrase("Define", new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 1)));
					cellTwo.setHorizontalAlignment(1);
					cellTwo.setPaddingLeft(10.0f);
					cellTwo.setBorder(0);
					table.addCell(cellTwo);

					PdfPCell cellThree = new PdfPCell(new Phrase("Details", new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 1)));
					cellThree.setHorizontalAlignment(1);
					cellThree.setPaddingLeft(10.0f);
					cellThree.setBorder(0);
					table.addCell(cellThree);

					ArrayList<TroubleCauseInfoBean> arryCodeInfo = new ArrayList<TroubleCauseInfoBean>();
					String[] codes = codeBean.getTroubleCodes().split("#");
					for (int i = 0; i < codes.length; i++) {
						TroubleCauseInfoBean infoBean = db.getTroubleCauseInfo(fileName, codes[i]);
						if (infoBean != null) {
							arryCodeInfo.add(infoBean);

							PdfPCell cell1 = new PdfPCell(new Phrase(infoBean.getTroublecode(), new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 0)));
							cell1.setHorizontalAlignment(1);
							cell1.setPaddingRight(10.0f);
							cell1.setBorder(0);
							table.addCell(cell1);

							PdfPCell cell2 = new PdfPCell(new Phrase(infoBean.getCodedefinition(), new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 0)));
							cell2.setHorizontalAlignment(1);
							cell2.setPaddingLeft(10.0f);
							cell2.setBorder(0);
							table.addCell(cell2);

							PdfPCell cell3 = new PdfPCell(new Phrase(infoBean.getCausedescription(), new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, 0)));
							cell3.setHorizontalAlignment(1);
							cell3.setPaddingLeft(10.0f);
							cell3.setBorder(0);
							table.addCell(cell3);
						}
					}
					document.add(table);
					document.close();
				} catch (Exception e) {
					AndroidLog.e("exportTroubleCodes", "" + e.getMessage());
					handler.sendEmptyMessage(1);
				}
			}
			db.close();
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Writes the current VIN's history to a PDF with PdfJet and stores the file in
	 * troubleCodesFile for handler message 0 to attach. The first page gets a header, a title, the
	 * VIN, a year, make, model and engine size line, and the export time. Each code becomes a
	 * four-column row, with placeholder text for codes missing from the vehicle table. Success
	 * sends 0 after the stream closes, a failure sends 1, unmounted storage sends 2, and a VIN
	 * with no history row sends nothing.
	 */
	private void exportTroubleCodesPdfJet() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DBHelper db = new DBHelper(mActivity);
			VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
			String fileName = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
			// A null table name becomes "", so the file is named only by the underscore and the
			// timestamp.
			if (fileName == null)
				fileName = "";
			VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
			if (codeBean != null) {
				File root = new File(Environment.getExternalStorageDirectory(), Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION + "/TroubleCodes");
				if (!root.exists())
					root.mkdirs();

				Date dateCurr = new Date();
				String strDateCurr = new SimpleDateFormat("MM_dd_yyyy_hh_mm_a").format(dateCurr);
				// FileOutputStream replaces an existing file of the same name, so a second export
				// in the same minute overwrites the first.
				troubleCodesFile = new File(root + "/" + fileName + "_" + strDateCurr + ".pdf");
				if (!troubleCodesFile.exists()) {
					try {
						troubleCodesFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					FileOutputStream fos = new FileOutputStream(troubleCodesFile);
					PDF pdf = new PDF(fos);
					Page page = new Page(pdf, A4.PORTRAIT);

					com.pdfjet.Font f = new com.pdfjet.Font(pdf, CoreFont.TIMES_BOLD);
					f.setSize(15.0f);
					drawHeaderOnPDFPage(page, pdf, f);

					com.pdfjet.Font f1 = new com.pdfjet.Font(pdf, CoreFont.TIMES_BOLD);
					f1.setSize(10.0f);
					com.pdfjet.Font f2 = new com.pdfjet.Font(pdf, CoreFont.TIMES_ROMAN);
					f2.setSize(10.0f);

					TextLine txtLineFF = new TextLine(f, "Trouble Code Information");
					txtLineFF.setLocation(220.0f, 120.0f);
					txtLineFF.drawOn(page);

					TextLine txtLineVIN = new TextLine(f, "VIN: " + Preferences.getVIN_Curr());
					txtLineVIN.setLocation(30.0f, 150.0f);
					txtLineVIN.drawOn(page);

					// The vehicle line skips a year of -1 or 0, an empty make or model, and an
					// engine size of -1. A year of 2015 with an engine size of 1.6 and no make or
					// model gives "2015 1.6".
					String strYearMakeModel = "";
					if (vehBean != null) {
						if (vehBean.getYear() != -1 && vehBean.getYear() != 0)
							strYearMakeModel = strYearMakeModel + Integer.toString(vehBean.getYear());
						if (vehBean.getMake() != null && !vehBean.getMake().equalsIgnoreCase(""))
							strYearMakeModel = strYearMakeModel + " " + vehBean.getMake();
						if (vehBean.getModel() != null && !vehBean.getModel().equalsIgnoreCase(""))
							strYearMakeModel = strYearMakeModel + " " + vehBean.getModel();
						if (vehBean.getEngineSize() != -1f)
							strYearMakeModel = strYearMakeModel + " " + Float.toString(vehBean.getEngineSize());
					}
					TextLine txtLineVehicleDetails = new TextLine(f, strYearMakeModel);
					txtLineVehicleDetails.setLocation(30.0f, 170.0f);
					txtLineVehicleDetails.drawOn(page);

					TextLine txtLineDate = new TextLine(f, "Date: " + new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(dateCurr));
					txtLineDate.setLocation(30.0f, 200.0f);
					txtLineDate.drawOn(page);

					new Table();
					// The first table holds the column title row and the first code. tableData is
					// replaced after each draw, so later tables carry one code row each.
					List<List<Cell>> tableData = new ArrayList<List<Cell>>();
					List<Cell> row = new ArrayList<Cell>();
					// 1048576 = centered text
					Cell c1 = new Cell(f1, "Trouble Code");
					c1.setTextAlignment(1048576);
					row.add(c1);
					Cell c2 = new Cell(f1, "Define");
					c2.setTextAlignment(1048576);
					row.add(c2);
					Cell c3 = new Cell(f1, "Details");
					c3.setTextAlignment(1048576);
					row.add(c3);
					Cell c4 = new Cell(f1, "Check For");
					c4.setTextAlignment(1048576);
					row.add(c4);
					tableData.add(row);

					ArrayList<TroubleCauseInfoBean> arryCodeInfo = new ArrayList<TroubleCauseInfoBean>();
					String[] codes = codeBean.getTroubleCodes().split("#");
					// preY tracks where the next table starts, beginning at 220, below the date
					// line at 200.
					float preY = 220.0f;
					for (int i = 0; i < codes.length; i++) {
						TroubleCauseInfoBean infoBean = db.getTroubleCauseInfo(fileName, codes[i]);
						if (infoBean != null) {
							arryCodeInfo.add(infoBean);
						} else {
							infoBean = new TroubleCauseInfoBean();
							infoBean.setTroublecode(codes[i]);
							infoBean.setCausedescription(getActivity().getString(R.string.trouble_code_data_conflict_details));
							infoBean.setCodedefinition(getActivity().getString(R.string.data_not_found_in_database));
							infoBean.setCodeexplanation(getActivity().getString(R.string.data_not_found_in_database));
						}

						List<Cell> row1 = new ArrayList<Cell>();
						Cell cName = new Cell(f2, infoBean.getTroublecode());
						cName.setTextAlignment(1048576);
						row1.add(cName);
						Cell cValue = new Cell(f2, infoBean.getCodedefinition());
						cValue.setTextAlignment(1048576);
						row1.add(cValue);
						Cell cValue1 = new Cell(f2, infoBean.getCodeexplanation());
						cValue1.setTextAlignment(1048576);
						row1.add(cValue1);
						// Cause text stored with "#" separators is shown as a comma list, so
						// "Vacuum leak#Faulty sensor" becomes "Vacuum leak, Faulty sensor". This
						// column alone is left-aligned.
						String strCauseDesc = infoBean.getCausedescription().replaceAll("#", ", ");
						Cell cValue2 = new Cell(f2, strCauseDesc);
						cValue2.setTextAlignment(0);
						row1.add(cValue2);
						tableData.add(row1);

						// each code is drawn as its own table so a new page can be started when needed
						Table table = new Table();
						table.setData(tableData, 1);
						table.setPosition(30.0f, preY);
						// The four column widths add to 520 points, so a table placed at x 30 ends
						// at x 550, inside the rules that run from 30 to 570.
						table.setColumnWidth(0, 50.0f);
						table.setColumnWidth(1, 100.0f);
						table.setColumnWidth(2, 150.0f);
						table.setColumnWidth(3, 220.0f);
						table.setCellBordersWidth(0.0f);
						table.wrapAroundCellText();
						Point point = table.drawOn(page);
						// Rows that don't fit continue on new pages below the header.
						while (table.hasMoreData()) {
							page = new Page(pdf, A4.PORTRAIT);
							drawHeaderOnPDFPage(page, pdf, f);
							table.setPosition(30.0f, 120.0f);
							point = table.drawOn(page);
						}
						tableData = new ArrayList<List<Cell>>();
						// The next table starts where this one ended, as given by the Point that
						// drawOn returned.
						preY = point.getY();
						// When a row ends at or below y 750 on the 842-point-high A4 page, the
						// next row starts a new page at y 120 under a fresh header. The check runs
						// after drawing, so a table may extend past 750; rows below the page's
						// bottom margin go on to the next page.
						if (preY >= 750.0f) {
							preY = 120.0f;
							new Table();
							page = new Page(pdf, A4.PORTRAIT);
							drawHeaderOnPDFPage(page, pdf, f);
						}
					}

					float sw1 = 1.0f;
					// The closing rule at y 800 is drawn on the last page only.
					Line stripe1 = new Line(30.0f, 800.0f, 570.0f, 800.0f);
					stripe1.setWidth(sw1);
					stripe1.setColor(0);
					stripe1.drawOn(page);

					com.pdfjet.Font f11 = new com.pdfjet.Font(pdf, CoreFont.TIMES_ROMAN);
					f11.setSize(15.0f);

					// The PDF is flushed and the stream closed before message 0, so the file is
					// complete when the chooser attaches it.
					pdf.flush();
					fos.close();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					AndroidLog.e("exportTroubleCodes", "" + e.getMessage());
					handler.sendEmptyMessage(1);
				}
			}
			db.close();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Draws the title text at (30, 60), the header logo, and a 1-point rule from x 30 to x 570 at
	 * y 75. The logo bitmap is recompressed to PNG bytes and wrapped in a stream, the form
	 * PdfJet's Image constructor takes here. Its x position depends on screen density: 350 at 320
	 * dpi or more, 380 otherwise. Any exception is only logged, so a page can end up with a
	 * partial header.
	 */
	private void drawHeaderOnPDFPage(Page page, PDF pdf, com.pdfjet.Font f) {
		try {
			TextLine txtLine = new TextLine(f, "AutoScan");
			txtLine.setLocation(30.0f, 60.0f);
			txtLine.drawOn(page);

			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_header_pdf);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageInByte = stream.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(imageInByte);
			// image type 1 = PNG
			Image image1 = new Image(pdf, bis, 1);

			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			if (dm.densityDpi >= 320) {
				image1.setPosition(350.0f, 20.0f);
			} else {
				int heightPixels = dm.heightPixels;
				image1.setPosition(380.0f, 20.0f);
			}
			image1.drawOn(page);

			float sw = 1.0f;
			Line stripe = new Line(30.0f, 75.0f, 570.0f, 75.0f);
			stripe.setWidth(sw);
			stripe.setColor(0);
			stripe.drawOn(page);
		} catch (Exception e) {
			AndroidLog.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * Handles UI work sent from worker threads: the vehicle label, the end of a freeze frame
	 * export, the two clear-code prompts, the end of the engine check after a clear, the clear
	 * error, and the session-created alert. Most cases first dismiss pDialog.
	 */
	private Handler mHandlerUI = new Handler() {
		public void handleMessage(Message msg) {
			AndroidLog.appendLog(TAG, "Gauge Will case  "+msg.what);
			switch (msg.what) 
			{
			case 0:
				// The label joins year, make, model and engine size with single spaces, skipping a
				// year or engine size of -1 and a null make or model. A year of 2012 and an engine
				// size of 2.0 alone give "2012 2.0". With no vehicle bean the label is left as it
				// was; with no parts at all it is set to null.
				if(vehBean != null)
				{
					boolean isAdded = false;
					String strMakeModelYear = null;
					if(vehBean.getYear() != -1){
						isAdded = true;
						if(strMakeModelYear != null)
							strMakeModelYear = strMakeModelYear+" "+Integer.toString(vehBean.getYear());
						else
							strMakeModelYear = Integer.toString(vehBean.getYear());
					}
					
					if(vehBean.getMake() != null){
						isAdded = true;
						if(strMakeModelYear != null)
							strMakeModelYear = strMakeModelYear+" "+vehBean.getMake().trim();
						else
							strMakeModelYear = vehBean.getMake().trim();
					}
					
					if(vehBean.getModel() != null){
						String model = vehBean.getModel();
						isAdded = true;
						if(strMakeModelYear != null)
							strMakeModelYear = strMakeModelYear+" "+model.trim();
						else
							strMakeModelYear = model.trim();
					}
					
					if(vehBean.getEngineSize() != -1f){
						isAdded = true;
						if(strMakeModelYear != null)
							strMakeModelYear = strMakeModelYear+" "+Float.toString(vehBean.getEngineSize());
						else
							strMakeModelYear = Float.toString(vehBean.getEngineSize());
					}
					
					lblMakeModelYear.setText(strMakeModelYear);
	            }
				break;
			case 2:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "FreezeFrame data exported to " + Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION + "/FreezeFrame", getString(R.string.btn_ok), "", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				break;
			// Sent by clearTroubleCodes when the engine reports RPM above zero. OK restarts
			// clearTroubleCodes on a new thread without resetting the retry counters.
			case 3:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				
				ArrayList<String> arryList = new ArrayList<String>();
				arryList.add("Turn engine \"OFF\".");
				arryList.add("Set ignition to \"ON\" / \"RUN\" position.");
				arryList.add("Press \"OK\".");
				Utils.showCustomDialog(mActivity, arryList, "To Clear Trouble Codes:", getString(R.string.btn_ok), getString(R.string.btn_cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						Thread th = new Thread(new Runnable() {
							public void run() {
								clearTroubleCodes();
							}
						});
						th.start();
						pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
					}

				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				});
				break;
			// Sent when RPM can't be read and the SupportedPID reply is missing or NODATA; this
			// prompt leaves out the engine-off step.
			case 4:
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				
				ArrayList<String> arryList1 = new ArrayList<String>();
				arryList1.add("Set ignition to \"ON\" / \"RUN\" position.");
				arryList1.add("Press \"OK\".");
				Utils.showCustomDialog(mActivity, arryList1, "To Clear Trouble Codes:", getString(R.string.btn_ok), getString(R.string.btn_cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						Thread th = new Thread(new Runnable() {
							public void run() {
								clearTroubleCodes();
							}
						});
						th.start();
						pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
					}

				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				});
				break;
			// Cases 5 and 6 come from the engine-data check after a successful clear. Both only
			// close the dialog and differ only in the log line.
			case 5:
				AndroidLog.appendLog(TAG, "Gauge Will work case 5 ");
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				break;
				
			case 6:
				AndroidLog.appendLog(TAG, "Gauge Will not work case 6 ");
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				break;
				
			// Sent by resetCodes when codes remain after ten attempts or after a failed link
			// check, and by clearTroubleCodes after ten bus errors.
			case 7:
				AndroidLog.appendLog(TAG, "Getting unexpected error with Supported Command 01 00 from ClearCode");
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Getting unexpected error, please reconnect OBD dongle from car and try again.", getString(R.string.btn_ok), "", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				},null);
				break;
				
			// After the user confirms this alert, the vehicle label is reloaded and a full code
			// read starts.
			case Constants.HANDLER_MESSAGE_SESSION_CREATED:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.dongle_connected_msg), getString(R.string.btn_ok), null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();	
						showVehicleDetails();
		            	getProtocol();
					}
				},null);
				
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Runs on the handler thread after a clear. It empties every code list and the group data,
	 * then shows a confirmation. OK shows the now empty stored tab and starts a thread that waits
	 * for any scan and reads coolant temperature; on NODATA it sends "AT PC" and reads once more.
	 * The outcome reaches mHandlerUI as message 5 or 6.
	 */
	private Runnable clearCodesRunnable = new Runnable() {
		public void run() {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			
			if(arryListDTStored!= null) arryListDTStored.clear();
			if(arryListDTPending!= null) arryListDTPending.clear();
			if(arryListDTPermanent!= null) arryListDTPermanent.clear();
			if(groupList!= null) groupList.clear();
			if(causesByTroubleCode!= null) causesByTroubleCode.clear();
			
			Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Trouble codes cleared successfully.", getString(R.string.btn_ok), "", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.dialog.dismiss();
					
					btnStored.performClick();
					
					new Thread(new Runnable() {
			            @Override
			            public void run() {
			                Looper.prepare();
			                
			                while (ObdCommand.getScanStatus()) {
			        				try {
			        					Thread.sleep(200);
			        				} catch (Exception e) {
			        					AndroidLog.e(TAG, "" + e.getMessage());
			        				}
			        			}
			                
			                EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
							tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);

							AndroidLog.appendLog(TAG, "EngineCoolantCMD exe ");
							if(tempCommand!= null && !tempCommand.getFormattedResult().equalsIgnoreCase("NODATA")){
								AndroidLog.appendLog(TAG, "EngineCoolantCMD data found");
								//data found
								mHandlerUI.sendEmptyMessage(5);
							}else{
								AndroidLog.appendLog(TAG, "EngineCoolantCMD NODATA ");
								OtherCommand cmd = new OtherCommand("AT PC");
								OtherCommand obdCommandData = (OtherCommand) JalreTraApplication.getAppContext().getObdCommandData(cmd);
								AndroidLog.appendLog(TAG, "EngineCoolantCMD exe 2 "); 
								tempCommand = new EngineCoolantTemperatureCommand();
								tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);

								if(tempCommand!= null && !tempCommand.getFormattedResult().equalsIgnoreCase("NODATA")){
									AndroidLog.appendLog(TAG, "EngineCoolantCMD data found 2 ");
									//data found
									mHandlerUI.sendEmptyMessage(5);
								}else{
									AndroidLog.appendLog(TAG, "EngineCoolantCMD NODATA 2 ");
									//NODATA
									mHandlerUI.sendEmptyMessage(6);
								}
							}
			            }
			        }).start();
					pDialog = ProgressDialog.show(mActivity, "Please wait", "Retrieving Engine Data...");
				}

			},null);
		}
	};
	/**
	 * clearCodeCount counts clear attempts in resetCodes, and sPIDErrCount counts bus errors in
	 * clearTroubleCodes; each stops retrying at 10. The reset button zeroes both before each
	 * clear.
	 */
	private int clearCodeCount = 0;
	/**
	 * Set true by callTroubleCodes, and false by the engine-off path of clearTroubleCodes, before
	 * each resetCodes call.
	 */
	private boolean isFirstTimeCodeClears = false;
	private int sPIDErrCount = 0;

	/**
	 * Sends the clear command on the socket, counts the attempt, then checks the link by reading
	 * coolant temperature. After a clear reply other than NODATA it reads once and, on NODATA,
	 * sends "AT PC" and reads again; after a NODATA reply it sends "AT PC" first and reads once.
	 * If checkTroubleCodes still finds codes, it calls clearTroubleCodes again while fewer than 10
	 * attempts are counted and the link check passed, and otherwise sends message 7. With no codes
	 * left it calls troubleCodesCleared.
	 */
	private void resetCodes() {
		try{
			AndroidLog.e(TAG, "calling reset codes---->");
			ClearTroubleCommand clearCommand = new ClearTroubleCommand();
			clearCommand.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
			
			if(clearCommand != null && !clearCommand.getResult().equalsIgnoreCase("NODATA")){
				clearCodeCount++;
				boolean isCircuitFine = false;
				// Another command checks whether the dongle still talks to the car
				EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
				tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);

				AndroidLog.appendLog(TAG, "reset Codes EngineCoolantCMD exe ");
				if(tempCommand!= null && !tempCommand.getFormattedResult().equalsIgnoreCase("NODATA")){
					AndroidLog.appendLog(TAG, "reset Codes EngineCoolantCMD data found");
					//data found
					isCircuitFine = true;
				}else{
					AndroidLog.appendLog(TAG, "reset Codes EngineCoolantCMD NODATA ");
					OtherCommand cmd = new OtherCommand("AT PC");
					OtherCommand obdCommandData = (OtherCommand) JalreTraApplication.getAppContext().getObdCommandData(cmd);
					AndroidLog.appendLog(TAG, "reset Codes  EngineCoolantCMD exe 2 "); 
					tempCommand = new EngineCoolantTemperatureCommand();
					tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
						
					if(tempCommand!= null && !tempCommand.getFormattedResult().equalsIgnoreCase("NODATA")){
						AndroidLog.appendLog(TAG, "EngineCoolantCMD data found 2 ");
						//data found
						isCircuitFine = true;
					}else{
						AndroidLog.appendLog(TAG, "EngineCoolantCMD NODATA 2 ");
						//NODATA
						isCircuitFine = false;
					}
				}
				
				
				if(checkTroubleCodes()){
					// Starting from 0, the tenth attempt raises clearCodeCount to 10, so if codes
					// remain at that point, message 7 ends the loop instead of an eleventh clear.
					if(clearCodeCount <10 && isCircuitFine)
					{
						clearTroubleCodes();
					}else{
						mHandlerUI.sendEmptyMessage(7);
					}
				}else{
					troubleCodesCleared();
				}
			}else {
				clearCodeCount++;
				boolean isCircuitFine = false;
				OtherCommand cmd = new OtherCommand("AT PC");
				OtherCommand obdCommandData = (OtherCommand) JalreTraApplication.getAppContext().getObdCommandData(cmd);
				AndroidLog.appendLog(TAG, "reset Codes  EngineCoolantCMD exe 3 "); 
				EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
				tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
					
				if(tempCommand!= null && !tempCommand.getFormattedResult().equalsIgnoreCase("NODATA")){
					AndroidLog.appendLog(TAG, "EngineCoolantCMD data found 3 ");
					//data found
					isCircuitFine = true;
				}else{
					AndroidLog.appendLog(TAG, "EngineCoolantCMD NODATA 3 ");
					//NODATA
					isCircuitFine = false;
				}
				
				if(checkTroubleCodes()){
					if(clearCodeCount <10 && isCircuitFine)
					{
						clearTroubleCodes();
					}else{
						mHandlerUI.sendEmptyMessage(7);
					}
				}else{
					troubleCodesCleared();
				}
			}
		}catch(Exception e){
			// Any exception ends the clear with only a log line.
			AndroidLog.e(TAG, ""+e.getMessage());
		}
	}

	/**
	 * Records a successful clear. It marks the session once and deletes the saved code history
	 * row of the current VIN only. It then resets the current VIN's MIL flag and
	 * hands the UI update to the main thread.
	 */
	private void troubleCodesCleared() {
		if(!isStatusUpdated)
        	updateGaugesStatus();
		
		DBHelper db = new DBHelper(mActivity);
		VehicleTroubleCodesBean codeBean = db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
		if(codeBean != null){
			db.deleteVehicleTroubleCodes(codeBean.get_id());
		}
		
		VehicleStatusBean vehStatusBean = db.getVehicleStatusForVIN(Preferences.getVIN_Curr());
		if(vehStatusBean != null){
			vehStatusBean.setMilStatus(0);
			db.updateVehicleStatus(vehStatusBean.get_id(), vehStatusBean);
		}
		
		db.close();
		
		// clearTroubleCodes here is the Handler field of that name, not the method. The runnable
		// runs on that handler's thread, so it can update the views.
		clearTroubleCodes.post(clearCodesRunnable);
	}

	/**
	 * Returns false only when the car reports no MIL and no stored or pending codes
	 */
	private boolean checkTroubleCodes() {
		// Starts as true, so a missing protocol reply or a protocol of -1 counts as codes still
		// present. A read that throws also counts as codes still present.
		boolean isTDFound = true;
		// Looper.prepare throws if the thread already has a looper, so it is called only when this
		// thread has none, as on the reset thread; after callTroubleCodes the looper already
		// exists.
		if (Looper.myLooper() == null)
			Looper.prepare();

		while (ObdCommand.getScanStatus()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				AndroidLog.e(TAG, "" + e.getMessage());
			}
		}
		FindProtocolCommand fpCommand = new FindProtocolCommand();
		fpCommand = (FindProtocolCommand) JalreTraApplication.getAppContext().getObdCommandData(fpCommand);
		if (fpCommand != null) {
			isCAN = fpCommand.is_CAN_Protocol();
			int protocolNo = fpCommand.getProtocol();
			AndroidLog.appendLog(TAG, "Protocol Number " + protocolNo);
			
			if (fpCommand.getProtocol() != -1) {
				try {

					TroubleCodeCountCommand troubleCodeCountTemp = new TroubleCodeCountCommand();
					troubleCodeCountTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
					troubleCodeCountTemp.getFormattedResult();
					
					// A lit MIL counts as codes present without reading any list. With the MIL
					// off, stored and then pending codes are read, and either non-empty list
					// returns true. Permanent codes are not checked.
					if(troubleCodeCountTemp.isMILOn()){
						AndroidLog.appendLog(TAG, "checkTroubleCodes MIL ON");
						return true;
					}else{
						TroubleCodesCommand tcCommandTemp = new TroubleCodesCommand(isCAN);
						tcCommandTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
						if (tcCommandTemp != null) {
							tcCommandTemp.getFormattedResult();
							if (tcCommandTemp.getCodes() != null && tcCommandTemp.getCodes().size() > 0) {
								AndroidLog.appendLog(TAG, "checkTroubleCodes Stored TDs found");
								return true; // Trouble Codes Available
							}
						}
						
						PendingTroubleCodesCommand pendingCommandTemp = new PendingTroubleCodesCommand(isCAN);
						pendingCommandTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());								
						if (pendingCommandTemp != null) {
							pendingCommandTemp.getFormattedResult();
							if (pendingCommandTemp.getCodes() != null && pendingCommandTemp.getCodes().size() > 0) {
								AndroidLog.appendLog(TAG, "checkTroubleCodes Pending TDs found");
								return true; // Trouble Codes Available
							}
						}
						// Reached only when a protocol was found, the MIL is off and both reads
						// returned no codes.
						isTDFound = false;
					}
				} catch (Exception e) {
					AndroidLog.appendLog(TAG, "checkTroubleCodes TroubleCodesCommand Error: " + e.getMessage());
				}
			}
		}
		return isTDFound;
	}
	
	/**
	 * Reads the count, stored and pending codes without keeping the results, then zeroes
	 * clearCodeCount, sets isFirstTimeCodeClears and calls resetCodes. It prepares a looper
	 * unconditionally, so it must run on a thread that doesn't have one yet.
	 */
	private void callTroubleCodes() {
		Looper.prepare();

		while (ObdCommand.getScanStatus()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				AndroidLog.e(TAG, "" + e.getMessage());
			}
		}
		FindProtocolCommand fpCommand = new FindProtocolCommand();
		fpCommand = (FindProtocolCommand) JalreTraApplication.getAppContext().getObdCommandData(fpCommand);
		if (fpCommand != null) {
			isCAN = fpCommand.is_CAN_Protocol();
			int protocolNo = fpCommand.getProtocol();
			AndroidLog.appendLog(TAG, "Protocol Number " + protocolNo);
			
			if (fpCommand.getProtocol() != -1) {
				try {

					TroubleCodeCountCommand troubleCodeCountTemp = new TroubleCodeCountCommand();
					troubleCodeCountTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
					troubleCodeCountTemp.getFormattedResult();
					
					TroubleCodesCommand tcCommandTemp = new TroubleCodesCommand(isCAN);
					tcCommandTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());
					if (tcCommandTemp != null) {
						tcCommandTemp.getFormattedResult();
					}
					
					PendingTroubleCodesCommand pendingCommandTemp = new PendingTroubleCodesCommand(isCAN);
					pendingCommandTemp.run(JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getInputStream(), JalreTraApplication.getAppContext().getBtConnectService().mmSocket.getOutputStream());								
					if (pendingCommandTemp != null) {
						pendingCommandTemp.getFormattedResult();
					}
				} catch (Exception e) {
					AndroidLog.e(TAG, "TroubleCodesCommand Error: " + e.getMessage());
				}
			}
		}
		
    	clearCodeCount = 0;
    	isFirstTimeCodeClears = true;
    	resetCodes();
    }

	/**
	 * Reads engine RPM first. With a reading, a running engine sends message 3 and a stopped one
	 * goes on to resetCodes. Without a reading, it sends "AT PC" and asks for SupportedPID. A
	 * clean reply retries this method; a BUS ERROR or FB ERROR reply resets the adapter again and
	 * retries until sPIDErrCount reaches 10; a NODATA or missing reply sends message 4.
	 */
	private void clearTroubleCodes() {
		EngineRPMCommand rpmCommand = new EngineRPMCommand();
		rpmCommand = (EngineRPMCommand) JalreTraApplication.getAppContext().getObdCommandData(rpmCommand);
		if(rpmCommand != null && !rpmCommand.getResult().equalsIgnoreCase("NODATA")){
			// codes can only be cleared with the engine off
			if( rpmCommand.getRPM() > 0)
			{
				mHandlerUI.sendEmptyMessage(3);
			}else{
				isFirstTimeCodeClears = false;
				resetCodes();
			}
		}else {
			OtherCommand cmd = new OtherCommand("AT PC");
			OtherCommand obdCommandData = (OtherCommand) JalreTraApplication.getAppContext().getObdCommandData(cmd);
			SupportedPID sPid = new SupportedPID();
			sPid = (SupportedPID) JalreTraApplication.getAppContext().getObdCommandData(sPid);
			
			if(sPid != null){
				if(!sPid.getResult().contains("BUS ERROR") && !sPid.getResult().contains("FB ERROR") && !sPid.getResult().equalsIgnoreCase("NODATA")){
					clearTroubleCodes();
				}else {
					if((sPid.getResult().contains("BUS ERROR") || sPid.getResult().contains("FB ERROR") )){
						cmd = new OtherCommand("AT PC");
						obdCommandData = (OtherCommand) JalreTraApplication.getAppContext().getObdCommandData(cmd);
						sPIDErrCount++;
						// Starting from 0, errors one to nine each retry; the tenth makes the
						// count 10 and sends message 7.
						if(sPIDErrCount <10)
							clearTroubleCodes();
						else {
							mHandlerUI.sendEmptyMessage(7);
						}
					} else {
						mHandlerUI.sendEmptyMessage(4);
					}
				}
			}else{
				AndroidLog.appendLog(TAG, "clearTroubleCodes() -> SupportedPID = NODATA");
				mHandlerUI.sendEmptyMessage(4);
			}
		}
	}
	
	/**
	 * Handler used by troubleCodesCleared to post clearCodesRunnable; it shares its name with the
	 * clearTroubleCodes method.
	 */
	private Handler clearTroubleCodes = new Handler();
	
	/**
	 * Requests the check-engine help article with a POST through ServiceCallHelper; the reply
	 * comes back to onTaskComplete tagged "help_text".
	 */
	private void getCheckEngineHelp() {
		APIRequest apiRequest = new APIRequest("http://api.example/service/service.php?action=cms&title=" + Constants.EnumHelpType.CheckEngineHelp.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "help_text", this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}

	/**
	 * Only "help_text" replies are handled. A parsed reply whose ack reads "true" shows the
	 * article body, and any other ack shows the reply's message. Null data or a null bean shows
	 * nothing.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		if (method.equalsIgnoreCase("help_text")) {
			if (serviceResponse.getData() != null) {
				AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());
				PrivacyPolicyResponseBean bean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());

				if (bean != null) {
					if (bean.getAtticleAck().equalsIgnoreCase("true")) {
						Utils.showHelpDialog(mActivity, bean.getArticleBody());
					} else {
						Utils.displayAlertDialog(mActivity, getString(R.string.app_name), bean.getMessage(), getString(R.string.btn_ok), null, new OnClickListener() {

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
	 * Resets the Bluetooth state through the application, then reads the VIN and reports to
	 * handlerVIN. It sends 0 for a VIN other than the current one, 1 for the current VIN, 2 for an
	 * empty reply and 3 for no reply. The comparison ignores case.
	 */
	private void getVINFromDevice() {
		JalreTraApplication.getAppContext().resetBT();
		
		VinCommand vinCommand = new VinCommand();
		vinCommand = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);

		if (vinCommand != null) {
			String vinNumber = vinCommand.getFormattedResult();

			if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
				if(!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber)){
					handlerVIN.sendEmptyMessage(0);
				}else
					handlerVIN.sendEmptyMessage(1); 
			} else {
				handlerVIN.sendEmptyMessage(2);
			}
		} else {
			handlerVIN.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Every case closes pDialog first. Case 0 stops the service, clears the current VIN and opens
	 * MyVehiclesActivity with FLAG_ACTIVITY_CLEAR_TOP. Case 1 hands off to Utils.onDeviceConnected
	 * with mHandlerUI. Case 2 lets the user pick a saved vehicle. Case 3's Retry button only
	 * dismisses the alert.
	 */
	private Handler handlerVIN = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			
			switch (msg.what) {
			case 0:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getActivity().getString(R.string.vehicle_is_not_recently_connected), getString(R.string.btn_ok), "", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
						if (JalreTraApplication.getAppContext().getBtConnectService() != null)
							JalreTraApplication.getAppContext().getBtConnectService().stop();
						
						Preferences.setVIN_Curr(null);
						
						Intent intent = new Intent(mActivity, MyVehiclesActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					
				}, null);
				break;
			case 1:
				Utils.onDeviceConnected(mActivity,mHandlerUI);
                break;
			case 2:
				showSelectVINDialog();
				break;
			case 3:
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "VIN number not found, due to some device connection problem", "Retry", null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				},null);
				break;
			}
		}
	};
	
	/**
	 * Show dialog with the list of saved vehicles
	 */
	private void showSelectVINDialog() {
		DBHelper db = new DBHelper(mActivity);
		
		ArrayList<VehicleIdentificationBean> arryVehicles = db.selectAll_VehicleIdentificationDetails();
		db.close();
		
		dialogSelectVin = new Dialog(mActivity, R.style.Theme_Dialog);
		dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);

		// New stops the service, returns the dongle's address to the calling activity with
		// RESULT_OK, and finishes this one.
		Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
				// OK acts only when the adapter has a non-empty selected VIN. The saved vehicle is
				// then bound to the connected dongle's MAC address, both become current in
				// Preferences, and handlerVIN case 1 continues the connection. Otherwise the
				// dialog stays open.
				if (vehicleListAdapter != null) {
					vinNumber = vehicleListAdapter.getSelectedVin();
					AndroidLog.e(TAG, "selected VIN: " + vinNumber);
					if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
						DBHelper dbHelper = new DBHelper(mActivity);
						VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
						bean.setMacAddress(device.getAddress());
						dbHelper.updateVehicleIdentificationDetails(bean.get_id(), bean);
						Preferences.setOBDMACAddCurr(device.getAddress());
						Preferences.setVIN_Curr(vinNumber);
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
	 * Reads the current VIN and its vehicle bean on a worker thread, then sends mHandlerUI message
	 * 0 to fill the label. With no current VIN, vehBean keeps its previous value.
	 */
	private void showVehicleDetails(){
		Thread th = new Thread(new Runnable() {
			public void run() {
				DBHelper db = new DBHelper(mActivity);
				vinNumber = Preferences.getVIN_Curr();
				if(vinNumber != null){
					vehBean = db.getVehicleIdentificationForVIN(vinNumber);
				}
				db.close();
				mHandlerUI.sendEmptyMessage(0);
			}
		});
		th.start();
	}

	/**
	 * Sets isStatusUpdated before writing, then marks gauge_clear_code as 1 on the current
	 * session's row if one exists.
	 */
	private void updateGaugesStatus() {
    	isStatusUpdated=true;
    	DBHelper db = new DBHelper(mActivity);
    	VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
        if(bean != null){
			bean.setGauge_clear_code(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
        }
        db.close();
    }
}
