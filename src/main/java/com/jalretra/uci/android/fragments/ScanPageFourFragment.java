/*
 * Shows three live engine gauges (mass air flow, engine load, timing advance) fed from OBD command
 * data, and exports the current vehicle's stored trouble codes to a text file on external storage.
 * startTracking waits for any running scan to end, marks the gauges as used in the session record,
 * then starts a GaugeUpdate thread that reads the gauges in turn while tracking is on and no scan
 * runs. stopTracking clears the flag and detaches gauge callbacks and views, and onDestroy calls
 * it. Tapping the freeze layout runs the export on a worker thread behind a progress dialog, and
 * the handler receives result code 0, 1 or 2 to dismiss the dialog and report.
 */
package com.jalretra.uci.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.TroubleCauseInfoBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.beans.VehicleTroubleCodesBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.jalretra.uci.android.views.EngineLoadgauge;
import com.jalretra.uci.android.views.MafView;
import com.jalretra.uci.android.views.TimingAdvanceView;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.control.TimingAdvanceCommand;
import com.quarovel.obdapi.engine.EngineLoadCommand;
import com.quarovel.obdapi.engine.MassAirFlowCommand;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScanPageFourFragment extends BaseFragment {


	/**
	 * The polling loop runs only while this field still points at its own thread, so assigning a
	 * new GaugeUpdate makes any older thread exit at its next check; volatile makes that
	 * reassignment visible across threads.
	 */
	private volatile GaugeUpdate gaugeUpdate;

	private EngineLoadgauge enhLoadGage= null;
	private MafView mafView = null;
	private TimingAdvanceView timingAdvanceView = null;
	private ProgressDialog pDialog = null;
	/**
	 * Set by startTracking and cleared by stopTracking; the polling loop and the engine-load and
	 * timing-advance readers do nothing once it is false.
	 */
	private boolean isTrackingGauges;
	/**
	 * Holds the last engine-load text with any percent sign removed, for example "42 %" becomes
	 * "42".
	 */
	private String  valueInFer;
	private LinearLayout ll_gaugeFreeze ;
	private RelativeLayout rlGauage14,rlGauage15,rlGauage16;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.scan_page_four_fragment_layout,null);


		ll_gaugeFreeze		= (LinearLayout)root.findViewById(R.id.ll_gaugeFreeze);
		ll_gaugeFreeze.setOnClickListener(clickListener);
		
		rlGauage14	=(RelativeLayout)root.findViewById(R.id.layoutGauge14);
		rlGauage15	=(RelativeLayout)root.findViewById(R.id.layoutGauge15);
		rlGauage16	=(RelativeLayout)root.findViewById(R.id.layoutGauge16);
		
		// Gauges are built here with their titles; setUi only creates new ones if these are still
		// null.
		mafView = new MafView(rlGauage14, 
				"MAF",
				mActivity);

		enhLoadGage =  new EngineLoadgauge(rlGauage16,
				"Calculated Engine Load",
				mActivity);
		
		timingAdvanceView = new TimingAdvanceView(rlGauage15,
				"Timing Advance",
				mActivity);
		
		return root;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v==ll_gaugeFreeze){
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						exportTroubleCodes();
					}
				});
				th.start();
				// Shown on the click thread right after the export thread starts; whichever result
				// message the export sends dismisses it in handleMessage.
				pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");
				
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the tracking flag here ends the polling thread at its next check.
		stopTracking();
	}

	private void getMafvalue(int time){
		MassAirFlowCommand mafCommand = new MassAirFlowCommand();
		MassAirFlowCommand mafCommand1 = (MassAirFlowCommand) JalreTraApplication.getAppContext().getObdCommandData(mafCommand);
		// Results equal to "NODATA" are skipped, so the gauge keeps its previous reading.
		if(mafCommand1 != null && !mafCommand1.getResult().equals("NODATA")){

			float maf = (float) mafCommand1.getMAF();
			String messageString[] = new String[2];
			messageString[0] = "" + time;
			messageString[1] = "" + maf;
			mafView.UpdateMethod(messageString);
		}
	}

	private void getTimingAdvance(int time){
		if(isTrackingGauges){
			TimingAdvanceCommand cd = new TimingAdvanceCommand();
			TimingAdvanceCommand cd1 = (TimingAdvanceCommand) JalreTraApplication.getAppContext().getObdCommandData(cd);
			if(cd1 != null && !cd1.getResult().equalsIgnoreCase("NODATA")){
				float value = cd1.getValue();
				String messageString[] = new String[2];
				messageString[0] = "" + time;
				messageString[1] = "" + value;
				timingAdvanceView.UpdateMethod(messageString);
			}
		}
	}

	private void getEngineLoad(int time){
		if(isTrackingGauges){
			EngineLoadCommand tempCommand = new EngineLoadCommand();
			EngineLoadCommand tempCommand1 = (EngineLoadCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
			// Both an empty formatted result and "NODATA" leave the gauge unchanged.
			if(tempCommand1 != null && !tempCommand1.getFormattedResult().equals("") && !tempCommand1.getFormattedResult().equals("NODATA")){
				valueInFer = tempCommand1.getFormattedResult() ;
				if(valueInFer.contains("%")){
					valueInFer = valueInFer.replaceAll("%", "").trim();
				}
				String messageString[] = new String[2];
				messageString[0] = "" + time;
				messageString[1] = "" + valueInFer;
				enhLoadGage.UpdateMethod(messageString);
			}
		}
	}




	public void startTracking(){
		isTrackingGauges = true;
		// Rebuilds any gauge layout whose container is empty, for example after removeView cleared
		// it in stopTracking.
		setUi();
		// wait until the running scan has finished
		while(ObdCommand.getScanStatus()){
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				AndroidLog.e("", ""+e.getMessage());
			}
		}
		// Records in the current session row that all three gauges were used.
		updateGaugesStatus();
		// Replacing the field makes a thread from an earlier startTracking call stop at its next
		// loop check.
		gaugeUpdate= new GaugeUpdate();
		gaugeUpdate.start();

	}

	public void stopTracking(){
		isTrackingGauges = false;
		removeCallback();
		removeView();

	}


	/** Method removes the gauge views from their layouts. */
	public void removeView(){
		if(rlGauage14!=null){
			rlGauage14.removeAllViews();
		}
		if(rlGauage16!=null){
			rlGauage16.removeAllViews();
		}
	}

	private void removeCallback(){

		if(mafView!=null){
			mafView.removeCallBack();
		}
		if(enhLoadGage!=null){
			enhLoadGage.removeCallBack();
		}
		if(timingAdvanceView!=null){
			timingAdvanceView.removeCallBack();
		}

	}

	/** Method checks whether view already configured or not. */
	private void setUi(){

		if(mafView==null){
			mafView=new MafView(rlGauage14, "",
					mActivity);
		}
		if(rlGauage14!=null){
			if(rlGauage14.getChildCount()==0){
				mafView.setLayout();
			}
		}
		if(enhLoadGage==null){
			enhLoadGage = new EngineLoadgauge(rlGauage16,"", mActivity);
		}
		if(rlGauage16!=null){
			if(rlGauage16.getChildCount()==0){
				enhLoadGage.setLayout();
			}		
		}
		if(timingAdvanceView==null){
			timingAdvanceView = new TimingAdvanceView(rlGauage15,"Timing Advance", mActivity);
		}
		if(rlGauage15!=null){
			if(rlGauage15.getChildCount()==0){
				timingAdvanceView.setLayout();
			}
		}
	}

	class GaugeUpdate extends Thread{

		@Override
		public void run() {
			int k = 0;
			// Each pass reads one gauge, sleeps 250 ms, then rechecks the flags before the next
			// gauge, so a full cycle takes about 750 ms plus read time; k counts cycles and is
			// passed as the time value.
			while (isTrackingGauges && !ObdCommand.getScanStatus() && gaugeUpdate == this) {
				try{
					mafView.getGaugeResult(k);
					Thread.sleep(250);
				}catch (Exception e) {
					AndroidLog.e("MafException", ""+e.getMessage());
				}
				// Leaves mid-cycle so a stop or a new scan takes effect within one 250 ms step
				// rather than after all three gauges.
				if(!isTrackingGauges || ObdCommand.getScanStatus()){
					break;
				}
				try{
					getEngineLoad(k);
					Thread.sleep(250);
				}catch (Exception e) {
					AndroidLog.e("EngineLoad Exception", ""+e.getMessage());
				}
				if(!isTrackingGauges || ObdCommand.getScanStatus()){
					break;
				}
				try{
					getTimingAdvance(k);
					Thread.sleep(250);
				}catch (Exception e) {
					AndroidLog.e("TimingAdvance Exception", ""+e.getMessage());
				}

				k++;
			}
		}
	}



	private void exportTroubleCodes(){
		// Without mounted external storage nothing is written and message 2 reports it.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			DBHelper db = new DBHelper(mActivity);
			
			VehicleIdentificationBean vehBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
			// The same name selects the cause-info table for lookups and prefixes the export file.
			String fileName  = Utils.getTroubleCauseTableName(vehBean, Preferences.getVIN_Curr());
			VehicleTroubleCodesBean codeBean= db.getVehicleTroubleCodesForVIN(Preferences.getVIN_Curr());
			if(codeBean!=null){
				File root = new File(Environment.getExternalStorageDirectory(),Globals.FOLDER_NAME+"/V"+Globals.APP_VERSION+"/TroubleCodes");
				if(!root.exists()){
					root.mkdirs();
				}
				
				Date dateCurr = new Date();
				// The timestamp has minute resolution, and the writer below opens in append mode,
				// so two exports within the same minute go into one file.
				String strDateCurr = new SimpleDateFormat("MM_dd_yyyy_hh_mm_a").format(dateCurr);
				File logFile = new File(root+"/"+fileName+"_"+strDateCurr+".txt");
				if(!logFile.exists()){
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				BufferedWriter buf;
				try {
					buf = new BufferedWriter (new FileWriter(logFile,true));
					ArrayList<TroubleCauseInfoBean> arryCodeInfo = new ArrayList<TroubleCauseInfoBean>();
					// Codes are stored as one '#'-separated string; a code with no cause info in
					// the table is left out of the file.
					String codes[]  = codeBean.getTroubleCodes().split("#");
					// The stored date is read as epoch milliseconds and formatted as the section
					// header.
					Date date = new Date(codeBean.getDate());
					String strDate = new SimpleDateFormat("MMMM dd, yyyy").format(date);
					buf.append("*********"+strDate+"*************"+"\r\n");
					for(int i = 0 ; i<codes.length;i++){
						TroubleCauseInfoBean infoBean = db.getTroubleCauseInfo(fileName, codes[i]);
						if(infoBean!=null)
						{
							arryCodeInfo.add(infoBean);
							buf.append("------------------------------------"+"\n");
							buf.append("Trouble Code: "+infoBean.getTroublecode()+"\n");
							buf.append("Define: "+infoBean.getCodedefinition()+"\n");
							buf.append("Details: "+infoBean.getCausedescription()+"\n");
							buf.append("\n");
							buf.append("\n");
						}
					}
					buf.append("**********************"+"\r\n"+"\n");
					buf.close();
				}catch (Exception e) {
					AndroidLog.e("exportTroubleCodes", ""+e.getMessage());
					handler.sendEmptyMessage(1);
					db.close();
					updateFreezeFrameStatus();
					return;
				}
			}
			// Also reached when no trouble codes are stored, in which case no file is written but
			// message 0 still reports success.
			db.close();
			updateFreezeFrameStatus();
			handler.sendEmptyMessage(0);
			
		}else{
			handler.sendEmptyMessage(2);
		}
	}
	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0 is a finished export, 1 a write failure and 2 missing external storage; each first
			// dismisses the progress dialog if it is showing.
			switch (msg.what) {
			case 0:
				if(pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Toast.makeText(mActivity, "Trouble Codes Exported" , Toast.LENGTH_LONG).show();
				break;

			case 1:
				if(pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.displayAlertDialog(mActivity, getString(R.string.app_name),"Problem with Trouble Codes export, try again",
						"OK", "", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				break;
			case 2:
				if(pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Toast.makeText(mActivity, "SD card not available" , Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	
	/**
	 * Sets the timing-advance, engine-load and mass-air-flow flags to 1 in the current session's
	 * row; if no row exists nothing is written.
	 */
	private void updateGaugesStatus(){
		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean bean =  db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean !=null){
			bean.setGauge_timing_advance(1);
			bean.setGauge_engine_load(1);
			bean.setGauge_mass_air_flow(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
	/**
	 * Marks freeze-frame info as used for the current session; called after both successful and
	 * failed exports.
	 */
	private void updateFreezeFrameStatus(){
		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean bean =  db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean !=null){
			bean.setGauge_freeze_frame_info(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}


}
