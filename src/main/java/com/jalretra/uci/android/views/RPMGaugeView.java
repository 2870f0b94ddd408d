/*
 * Shows engine RPM on an RpmSpeedometer dial. setLayout must run before getGaugeResult, because it
 * inflates the layout and fills the speedometer field that rpmRunnable draws on. getGaugeResult
 * reads the latest EngineRPMCommand from the application, caps the rpm at 10000 and records the
 * gauge as used once per instance. It then posts rpmRunnable, which scales the rpm to the 0 to 120
 * dial value.
 */
package com.jalretra.uci.android.views;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.engine.EngineRPMCommand;

public class RPMGaugeView {

	private View view;
	private RelativeLayout rlLayoutGage;
	/**
	 * Static, so it is shared by every instance and the most recent setLayout decides which dial
	 * is drawn.
	 */
	private static RpmSpeedometer speedometer;
	private NeedleView imgNiddle;
	private FragmentActivity activity;
	private Handler rpmHandler = null;
	/**
	 * Written by getGaugeResult and read by rpmRunnable when it runs, so the value drawn is the
	 * latest one stored.
	 */
	private float rpm;
	private float minRPMDegree = 0;
	private float maxRPMDegree = 0+307;
	private float rpmDegree;
	private float lastRPMDegree = 0;
	private final String TAG = "RPMGaugeView";
	private boolean isStatusUpdated = false;
	

	public RPMGaugeView(RelativeLayout rlLayoutGage, FragmentActivity activity) {
		super();
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		// The Handler binds to the Looper of the thread running this constructor, and rpmRunnable
		// runs there.
		rpmHandler = new Handler();
		isStatusUpdated = false;
		
	}
	public void setLayout(){
		view = activity.getLayoutInflater().inflate(R.layout.rpm_reading_gauge_layout, null);
		speedometer = (RpmSpeedometer)view.findViewById(R.id.speedometer);
		rlLayoutGage.addView(view);
	}
	
	
	public void getGaugeResult(){
		//call obd back to get the current RPM and call draw method
		EngineRPMCommand rpmCommand = new EngineRPMCommand();
		// A null result means no RPM reading is available, and the dial is left unchanged.
		rpmCommand = (EngineRPMCommand)JalreTraApplication.getAppContext().getObdCommandData(rpmCommand);		
		
		
		if(rpmCommand!=null){			
			rpm = rpmCommand.getRPM();			
			
			AndroidLog.e(TAG, "rpm-----> "+rpm);
			
			// The cap keeps the dial value at or below 120, e.g. 12000 rpm is drawn as 10000.
			if(rpm>10000)
				rpm = 10000;
			
			// update gauge status to DB
			if(!isStatusUpdated)
				updateGaugesStatus();
			
			rpmHandler.post(rpmRunnable);  
		} 
		
	}
	
	
	private Runnable rpmRunnable = new Runnable(){
		public void run() 
		{
			AndroidLog.e(TAG, "RPM update Runnable-----------------------.>>>>>>>");
			// Scales to the dial range, e.g. 5000 rpm becomes 60. The rpm field keeps the raw rpm.
			float dialValue = rpm*120/10000;
			
			speedometer.onSpeedChanged(dialValue);
		}
	};
	
	public void removeCallBack(){
		rpmHandler.removeCallbacks(rpmRunnable);
	}
	
	
	/**
	 * 
	 * update the status of gauges to DB 
	 */
	private void updateGaugesStatus(){
		// The flag is set first, so a missing session record is not looked up again.
		this.isStatusUpdated = true;
		DBHelper mDbHelper = new DBHelper(activity);
		VehicleSessionInfoBean sessionInfoBean  = mDbHelper.getVehicleSessionInfo(Preferences.getSessionId());
		if(sessionInfoBean!=null){
			sessionInfoBean.setGauge_rpm(1);
			mDbHelper.updateVehicleSessionInfo(Preferences.getSessionId(), sessionInfoBean);
		}
		mDbHelper.close();
	}


}
