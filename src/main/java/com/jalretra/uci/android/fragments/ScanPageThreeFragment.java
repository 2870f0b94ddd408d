/*
 * Shows live oxygen-sensor voltage gauges for up to four sensors, the entries at indices 3 to 6 of
 * the shared ScanTabFrament.oxygenDataArrayActive list. onCreateView works out how many of those
 * entries exist, and setUiForgraphics creates one OxyygenSensor per slot and shows only the filled
 * containers. startTracking waits for any running OBD scan to finish, then starts a background
 * thread that reads each active sensor in turn through getResult and pushes the value to that
 * sensor's gauge. stopTracking and onDestroy clear the shared isTrackingGauges flag, which ends
 * the thread's loop, and detach the gauge callbacks. The slot count activeSensor decides which
 * sensors each of these methods touches.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.views.OxyygenSensor;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.oxygen.OxygenData;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;

public class ScanPageThreeFragment extends BaseFragment 
{
	/**
	 * Containers for the four gauge slots, in slot order; each slot's OxyygenSensor is built with
	 * its container.
	 */
	private RelativeLayout rlLayoutGage9;
	private RelativeLayout rlLayoutGage10;
	private RelativeLayout rlLayoutGage11;
	private RelativeLayout rlLayoutGage12;
	
	/**
	 * Set in onCreateView to 5000 divided by the active count, or 1250 when the count is capped at
	 * four.
	 */
	private int sleepTime=0;
	private OxyygenSensor oxyGensensorB1s1;
	private OxyygenSensor oxyGensensorB1s2;
	private OxyygenSensor oxyGensensorB2s1;
	private OxyygenSensor oxyGensensorB2s2;
	/**
	 * Number of gauges in use, from 0 to 4; slot i (counting from 0) reads list entry 3 + i and
	 * uses the (i + 1)th container.
	 */
	int activeSensor=0;
	/**
	 * Cleared by stopTracking and onDestroy; the polling thread checks it before each loop pass
	 * and before each sensor read, so clearing it stops any further reads.
	 */
	private boolean isTrackingGauges = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		ViewGroup v =(ViewGroup)inflater.inflate(R.layout.scan_page_three_fragment_layout, null);
		rlLayoutGage9=(RelativeLayout)v.findViewById(R.id.layoutGauge9);
		rlLayoutGage10=(RelativeLayout)v.findViewById(R.id.layoutGauge10);
		rlLayoutGage11=(RelativeLayout)v.findViewById(R.id.layoutGauge11);
		rlLayoutGage12=(RelativeLayout)v.findViewById(R.id.layoutGauge12);
		// The sensors shown on this page start at index 3 of the active list; at most four are shown
		if(ScanTabFrament.oxygenDataArrayActive!=null && ScanTabFrament.oxygenDataArrayActive.size()>3)
		{
			// Entries past index 6 are not shown. With 9 entries the count is capped at 4 and
			// sleepTime is 1250. With exactly 7 entries the else branch gives the same 4, and 5000
			// / 4 = 1250.
			if(ScanTabFrament.oxygenDataArrayActive.size()>7)
			{
				sleepTime=1250;
				activeSensor=4;
			}
			else
			{
				// With 5 entries there are 5 - 3 = 2 sensors and 5000 / 2 = 2500; the divisor is
				// at least 1 because size is above 3 here.
				sleepTime=5000/(ScanTabFrament.oxygenDataArrayActive.size()-3);
				activeSensor=ScanTabFrament.oxygenDataArrayActive.size()-3;	
			}
			// The gauges are built here, before startTracking runs; with 3 or fewer entries
			// activeSensor stays 0 and no gauge is created.
			setUiForgraphics(activeSensor);
		}
		return v;
	}
	
	@Override
	public void onDestroy() 
	{
		// Clearing the flag first lets the polling thread leave its loop; callbacks are then
		// removed for the same number of sensors that were built.
		isTrackingGauges = false;
		removeCallback(activeSensor);
		super.onDestroy();
	}

	/**
	 * Runs on the caller's thread and blocks it, sleeping 200 ms between checks, for as long as
	 * ObdCommand reports a scan in progress.
	 */
	public void startTracking()
	{
		isTrackingGauges = true;
		setUiForgraphics(activeSensor);
		// Wait until the running scan has finished before polling the sensors
		while(ObdCommand.getScanStatus())
		{
			try
			{
				Thread.sleep(200);	
			}catch(Exception e)
			{
				AndroidLog.e("", e.getMessage()+"");
			}

		}
		// Assigning the field before start lets the new thread pass its identity check, and it
		// makes any earlier thread leave its loop.
		oxyGauge = new InvokeOxygenGaugess();
		oxyGauge.start();
	}
	
	/**
	 * Emptying the containers here means the next startTracking call, through setUiForgraphics,
	 * re-adds each existing sensor layout with setLayout.
	 */
	public void stopTracking()
	{
		isTrackingGauges = false;
		removeCallback(activeSensor);
		removeView(activeSensor);
	}
	
	/**
	 * Empties gauge containers according to the count; setUiForgraphics calls setLayout again only
	 * for containers left with no children.
	 */
	public void removeView(int activeSensor)
	{
		switch(activeSensor)
		{
		case 1:
			rlLayoutGage9.removeAllViews();
			break;
		case 2:
			rlLayoutGage9.removeAllViews();
			rlLayoutGage10.removeAllViews();
			break;
		case 3:
			rlLayoutGage9.removeAllViews();
			rlLayoutGage10.removeAllViews();
			rlLayoutGage11.removeAllViews();
		case 4:
			rlLayoutGage9.removeAllViews();
			rlLayoutGage10.removeAllViews();
			rlLayoutGage11.removeAllViews();
			rlLayoutGage12.removeAllViews();
			
			break;
		}	
	}
	
    /**
     * Each removeCallBack call is guarded by a null check, so this does nothing for views that do
     * not exist yet; a count of 0 or above 4 matches no case.
     */
    private void removeCallback(int noActivesensor) {
        switch (noActivesensor) {

            case 1:
                if (oxyGensensorB1s1 != null) {
                    oxyGensensorB1s1.removeCallBack();
                }
                break;

            case 2:
                if (oxyGensensorB1s1 != null) {
                    oxyGensensorB1s1.removeCallBack();
                }
                if (oxyGensensorB1s2 != null) {
                    oxyGensensorB1s2.removeCallBack();
                }
                break;
            case 3:
                if (oxyGensensorB1s2 != null) {

                    oxyGensensorB1s2.removeCallBack();
                }
                if (oxyGensensorB2s1 != null) {

                    oxyGensensorB2s1.removeCallBack();
                }
                if (oxyGensensorB1s1 != null) {

                    oxyGensensorB1s1.removeCallBack();
                }
                break;
            case 4:
                if (oxyGensensorB1s2 != null) {

                    oxyGensensorB1s2.removeCallBack();
                }
                if (oxyGensensorB2s1 != null) {

                    oxyGensensorB2s1.removeCallBack();
                }
                if (oxyGensensorB1s1 != null) {

                    oxyGensensorB1s1.removeCallBack();
                }
                if (oxyGensensorB2s2 != null) {

                    oxyGensensorB2s2.removeCallBack();
                }
                break;
        }
    }
	/**
	 * Needs the active list to hold at least 3 + count entries, since slot i reads entry 3 + i.
	 * Sensor views are created only once and kept in fields. setLayout runs only when a container
	 * has no children, so calling this again after removeView rebuilds the gauges without adding
	 * duplicates.
	 */
	public void setUiForgraphics(int noofActviesensor)
	{
		switch(noofActviesensor)
		{
			case 1:
			{
				if(oxyGensensorB1s1 == null)
				{
					// The gauge title is the entry's bank name and its sensor name, joined by a
					// space.
					oxyGensensorB1s1=new OxyygenSensor(rlLayoutGage9,ScanTabFrament.oxygenDataArrayActive.get(3).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(3).getSensorName(),mActivity);
				}
				if(rlLayoutGage9.getChildCount()==0)
				{
                    oxyGensensorB1s1.setLayout();
                }
                // INVISIBLE rather than GONE keeps the unused containers taking up their space in
                // the layout.
                rlLayoutGage9.setVisibility(View.VISIBLE);
                rlLayoutGage10.setVisibility(View.INVISIBLE);
				rlLayoutGage11.setVisibility(View.INVISIBLE);
				rlLayoutGage12.setVisibility(View.INVISIBLE);
				break;
			}
			case 2:
			{
				if(oxyGensensorB1s1==null)
				{
					oxyGensensorB1s1=new OxyygenSensor(rlLayoutGage9, ScanTabFrament.oxygenDataArrayActive.get(3).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(3).getSensorName(),mActivity);
				}
				if(oxyGensensorB1s2==null)
				{
					oxyGensensorB1s2=new OxyygenSensor(rlLayoutGage10, ScanTabFrament.oxygenDataArrayActive.get(4).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(4).getSensorName(),mActivity);
				}
				if(rlLayoutGage9.getChildCount()==0)
				{
                    oxyGensensorB1s1.setLayout();
                }
                if(rlLayoutGage10.getChildCount()==0)
                {
                    oxyGensensorB1s2.setLayout();
                }
				rlLayoutGage9.setVisibility(View.VISIBLE);
				rlLayoutGage10.setVisibility(View.VISIBLE);
				rlLayoutGage11.setVisibility(View.INVISIBLE);
				rlLayoutGage12.setVisibility(View.INVISIBLE);
				break;
			}
			case 3:
			{
				if(oxyGensensorB1s1==null)
				{
					oxyGensensorB1s1=new OxyygenSensor(rlLayoutGage9, ScanTabFrament.oxygenDataArrayActive.get(3).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(3).getSensorName(),mActivity);
				}
				if(oxyGensensorB1s2==null)
				{
					oxyGensensorB1s2=new OxyygenSensor(rlLayoutGage10, ScanTabFrament.oxygenDataArrayActive.get(4).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(4).getSensorName(),mActivity);
				}
				if(oxyGensensorB2s1==null)
				{
					oxyGensensorB2s1=new OxyygenSensor(rlLayoutGage11, ScanTabFrament.oxygenDataArrayActive.get(5).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(5).getSensorName(),mActivity);
				}
				if(rlLayoutGage9.getChildCount()==0)
				{
                    oxyGensensorB1s1.setLayout();
                }
                if(rlLayoutGage10.getChildCount()==0)
                {
                    oxyGensensorB1s2.setLayout();
                }
                if(rlLayoutGage11.getChildCount()==0)
                {
                    oxyGensensorB2s1.setLayout();
                }
                rlLayoutGage9.setVisibility(View.VISIBLE);
                rlLayoutGage10.setVisibility(View.VISIBLE);
                rlLayoutGage11.setVisibility(View.VISIBLE);
				rlLayoutGage12.setVisibility(View.INVISIBLE);
				
				break;
			}
			case 4:
			{
				if(oxyGensensorB1s1==null)
				{
					oxyGensensorB1s1=new OxyygenSensor(rlLayoutGage9, ScanTabFrament.oxygenDataArrayActive.get(3).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(3).getSensorName(),mActivity);
				}
				if(oxyGensensorB1s2==null)
				{
					oxyGensensorB1s2=new OxyygenSensor(rlLayoutGage10, ScanTabFrament.oxygenDataArrayActive.get(4).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(4).getSensorName(),mActivity);
				}
				if(oxyGensensorB2s1==null)
				{
					oxyGensensorB2s1=new OxyygenSensor(rlLayoutGage11, ScanTabFrament.oxygenDataArrayActive.get(5).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(5).getSensorName(),mActivity);
				}
				if(oxyGensensorB2s2==null)
				{
					oxyGensensorB2s2=new OxyygenSensor(rlLayoutGage12, ScanTabFrament.oxygenDataArrayActive.get(6).getBankName()+" "+ScanTabFrament.oxygenDataArrayActive.get(6).getSensorName(),mActivity);
				}
				if(rlLayoutGage9.getChildCount()==0)
				{
                    oxyGensensorB1s1.setLayout();
                }
                if(rlLayoutGage10.getChildCount()==0)
                {
                    oxyGensensorB1s2.setLayout();
                }
                if(rlLayoutGage11.getChildCount()==0)
                {
                    oxyGensensorB2s1.setLayout();
                }
                if(rlLayoutGage12.getChildCount()==0)
                {
                    oxyGensensorB2s2.setLayout();
                }
                rlLayoutGage9.setVisibility(View.VISIBLE);
               	rlLayoutGage10.setVisibility(View.VISIBLE);
               	rlLayoutGage11.setVisibility(View.VISIBLE);
				rlLayoutGage12.setVisibility(View.VISIBLE);
				break;
			}
		// Any count outside 1 to 4, including 0, hides all four containers.
		default:
		    rlLayoutGage9.setVisibility(View.INVISIBLE);
            rlLayoutGage10.setVisibility(View.INVISIBLE);
			rlLayoutGage11.setVisibility(View.INVISIBLE);
			rlLayoutGage12.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The current polling thread. volatile lets an older thread see the replacement, and that
	 * older thread stops after its current pass.
	 */
	volatile InvokeOxygenGaugess oxyGauge;
	  /**
	   * Reads the sensors in slot order with a 100 ms sleep after each read, and repeats until
	   * tracking stops or the thread is replaced.
	   */
	  class InvokeOxygenGaugess extends Thread
	{
		@Override
		public void run()
		{
			int k=0; 
			
			while(isTrackingGauges && oxyGauge == this)
			{	
				// k rises by 2 on each pass and is sent to every gauge as its time value, so all
				// sensors in one pass share the same k: 2, then 4, then 6, and so on.
				k += 2;
			switch(activeSensor)
				{
				case 1:
						try
						{
							if(isTrackingGauges)
							{
								// Reads are skipped while an OBD scan runs, and that gauge keeps
								// its last value until a later pass.
								if (!ObdCommand.getScanStatus()) {
									
									getResult(ScanTabFrament.oxygenDataArrayActive.get(3), 0, k,oxyGensensorB1s1);
								// The sleep follows only a read attempt. An interrupt or any other
								// exception drops the rest of this pass, and the empty catch lets
								// the outer loop go on.
								Thread.sleep(100);
								}
							}						
						}
						catch(Exception e)
						{
						}
					
					 break;
				case 2:

                    // Sensors are read one after another, and the flag and scan state are checked
                    // again before each, so stopping mid-pass skips the remaining reads.
                    try {
                        if (isTrackingGauges) {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(3), 0, k, oxyGensensorB1s1);
                                Thread.sleep(100);
                            }
                        }
                        if (isTrackingGauges) {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(4), 0, k, oxyGensensorB1s2);
                                Thread.sleep(100);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
				
				case 3:

                    try {
                        if (isTrackingGauges) {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(3), 0, k, oxyGensensorB1s1);
                                Thread.sleep(100);
                            }
                        }
                        if (isTrackingGauges) {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(4), 0, k, oxyGensensorB1s2);
                                Thread.sleep(100);
                            }
                        }
                        if (isTrackingGauges) {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(5), 0, k, oxyGensensorB2s1);
                                Thread.sleep(100);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
				case 4:
					try
                    {
                        if (isTrackingGauges)
                        {
                            if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(3), 0,k,oxyGensensorB1s1);
                                Thread.sleep(100);
								}
							}
                            if (isTrackingGauges)
                            {
                            	if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(4), 0,k, oxyGensensorB1s2);
                                Thread.sleep(100);
								}
							}
                            if (isTrackingGauges)
                            {
                            	if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(5), 0, k,oxyGensensorB2s1);
                                Thread.sleep(100);
								}
							}
                            if (isTrackingGauges)
                            {
                            	if (!ObdCommand.getScanStatus()) {
                                getResult(ScanTabFrament.oxygenDataArrayActive.get(6), 0, k,oxyGensensorB2s2);
                                Thread.sleep(100);
                               
                            	}
                            }
                            
                    	}
						catch(Exception e)
						{
						}
					 break;
				}
			}
		}
	}
			/**
			 * Fetches the voltage for the entry's command through the application context. A null
			 * result, or one whose result is NODATA, changes nothing. Otherwise both voltages are
			 * saved on the shared OxygenData entry and the gauge receives voltage A.
			 */
			private void getResult(OxygenData oxygenData, int index,int time,OxyygenSensor oxyGensensorBS)
			{
				OxygenSensorVoltage oxygenSensorVoltage=null;
				
				oxygenSensorVoltage=JalreTraApplication.getAppContext().getOxygenSensorVoltage(oxygenData.getCommand());
				if(oxygenSensorVoltage !=null)
				{
					if(!oxygenSensorVoltage.getResult().equals("NODATA"))
					{
						oxygenData.setOxygenVoltageA(oxygenSensorVoltage.getOxygenVoltageA());
						oxygenData.setOxygenVoltageB(oxygenSensorVoltage.getOxygenVoltageB());
							// The gauge's message has two elements: element 0 is the pass counter
							// as text, and element 1 is voltage A as text; voltage B is stored on
							// the entry but not sent.
							String message[] = new String[2];
							message[0] = ""+time;
							message[1]= oxygenSensorVoltage.getOxygenVoltageA()+"";
							oxyGensensorBS.UpdateMethod(message);
						
					}
				}
			}
}
