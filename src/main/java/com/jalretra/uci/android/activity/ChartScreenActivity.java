/*
 * Plots a live line chart of one OBD reading, picked by the "header" extra, under a header label
 * and a close button. onCreate reads the header, builds the chart, creates a main-thread Handler
 * and then starts a background thread. That thread waits for any scan to end, then repeatedly asks
 * the application for the chosen command's data and passes each result to UpdateMethod as a [time,
 * value] string pair. UpdateMethod stores the pair in a shared field and posts one shared
 * Runnable, which appends the point on the UI thread and scrolls the X window. onDestroy clears
 * the tracking flag and removes any pending post.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.fragments.ScanMainTabFragment;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.engine.MassAirFlowCommand;
import com.quarovel.obdapi.engine.ThrottlePositionCommand;
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class ChartScreenActivity extends Activity {
	private static final String TAG = "ChartScreenActivity";
	private View mContents;
	private GraphicalView mChart1;
	private XYMultipleSeriesDataset dataset1;
	private XYMultipleSeriesRenderer multiRenderer1;
	private LinearLayout chartContainerB1S1;
	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;
	private Resources res;
	private String header = "";
	private Button btnClose;
	private TextView txtOxyGenSesorHeader = null;
	/**
	 * Visible X-axis window in time steps; setupChart resets it to 0..15, so the 25 here never
	 * reaches the chart.
	 */
	int xMin = 0;
	int xMax = 25;
	private boolean isStatusUpdated = false;
	/**
	 * Written on the UI thread (true in onCreate, false in onDestroy) and read by the polling
	 * thread to decide when to stop.
	 */
	private boolean isTrackingGauges = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		setContentView(R.layout.chart_screen_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// header picks both the polled command and the Y-axis setup; without extras it stays
			// "", no branch matches, and the loop only counts time until tracking stops or a scan
			// starts.
			header = bundle.getString("header");
		}

		chartContainerB1S1 = (LinearLayout) findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		txtOxyGenSesorHeader.setText(header);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		res = getResources();

		// Created on the main thread, so Runnables posted from the polling thread run on the UI
		// thread; it must exist before startTrackingGauges, which leads to UpdateMethod posting
		// through it.
		handelrUpdateGraph = new Handler();

		// The chart is built before polling starts, because the posted Runnable touches the
		// series, renderer and chart view.
		setupChart();
		isTrackingGauges = true;
		startTrackingGauges();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidLog.e(TAG, "---onStop-----");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidLog.e(TAG, "---onDestroy-----");
		isTrackingGauges = false;
		// Drops a chart update still queued after the activity is destroyed; the polling thread
		// ends on its next check of the cleared flag.
		removeCallBack();
	}

	private void startTrackingGauges() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Wait until any running scan has finished
				while (ObdCommand.getScanStatus()) {
					try {
						Thread.sleep(200);
					} catch (Exception exc) {
						AndroidLog.e("", "" + exc.getMessage());
					}
				}

				// Poll counter used as the X value; the loop has no sleep, so each step lasts as
				// long as one getObdCommandData call.
				int time = 0;
				
				// Exits as soon as tracking stops or a scan starts. time advances by one only
				// after a poll made while no scan was running.
				while (isTrackingGauges) {
					// The header text must match these literals exactly, including case and
					// parentheses, or no gauge is sampled.
					if (header.equals("Engine Coolant Temperature (ECT)")) {
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getEngineCoolantGaugeResult(time);
					} else if (header.equals("Throttle Position")) {
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getThrottlePosGaugeResult(time);
					} else if (header.equals("Intake Air Temperature (IAT)")) {
						if (isTrackingGauges && !ObdCommand.getScanStatus())
							getIntakeTempGaugeResult(time);
					}
					if (isTrackingGauges && !ObdCommand.getScanStatus()) {
						time++;
					} else {
						break;
					}
				}
			}
		}).start();

	}

	private void setupChart() {
		visitsSeries1 = new XYSeries("");

	    // Converts dip to pixels for the current density; at density 2.0, 10 dip becomes 20 px and
	    // 9 dip becomes 18 px.
	    float textLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics()); 
	    float titleTextpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics()); 
	       
		dataset1 = new XYMultipleSeriesDataset();
		dataset1.addSeries(visitsSeries1);
		visitsRenderer1 = new XYSeriesRenderer();
		
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int)textLabelSize);

		xMin = 0;
		xMax = 15;

		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("SECONDS");
		{
			// Each gauge and temperature unit gets a fixed Y range, for example ECT in Fahrenheit
			// spans -40 to 250.
			if (header.equals("Engine Coolant Temperature (ECT)")) {
				if(Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")){
					multiRenderer1.setYTitle("Celsius");
					multiRenderer1.setYAxisMin(-40);
					multiRenderer1.setYAxisMax(121);
				}
				else{
					multiRenderer1.setYTitle("Fahrenheit");
					multiRenderer1.setYAxisMin(-40);
					multiRenderer1.setYAxisMax(250);
				}
					
			} else if (header.equals("Throttle Position")) {
				// Cars from model year 2000 or earlier get a "V" title, but the axis stays 0..100
				// either way.
				if(Preferences.getConnectedCarYear() <= 2000) 
					multiRenderer1.setYTitle("V");
					else
						multiRenderer1.setYTitle("%");
				multiRenderer1.setYAxisMin(0);
				multiRenderer1.setYAxisMax(100);
			} else if (header.equals("Intake Air Temperature (IAT)")) {
				if(Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")){
					multiRenderer1.setYTitle("Celsius");
					multiRenderer1.setYAxisMin(-40);
					multiRenderer1.setYAxisMax(66);
				}
				else{
					multiRenderer1.setYTitle("Fahrenheit");
					multiRenderer1.setYAxisMin(-40);
					multiRenderer1.setYAxisMax(150);
				}
					
			}
		}

		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		multiRenderer1.setBarSpacing(1);
		multiRenderer1.setBackgroundColor(Color.BLACK);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		
		// Panning is off on both axes; the X window moves only through the Runnable below.
		multiRenderer1.setPanEnabled(false, false);
		multiRenderer1.setMarginsColor(Color.BLACK);

		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer1.setYLabelsPadding((float) 10);
		
		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);

		float leftMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, res.getDisplayMetrics());
		float topMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float rightMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());
		// achartengine reads margins in the order top, left, bottom, right.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx,
				(int) leftMarginpx, (int) bottomMarginpx,
				(int) rightMarginpx });
		
		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		mChart1 = ChartFactory.getLineChartView(this, dataset1, multiRenderer1);
		// Tapping a point of series 0 adds a text annotation with its value, drawn one Y unit
		// above the point.
		mChart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChart1
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					String string = "" + seriesSelection.getValue();
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(string,
								seriesSelection.getXValue(),
								seriesSelection.getValue() + 1);
					}
				}
			}
		});
		// Panning on the chart turns off paging in the shared ViewPager so swipes are not taken as
		// page changes; the touch listener turns it back on when the finger lifts.
		mChart1.addPanListener(new PanListener() {
			
			@Override
			public void panApplied() {
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
				
			}
		});
		mChart1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
				}
				// Returning false leaves the event to the chart's own touch handling.
				return false;
			}
		});
		chartContainerB1S1.setBackgroundColor(Color.BLACK);
		chartContainerB1S1.addView(mChart1);
	}

	/**
	 * Plots mass air flow in the same [time, value] form, but only when the result is not
	 * "NODATA".
	 */
	public void getGaugeResult(int time) {
		MassAirFlowCommand mafCommand = new MassAirFlowCommand();
		MassAirFlowCommand command = (MassAirFlowCommand) JalreTraApplication
				.getAppContext().getObdCommandData(mafCommand);
		if (command != null) {
			if (!command.getResult().equals("NODATA")) {
				float value = (float) command.getMAF();
				String[] messageString = new String[] { "" + time,
						"" + value };
				UpdateMethod(messageString);
			}
		}
	}

	public void getEngineCoolantGaugeResult(int time) {
		// The unit is read on every poll, so a changed preference affects the next sample, while
		// the Y title and range stay as set up.
		String coolantUnit = Preferences.getTemperatureUnit() ;
		EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
		EngineCoolantTemperatureCommand command = (EngineCoolantTemperatureCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);
		// Any non-null command is plotted, with the value picked by unit: getTemperature for
		// Celsius, getImperialUnit otherwise.
		if (command != null) {
			float value = 0;
			if(coolantUnit.equalsIgnoreCase("Celsius"))
				value = command.getTemperature();
			else
				value = command.getImperialUnit();
			String[] messageString = new String[] { "" + time,
					"" + value };
			UpdateMethod(messageString);
		}
	}

	public void getThrottlePosGaugeResult(int time) {
		ThrottlePositionCommand tempCommand = new ThrottlePositionCommand();
		ThrottlePositionCommand command = (ThrottlePositionCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);
		if (command != null) {
			// Empty and "NODATA" results are skipped, since the Runnable parses the value with
			// Double.parseDouble.
			if (!command.getFormattedResult().equals("") && !command.getFormattedResult().equals("NODATA")) {
				String value = command.getFormattedResult();

				// Strip the percent sign so the value can be parsed as a number
				if (value.contains("%")) {
					// For example "42 %" becomes "42" after the sign is removed and the string
					// trimmed.
					value = value.replaceAll("%", "").trim();
				}

				String[] messageString = new String[] { "" + time, "" + value };
				UpdateMethod(messageString);
			}
		}
	}

	public void getIntakeTempGaugeResult(int time) {
		String intakeUnit =  Preferences.getTemperatureUnit();
		AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand();
		AirIntakeTemperatureCommand command = (AirIntakeTemperatureCommand) JalreTraApplication
				.getAppContext().getObdCommandData(intakeCommand);
		if (command != null) {
			float value = 0 ;
			if(intakeUnit.equalsIgnoreCase("Celsius"))
				value = command.getTemperature() ;
			else
				value = command.getImperialUnit() ;
			String[] messageString = new String[] { "" + time, "" + value };
			UpdateMethod(messageString);
		}
	}

	Handler handelrUpdateGraph;
	String values[];

	/**
	 * Runs on the polling thread; only the latest pair is kept, so a Runnable that runs late reads
	 * whatever pair was stored last.
	 */
	public void UpdateMethod(String[] values) {
		this.values = values;
		handelrUpdateGraph.post(run);
	}

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Shift the visible X range by 5 seconds once the data reaches the right edge
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}
			// The time string always holds an int, while the value string may be like "23.0" from
			// a float, hence the different parse calls.
			visitsSeries1.add(Integer.parseInt(values[0]),
					Double.parseDouble(values[1]));
			mChart1.repaint();
		}
	};

	public void removeCallBack() {
		// Removes only the queued instance of this shared Runnable; if it is already running, that
		// update still completes.
		handelrUpdateGraph.removeCallbacks(run);
	}
}
