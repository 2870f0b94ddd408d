/*
 * Shows up to three oxygen-sensor gauges and a throttle-position meter, one gauge for each entry
 * of ScanTabFrament.oxygenDataArrayActive, capped at three. startTracking waits for any other scan
 * to finish, marks the gauges in the session record, then starts an InvokeOxygenGaugess thread
 * that reads the throttle and each active sensor in turn. Throttle readings pass to the UI through
 * the valueInFer field and throttleRunnable posted on throttleHandler. stopTracking and onDestroy
 * clear isTrackingGauges, which ends the polling loop, then drop pending callbacks and gauge
 * views.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.views.OxyygenSensor;
import com.jalretra.uci.android.views.ThrottlePositionMeter;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.engine.ThrottlePositionCommand;
import com.quarovel.obdapi.oxygen.OxygenData;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;

public class ScanPageTwoFragment extends BaseFragment{
	
	 String values[]=new String[2];
	 private RelativeLayout rlLayoutGage6;
	 private RelativeLayout rlLayoutGage7;
	 private RelativeLayout rlLayoutGage8;
	 
	 private int sleepTime=0;
	 /**
	  * Number of gauges in use, 0 to 3; 0 sends setUiForgraphics to its default branch, which
	  * hides all three layouts.
	  */
	 int activeSensor=0;
	 /**
	  * Static, so it always points to the meter of the most recently created view.
	  */
	 public static ThrottlePositionMeter throttleMeter;
	 private boolean isTrackingGauges = true;
	 /**
	  * The polling thread keeps running only while this field still refers to it, so a new thread
	  * started by startTracking makes the older one leave its loop at its next check.
	  */
	 volatile InvokeOxygenGaugess oxyGauge =null;
	
	 private OxyygenSensor oxyGensensorB1s1;
	 private OxyygenSensor oxyGensensorB1s2;
	 private OxyygenSensor oxyGensensorB2s1;
	 
	 private boolean isSpeed = true;
	 
	 /**
	  * Created without a Looper, so it binds to the thread that builds the fragment, and posted
	  * runnables run there.
	  */
	 private Handler throttleHandler = new Handler();
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			ViewGroup root = (ViewGroup)inflater.inflate(R.layout.scan_page_two_fragment_layout,null);
			
			rlLayoutGage6 = (RelativeLayout)root.findViewById(R.id.layoutGauge6);
			rlLayoutGage7 = (RelativeLayout)root.findViewById(R.id.layoutGauge7);
			rlLayoutGage8 = (RelativeLayout)root.findViewById(R.id.layoutGauge8);
			
			isTrackingGauges =true;	
			
			throttleMeter = (ThrottlePositionMeter)root.findViewById(R.id.throttle_pos_meter);
			
			// With no active sensors, activeSensor and sleepTime stay 0 and no gauge is built
			// here.
			if(ScanTabFrament.oxygenDataArrayActive!=null && ScanTabFrament.oxygenDataArrayActive.size()>0){
				
				if(ScanTabFrament.oxygenDataArrayActive.size() < 4){
					// Integer division: two sensors give 2500, three give 1666.
					sleepTime = (5000/ScanTabFrament.oxygenDataArrayActive.size());
					activeSensor = ScanTabFrament.oxygenDataArrayActive.size();
				}else{
					sleepTime = (5000/3);
					activeSensor = 3;
				}
				setUiForgraphics(activeSensor);			
			}
			return root;
		}
	 
	 @Override
	    public void onStart() {
		 super.onStart();
		 
		 AndroidLog.e("onstart", "onstart");
	    }
	 
	 public void startTracking(){
		 	isTrackingGauges =true;	
		 	setUiForgraphics(activeSensor);
			// Blocks the calling thread in 200 ms steps until no other OBD scan is running, so the
			// poller does not start while that scan is still in progress.
			while(ObdCommand.getScanStatus()){
				try{
					Thread.sleep(200);
				}catch(Exception e){ 
					AndroidLog.e("", ""+e.getMessage());
				}
			}
			
			updateGaugesStatus();
			 
			// Assigning before start lets the new thread pass its own oxyGauge == this check.
			oxyGauge = new InvokeOxygenGaugess();
			oxyGauge.start();
	 }
	 
	 public void stopTracking(){
		 // The flag is cleared first so the poller stops issuing commands before its callbacks and
		 // views are removed.
		 isTrackingGauges =false;	
		 removeCallback(activeSensor);
		 removeView(activeSensor);
	 }
	 
	/**
	 * Clears the first activeSensor gauge layouts; any other count leaves the views untouched.
	 */
	public void removeView(int activeSensor){
		switch (activeSensor) {
		case 1:
			rlLayoutGage6.removeAllViews();
			break;
			
		case 2:
			rlLayoutGage6.removeAllViews();
			rlLayoutGage7.removeAllViews();
			break;
			
		case 3:
			rlLayoutGage6.removeAllViews();
			rlLayoutGage7.removeAllViews();
			rlLayoutGage8.removeAllViews();
			break;
		}
	}
		 
	@Override
	public void onDestroy() {	
		isTrackingGauges = false;		
		removeCallback(activeSensor);
		removeView(activeSensor);
		super.onDestroy();
	}
		
	/**
	 * Cancels any queued throttle update and the callbacks of each gauge built for this sensor
	 * count.
	 */
	private void removeCallback(int noActivesensor){
		switch (noActivesensor) {
		case 1:
			throttleHandler.removeCallbacks(throttleRunnable);
			if(oxyGensensorB1s1 != null){
				oxyGensensorB1s1.removeCallBack();
			}
			break;

		case 2:
			if(throttleHandler!=null){
				throttleHandler.removeCallbacks(throttleRunnable);
			}
			if(oxyGensensorB1s1 != null){
				oxyGensensorB1s1.removeCallBack();
			}
			if(oxyGensensorB1s2 != null){
				oxyGensensorB1s2.removeCallBack();
			}
			break;

		case 3:
			throttleHandler.removeCallbacks(throttleRunnable);
			if(oxyGensensorB1s2 != null){
				oxyGensensorB1s2.removeCallBack();
			}
			if(oxyGensensorB2s1 != null){
				oxyGensensorB2s1.removeCallBack();
			}
			if(oxyGensensorB1s1 != null){
				oxyGensensorB1s1.removeCallBack();
			}
			break;	
		
		}
	}
	
	/**
	 * Builds each OxyygenSensor only once, labelled with its list entry's bank and sensor name,
	 * and the list must hold at least that many entries. setLayout runs only on an empty layout,
	 * so calling this again after removeView refills the layouts with the existing objects.
	 */
	public void setUiForgraphics(int noofActviesensor){
		
		switch (noofActviesensor) {
		case 1:
			
			if(oxyGensensorB1s1 == null){
				oxyGensensorB1s1 = new OxyygenSensor(rlLayoutGage6, 
						ScanTabFrament.oxygenDataArrayActive.get(0).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(0).getSensorName(),mActivity);
			}
				
			 if(rlLayoutGage6.getChildCount() == 0){
				 oxyGensensorB1s1.setLayout();
			}
			 rlLayoutGage6.setVisibility(View.VISIBLE);
			 rlLayoutGage7.setVisibility(View.GONE);
			 rlLayoutGage8.setVisibility(View.GONE);
			
			break;

		case 2:
			if(oxyGensensorB1s1 == null){
				oxyGensensorB1s1 = new OxyygenSensor(rlLayoutGage6, 
					ScanTabFrament.oxygenDataArrayActive.get(0).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(0).getSensorName(),mActivity);
			}
			
			if(oxyGensensorB1s2 == null){
				oxyGensensorB1s2 = new OxyygenSensor(rlLayoutGage7, 
					ScanTabFrament.oxygenDataArrayActive.get(1).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(1).getSensorName(),mActivity);
			}

			 if(rlLayoutGage6.getChildCount() == 0){
				 oxyGensensorB1s1.setLayout();
			}
			 
			 if(rlLayoutGage7.getChildCount() == 0){
				 oxyGensensorB1s2.setLayout();
			}
			 rlLayoutGage6.setVisibility(View.VISIBLE);
			 rlLayoutGage7.setVisibility(View.VISIBLE);
			 rlLayoutGage8.setVisibility(View.GONE);
			
			break;

		case 3:
			if(oxyGensensorB1s1 == null){
				oxyGensensorB1s1 = new OxyygenSensor(rlLayoutGage6, 
						ScanTabFrament.oxygenDataArrayActive.get(0).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(0).getSensorName(),mActivity);
			}
			
			if(oxyGensensorB1s2 == null){
				oxyGensensorB1s2 = new OxyygenSensor(rlLayoutGage7, 
					ScanTabFrament.oxygenDataArrayActive.get(1).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(1).getSensorName(),mActivity);
			}
			
			if(oxyGensensorB2s1 == null){
				oxyGensensorB2s1 = new OxyygenSensor(rlLayoutGage8, 
					ScanTabFrament.oxygenDataArrayActive.get(2).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(2).getSensorName(),mActivity);
			}
			
			 if(rlLayoutGage6.getChildCount() == 0){
				 oxyGensensorB1s1.setLayout();
			}
			 
			 if(rlLayoutGage7.getChildCount() == 0){
				 oxyGensensorB1s2.setLayout();
			}
			 
			 if(rlLayoutGage8.getChildCount() == 0){
				 oxyGensensorB2s1.setLayout();
			}
			 rlLayoutGage6.setVisibility(View.VISIBLE);
			 rlLayoutGage7.setVisibility(View.VISIBLE);
			 rlLayoutGage8.setVisibility(View.VISIBLE);
			
			break;
		// Any count other than 1 to 3, such as 0, hides all gauge layouts.
		default:
			rlLayoutGage6.setVisibility(View.GONE);
			rlLayoutGage7.setVisibility(View.GONE);
			rlLayoutGage8.setVisibility(View.GONE);
			break;
		}
	}
	 
	 // Polls the throttle position and the active oxygen sensors while tracking is on.
	 class InvokeOxygenGaugess extends Thread{
		@Override
		public void run() {
			// Grows by 2 per pass and is sent to the gauges as the time value: 2, 4, 6, and so on.
			int k =0;	
			// Stops when tracking is switched off or a newer poller replaces this one.
			while(isTrackingGauges && oxyGauge == this){
				k = k+2;
				switch (activeSensor) {
				case 1:
					try{
						// Each read is guarded on its own, so a stop or a foreground scan starting
						// mid-pass skips the remaining reads.
						if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getThrottlePosition();
						}
	    				
	    					if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(0),0,k,oxyGensensorB1s1);
	    					// A 100 ms pause follows each oxygen read, but not the throttle read.
	    					Thread.sleep(100);
	    				}
	    				
	    			}catch(Exception e){
	    				
	    			}	
					break;
				case 2:
					try{
						if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getThrottlePosition();
						}
	    								
	    				if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(0),0,k,oxyGensensorB1s1);
	    					Thread.sleep(100);
	    				}

	    				if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(1),0,k,oxyGensensorB1s2);
	    					Thread.sleep(100);
	    				}
	    				
	    			}catch(Exception e){
	    				
	    			}	
					break;
				case 3:
					try{
						if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getThrottlePosition();
						}
	    								
	    				if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(0),0,k,oxyGensensorB1s1);
	    					Thread.sleep(100);
	    				}

	    				if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(1),0,k,oxyGensensorB1s2);
	    					Thread.sleep(100);
	    				}
	    				
	    				if(isTrackingGauges == true && (ObdCommand.getScanStatus() == false)){
	    					getResult(ScanTabFrament.oxygenDataArrayActive.get(2),0,k,oxyGensensorB2s1);
	    					Thread.sleep(100);
	    				}
	    				
	    			}catch(Exception e){
	    				
	    			}
					break;	
				}
			}
		}
	 }
	
	
	/**
	 * Steps the meter up by 2 for each message with what == 1, wrapping to 0 past the maximum:
	 * with a maximum of 100, 98 becomes 100, but 99 becomes 0.
	 */
	private Handler handler = new Handler(){    
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1){					
				AndroidLog.d("throttleMeter.getMaxSpeed() : ",""+throttleMeter.getMaxSpeed());
				if(throttleMeter.getMaxSpeed() >= (throttleMeter.getCurrentSpeed()+2))
					 throttleMeter.onSpeedChanged(throttleMeter.getCurrentSpeed()+2);
				 else
					 throttleMeter.onSpeedChanged(0);
			}
		}
	};
	
	/**
	 * Reads valueInFer when it runs rather than when it is posted, so it shows the latest stored
	 * reading.
	 */
	private Runnable throttleRunnable = new Runnable() {
		@Override
		public void run() {
			if(valueInFer != null && !valueInFer.equals("")){
				throttleMeter.onSpeedChanged(Float.parseFloat(valueInFer));
			}
		}
	};
	
	/**
	 * True only while the throttle command is in flight.
	 */
	private boolean isThrottlePosition;
	private String valueInFer;
	/**
	 * Runs on the polling thread and hands the parsed value to the UI thread through valueInFer
	 * and throttleHandler.
	 */
	private void getThrottlePosition(){
		
		if(isTrackingGauges == false)
			return;
		isThrottlePosition=true;
		ThrottlePositionCommand tempCommand = new ThrottlePositionCommand();
			
		// The application context fills in the command and returns it, or returns null.
		tempCommand = (ThrottlePositionCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
		isThrottlePosition = false;
		// Empty and "NODATA" results are dropped, leaving the meter at its last value.
		if(tempCommand!=null && !tempCommand.getFormattedResult().equals("") && !tempCommand.getFormattedResult().equals("NODATA")){
			valueInFer = tempCommand.getFormattedResult();
			if(valueInFer.contains("%")){
				// A result such as "23.5 %" becomes "23.5", which throttleRunnable can parse as a
				// float.
				valueInFer = valueInFer.replaceAll("%", "").trim();
			}				  
			throttleHandler.post(throttleRunnable);
		}
	}
	
	
	/**
	 * Stores both voltages on the sensor entry and sends the gauge the pair {time, voltage A}, for
	 * example {"6", "0.45"} on the third pass.
	 */
	private void getResult(OxygenData sensor,int id,int time, OxyygenSensor oxyGensensorBS){
		OxygenSensorVoltage oxygenSensorVoltage = JalreTraApplication.getAppContext().getOxygenSensorVoltage(sensor.getCommand());
		if(oxygenSensorVoltage!=null && !oxygenSensorVoltage.getResult().equals("NODATA")){
		
			sensor.setOxygenVoltageA(oxygenSensorVoltage.getOxygenVoltageA());
			sensor.setOxygenVoltageB(oxygenSensorVoltage.getOxygenVoltageB());
			String messageString[] = {""+time,""+oxygenSensorVoltage.getOxygenVoltageA()};
			oxyGensensorBS.UpdateMethod(messageString);
		}
	}
	
	/**
	 * Loads the record for the current session id, sets both gauge flags to 1 and writes it back;
	 * if no record exists nothing is written, but the helper is still closed.
	 */
	private void updateGaugesStatus(){
		DBHelper db = new DBHelper(mActivity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean != null){
			bean.setGauge_throttle_pos(1);
			bean.setGauge_oxygen_sen(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
}
