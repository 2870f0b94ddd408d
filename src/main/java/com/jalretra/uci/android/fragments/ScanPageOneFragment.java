/*
 * Shows live engine gauges (coolant and intake temperature, vehicle speed and RPM) by polling an
 * OBD connection from a background thread. startTrackingGauges waits until no OBD scan is running,
 * marks the session's gauges active in the database, then starts a worker that, while the socket
 * is connected, requests each reading in turn with 100 ms pauses. Each reading is stored in a
 * field and a Runnable is posted to a Handler, which applies it to the views on the handler's
 * thread. stopTrackingGauges clears the shared flag that the loop checks between steps and drops
 * pending updates; onDestroy calls it.
 */
package com.jalretra.uci.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.views.NeedleView;
import com.jalretra.uci.android.views.Speedometer;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.SpeedCommand;
import com.quarovel.obdapi.engine.EngineRPMCommand;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;

public class ScanPageOneFragment extends BaseFragment {	
	
	private final static String TAG="ScanPageOneFragment";
	private NeedleView imgNiddle;
	private float currentDegree = 270f;
	private float degree = 0;
	private static Speedometer speedometer;	
	private RotateAnimation ra;	
	private boolean isTrackingGauges=false;	
	private ProgressDialog pDialog;
	private float valueInFer;
	private float speedmph;
	private float rpmDegree;
	private float intakeTemp;
	private TextView txtCelciusCoolant;
	private TextView txtCelciusIntake;
	private static TextView txtCoolantValue;
	private TextView txtIntakeValue;
	
	/**
	 * Handlers created here bind to the Looper of the thread that constructs the fragment, so the
	 * posted Runnables run there rather than on the polling worker.
	 */
	private Handler tempHandler=new Handler();
	private Handler speedHandler=new Handler();
	private Handler rpmHandler=new Handler();
	private float minRPMDegree=0f;
	/**
	 * Needle angle reached at 10000 rpm; it equals the end angle of the sweep animation in
	 * handler.
	 */
	private float maxRPMDegree=307f;
	private float lastRPMDegree=0f;
	private Handler intakeHandler=new Handler();
	
	/**
	 * Volatile so the worker sees a replacement thread; its loop exits once th no longer refers to
	 * it.
	 */
	private volatile Thread th=null;
	
