/*
 * Builds and updates the engine coolant temperature tile on a gauge screen. setLayout must run
 * first: it inflates the tile into the given container and shows the unit symbol and any stored
 * highest and lowest values. It also wires taps on the tile or its graph icon to open a coolant
 * ChartDialogView and reports show and dismiss to the ChartPopupListener. Each getGaugeResult call
 * reads the command and marks the coolant gauge as used in the session record once per instance.
 * It then posts tempRunnable, which shows the rounded reading and updates the extremes kept in
 * Preferences, where -100 means none stored.
 */
package com.jalretra.uci.android.views;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.ChartPopupListener;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;

public class EngineCoolantGaugeView {

	private FragmentActivity activity;
	private RelativeLayout rlLayoutGage;
	private View view;
	/**
	 * Created with the object, so posted updates run on the looper of the constructing thread.
	 */
	private Handler tempHandler = new Handler();
	/**
	 * Reading in the chosen display unit, shown on the tile.
	 */
	private float valueInFer;
	/**
	 * Value from getTemperature regardless of unit setting; it is what the stored extremes are
	 * compared and saved in.
	 */
	private float valueCal;
	/**
	 * Makes the database update in getGaugeResult happen only on the first reading of this
	 * instance.
	 */
	private boolean isStatusUpdated = false;
	private TextView txtCoolantValue;
	private TextView txtCelciusCoolant;
	private LinearLayout layoutCoolent;
	private TextView txtHighestCoolant,txtLowestCoolant;
	private ImageView imgGraph;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both the tile and the graph icon; any other view is ignored.
			if (v == layoutCoolent || v == imgGraph) {
				ChartDialogView dialog = new ChartDialogView(activity,"Engine Coolant Temperature (ECT)");
	        	// A zero color drawable makes the window background transparent.
	        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.show();
				// The dismiss listener is attached after show and still fires on the later
				// dismiss, restoring the caller's state.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						chartListener.onPopupDismiss();
					}
				});
				chartListener.onPopupShow();
    		}
		}
	};
	
	private ChartPopupListener chartListener;
	
	public EngineCoolantGaugeView(RelativeLayout rlLayoutGage,
			FragmentActivity activity, ChartPopupListener listener) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		isStatusUpdated = false;
		chartListener = listener;
	}

	public void setLayout() {

		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.engine_coolant_gauge_layout, null);
		
		layoutCoolent = (LinearLayout) view.findViewById(R.id.layoutCoolent);
		layoutCoolent.setOnClickListener(clickListener);
		
		txtCelciusCoolant = (TextView) view.findViewById(R.id.txtCelciusCoolant);
		txtCoolantValue = (TextView) view.findViewById(R.id.txtCoolantValue);
		
		if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
			
			// The first character is raised and drawn at half size, giving a degree-like mark
			// before the unit letter.
			SpannableStringBuilder cs = new SpannableStringBuilder("oC");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cs.setSpan(new RelativeSizeSpan((float) 0.5), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			txtCelciusCoolant.setText(cs);
		}else {
			SpannableStringBuilder cs = new SpannableStringBuilder("oF");
			cs.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cs.setSpan(new RelativeSizeSpan((float) 0.5), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			txtCelciusCoolant.setText(cs);
		}
		
		txtHighestCoolant = (TextView) view.findViewById(R.id.txtHighestCoolant);
		// -100 marks an unset value, so nothing is shown until a reading has been stored.
		if(Preferences.getHighestCoolantTemp()!= -100){
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				txtHighestCoolant.setText("Highest Value: "+Preferences.getHighestCoolantTemp());
			} else {
				int temp = Preferences.getHighestCoolantTemp();
				// Stored values are converted for display only when the unit is not Celsius.
				int value = Math.round((int) Utils.getImperialUnit(temp));
				txtHighestCoolant.setText("Highest Value: "+value);
			}
		}
		
		txtLowestCoolant = (TextView) view.findViewById(R.id.txtLowestCoolant);
		if(Preferences.getLowestCoolantTemp()!= -100){
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				txtLowestCoolant.setText("Lowest Value: "+Preferences.getLowestCoolantTemp());
			} else {
				int temp = Preferences.getLowestCoolantTemp();
				int value = Math.round((int) Utils.getImperialUnit(temp));
				txtLowestCoolant.setText("Lowest Value: "+value);
			}
		}
		
		imgGraph = (ImageView) view.findViewById(R.id.imgGraph);
		imgGraph.setOnClickListener(clickListener);
		
		rlLayoutGage.addView(view);
		// The tag lets code holding the container recognise which gauge it holds.
		rlLayoutGage.setTag("engine_coolant");
	}

	/** Get Engine Coolant Gauge  **/
	
	public void getGaugeResult() {

		String coolantUnit = Preferences.getTemperatureUnit();
		EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
		tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);
		if (tempCommand != null) {
			if (coolantUnit.equalsIgnoreCase("Celsius")) {
				valueInFer = tempCommand.getTemperature();
			} else {
				valueInFer = tempCommand.getImperialUnit();
			}
			if(!isStatusUpdated){
				updateGaugesStatus();
			}
			
			valueCal=tempCommand.getTemperature();
			// The text views are changed only inside the posted Runnable.
			tempHandler.post(tempRunnable);
		}
	}

	/** Show the current value and update High Low Values **/

	private Runnable tempRunnable = new Runnable() {
				
		@Override
		public void run() {
			
			// Rounds half up for display, e.g. 87.5 shows as 88.
			int value = Math.round(valueInFer);
			txtCoolantValue.setText(Integer.toString(value));
			calculateHighLowValue(valueCal);
		}
	
	};
		
	public void removeCallBack() {
		tempHandler.removeCallbacks(tempRunnable);
	}
	
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		// Marks the coolant gauge as used in the current session record, if one exists, and always
		// closes the helper.
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences
				.getSessionId());
		if (bean != null) {
			bean.setGauge_coolant_temp(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
	
	/** Calculate High Low Values **/
	
	private void calculateHighLowValue(float temp) {
		
		// Comparison uses the rounded value, e.g. 87.4 compares as 87.
		int value = Math.round(temp);
		
		// The first reading always becomes the lowest, because the stored value is still -100.
		if(value < Preferences.getLowestCoolantTemp() || Preferences.getLowestCoolantTemp() == -100){
			Preferences.setLowestCoolantTemp(value);
			
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				txtLowestCoolant.setText("Lowest Value: "+value);
			}else{
				
				float tmp= 0;
				int val = 0;
				
				// The imperial text is converted from the unrounded reading, not from the stored
				// integer.
				tmp = Utils.getImperialUnit(temp);
				val = Math.round(tmp);
				
				txtLowestCoolant.setText("Lowest Value: "+val);
			}
		}
		
		// With no extra check, an unset -100 is replaced by any rounded reading above -100, e.g.
		// 20 > -100.
		if(value > Preferences.getHighestCoolantTemp()){
			Preferences.setHighestCoolantTemp(value);
		
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				txtHighestCoolant.setText("Highest Value: "+value);
			}else{
				
				float tmp= 0;
				int val = 0;
				
				tmp = Utils.getImperialUnit(temp);
				val = Math.round(tmp);
				
				txtHighestCoolant.setText("Highest Value: "+val);
			}
		}
		
	}
	
}