	// 0: sweep the RPM needle once, 1: step the speedometer by 8 and wrap to 0 past max.
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				AndroidLog.e("ScanPageOne", "Pivot X: "+getResources().getDimension(R.dimen.scan_engine_rpm_pivot_x));
				AndroidLog.e("ScanPageOne", "Width: "+imgNiddle.getWidth());
				// Sweeps from 0 to 307 degrees around a pivot read from dimension resources;
				// setFillAfter keeps the needle at 307 when the 5 s animation ends.
				RotateAnimation ra = new RotateAnimation(0f, 307f,
						getResources().getDimension(R.dimen.scan_engine_rpm_pivot_x),
						getResources().getDimension(R.dimen.scan_engine_rpm_pivot_y));
				ra.setDuration(5000);
				ra.setFillAfter(true);
				imgNiddle.startAnimation(ra);
			}else if(msg.what==1){
				// Example: with max 130 and current 120, 128 is shown; from 128 the next step
				// would be 136, past max, so the speed resets to 0.
				if(speedometer.getMaxSpeed()>=speedometer.getCurrentSpeed()+8f){
					speedometer.onSpeedChanged(speedometer.getCurrentSpeed()+8f);
				}else{
					speedometer.onSpeedChanged(0f);
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.scan_page_one_fragment_layout, null);		
		imgNiddle=(NeedleView)root.findViewById(R.id.imgRPMNiddle);
		speedometer=(Speedometer)root.findViewById(R.id.speedometer);
		
		txtCelciusCoolant=(TextView)root.findViewById(R.id.txtCelciusCoolant);
		if(Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")){
			// The "o" at index 0 is raised and halved so it reads as a degree sign before the unit
			// letter.
			SpannableStringBuilder cs = new SpannableStringBuilder("oC");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cs.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtCelciusCoolant.setText(cs);
		}else{
			SpannableStringBuilder cs = new SpannableStringBuilder("oF");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cs.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtCelciusCoolant.setText(cs);
		}
		
		txtCelciusIntake=(TextView)root.findViewById(R.id.txtCelciusIntake);
		// Same label rule as the coolant unit; both labels are set only when the view is created,
		// while readings check the preference on every request.
		if(Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")){
			SpannableStringBuilder cs = new SpannableStringBuilder("oC");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cs.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtCelciusIntake.setText(cs);
		}else{
			SpannableStringBuilder cs = new SpannableStringBuilder("oF");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			cs.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtCelciusIntake.setText(cs);
		}
		
		txtCoolantValue=(TextView)root.findViewById(R.id.txtCoolantValue);
		txtIntakeValue=(TextView)root.findViewById(R.id.txtIntakeValue);		
		
		AndroidLog.e("ScanPageOne", "onCreateView......");
		
		return root;		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidLog.e("ScanPageOne", "onDestroy......");
		// Stopping here ends the worker loop and dismisses the dialog when the fragment is
		// destroyed.
		stopTrackingGauges();
	}
	
	public void startTrackingGauges(){
		
		// Blocks the calling thread, polling every 200 ms, until no OBD scan is running, so gauge
		// requests do not start during a scan.
		while (ObdCommand.getScanStatus()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				AndroidLog.e(TAG, ""+e.getMessage());
			}
		}
		
		AndroidLog.e(TAG, "Start Tracking------------>>>>>>>"+isTrackingGauges);
		// A call while tracking is already on does nothing beyond the wait, so a second worker is
		// not started.
		if(!isTrackingGauges){
			 if (!ObdCommand.getScanStatus()) {
			isTrackingGauges=true;
			
			updateGaugesStatus();
			
			th=new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Reads happen only while the socket is connected; each later step rechecks
					// the flag and scan status so a stop or a new scan ends the cycle before the
					// next request.
					while(isTrackingGauges && th == Thread.currentThread()){
						AndroidLog.e(TAG, "Start Tracking in while loop------------>>>>>>>"+isTrackingGauges);
						if(JalreTraApplication.getAppContext().isSocketConnected()){
							
							if (!isTrackingGauges || ObdCommand.getScanStatus()) {
								break;
							}
							getCoolantTemp();
							try {
								Thread.sleep(100);
							}catch(Exception ex){
								ex.printStackTrace();
							}						
							
							if (isTrackingGauges && !ObdCommand.getScanStatus())
								getSpeed();
							else
								break;
							
							try {
								Thread.sleep(100);
							}catch(Exception ex){
								ex.printStackTrace();
							}		
							
							if (isTrackingGauges && !ObdCommand.getScanStatus())
								getRPM();
							else
								break;
							
							try {
								Thread.sleep(100);
							}catch(Exception ex){
								ex.printStackTrace();
							}		
							
							if (isTrackingGauges && !ObdCommand.getScanStatus())
								getIntakeTemp();
							else
								break;							
						}
					}
					AndroidLog.e(TAG, "----------Thread Stopped-----------");
				}
			});
			th.start();
			
			// tempRunnable dismisses this when the first coolant reading arrives; stopping
			// tracking dismisses it too.
			pDialog = ProgressDialog.show(mActivity, "Please wait", "Loading...");			
			
			}	//End if
		}
		
	}//End startTrackingGauges()
	
	public void stopTrackingGauges(){
		AndroidLog.e(TAG, "-----Stop Tracking Gauges-------");
			// Clearing the flag ends the worker at its next check; removing callbacks drops
			// updates already posted but not yet run.
			if(isTrackingGauges){
				isTrackingGauges=false;	
				
				tempHandler.removeCallbacks(tempRunnable);
				speedHandler.removeCallbacks(speedRunnable);
				intakeHandler.removeCallbacks(intakeRunnable);
				rpmHandler.removeCallbacks(rpmRunnable);
				
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}	
		
	}
	
	
	
	private void getCoolantTemp(){
		
		if (isTrackingGauges) {
			String coolantUnit = Preferences.getTemperatureUnit();
			EngineCoolantTemperatureCommand temp = new EngineCoolantTemperatureCommand();
			EngineCoolantTemperatureCommand response = (EngineCoolantTemperatureCommand) JalreTraApplication
					.getAppContext().getObdCommandData(temp);
			// A null response posts nothing, so the progress dialog stays up until a reading
			// arrives or tracking stops.
			if (response != null) {			
				if (coolantUnit.equalsIgnoreCase("Celsius")) {
					// Despite the field name, valueInFer holds Celsius when that unit is chosen
					// and the imperial value otherwise.
					valueInFer = response.getTemperature();
				} else {
					valueInFer = response.getImperialUnit();
				}
	
				tempHandler.post(tempRunnable);
			}
		}
		
	}
	
	private Runnable tempRunnable=new Runnable(){
		public void run() {
		
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			// Update Data Here.	
			int value = Math.round(valueInFer);
			
			// Rounded to whole degrees, e.g. 89.6 becomes 90.
			txtCoolantValue.setText(Integer.toString(value));
			
	
		}
	};
	
	
	
	private void getSpeed(){
		if(isTrackingGauges){
			SpeedCommand speed = new SpeedCommand();
			SpeedCommand response = (SpeedCommand) JalreTraApplication.getAppContext().getObdCommandData(speed);		
			if (response != null) {				 
				// Speed is always passed to the speedometer in imperial units, whatever the
				// temperature preference.
				speedmph=response.getImperialSpeed();
				
				speedHandler.post(speedRunnable);
			}
		}
		
	}
	
	
	private Runnable speedRunnable=new Runnable(){
		public void run() {			
			speedometer.onSpeedChanged(speedmph);
		}
	};
	
	
	private void getRPM(){		
		
		if(isTrackingGauges){
			EngineRPMCommand rpm = new EngineRPMCommand();
			EngineRPMCommand response = (EngineRPMCommand) JalreTraApplication.getAppContext().getObdCommandData(rpm);		
			if (response != null) {			
				float rpmValue=response.getRPM();
				
				AndroidLog.e(TAG, "rpm-----> "+rpmValue);
				
				// 10000 rpm maps to the full needle sweep
				float scale = 10000f / maxRPMDegree;
				
				AndroidLog.e(TAG, "scale-----> "+scale);
				
				
				// Example: 3000 rpm gives scale 10000/307 ≈ 32.57 and 3000/32.57 ≈ 92.1 degrees;
				// readings above 10000 give angles past 307, since nothing clamps here.
				rpmDegree = rpmValue /scale;
				
				AndroidLog.e(TAG, "rpmDegree-----> "+rpmDegree);
				
				rpmHandler.post(rpmRunnable);
			}
		}
	}
	
	
	private Runnable rpmRunnable=new Runnable() {
		
		@Override
		public void run() {
			AndroidLog.e(TAG, "RPM update Runnable-----------------------.>>>>>>>");
			// The needle view receives an angle computed in getRPM, not the raw rpm value.
			imgNiddle.setTargetValue(rpmDegree);
			
		}
	};
	
	
	private void getIntakeTemp() {

		if (isTrackingGauges) {
			String intakeUnit = Preferences.getTemperatureUnit();
			AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand();
			AirIntakeTemperatureCommand response = (AirIntakeTemperatureCommand) JalreTraApplication
					.getAppContext().getObdCommandData(intakeCommand);
			if (response != null) {
				// A local is filled first and copied to the field in one write, so the posted
				// Runnable reads a finished value.
				float intakeTemp=0f;
				if (intakeUnit.equalsIgnoreCase("Celsius")) {
					intakeTemp = response.getTemperature();
				} else {
					intakeTemp = response.getImperialUnit();
				}				
				this.intakeTemp = intakeTemp;				
				// Update data here
				intakeHandler.post(intakeRunnable);
			}
		}
	}
	
	
	private Runnable intakeRunnable=new Runnable() {
		
		@Override
		public void run() {
			AndroidLog.e(TAG, "Intake update Runnable----------------------->>>>>>>" + Float.toString(intakeTemp));
			
			int value = Math.round(intakeTemp);
			
			// Rounded like the coolant value, e.g. 34.4 becomes 34.
			txtIntakeValue.setText(Integer.toString(value));		
			
		}
	};
	
	
	//Mark all gauges as active in the current vehicle session.
	private void updateGaugesStatus(){
		
		// Sets all four gauge flags to 1 on the stored row for the current session; without a row
		// nothing is written, and the helper is closed in both cases.
		DBHelper db=new DBHelper(mActivity);
		
		//Get Vehicle Info.
		VehicleSessionInfoBean vehicleSessionInfo = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(vehicleSessionInfo!=null){
			vehicleSessionInfo.setGauge_coolant_temp(1);
			vehicleSessionInfo.setGauge_speed(1);
			vehicleSessionInfo.setGauge_intake_temp(1);
			vehicleSessionInfo.setGauge_rpm(1);			
			db.updateVehicleSessionInfo(Preferences.getSessionId(), vehicleSessionInfo);
		}	
		db.close();
	}
	
	
} //--------End class
