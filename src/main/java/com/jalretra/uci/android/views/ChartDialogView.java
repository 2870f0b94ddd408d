/*
 * Plots one live OBD reading as a scrolling line chart in a modal dialog. The header string passed
 * to the constructor picks the reading: coolant temperature, throttle position or intake air
 * temperature. onCreate builds the layout and chart, then starts a background thread. That thread
 * waits for any running scan to finish, repeatedly reads the matching command and hands each
 * (time, value) string pair to UpdateMethod. UpdateMethod stores the pair in a shared field and
 * posts a Runnable to a Handler, which slides the x window and appends the point. The close button
 * calls stopTracking, which ends the loop and drops queued posts, before dismissing.
 */
package com.jalretra.uci.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class ChartDialogView extends Dialog {

	private static final String TAG = ChartDialogView.class.getSimpleName();
	private View mContents;
	private GraphicalView mChart1;
	private XYMultipleSeriesDataset dataset1;
	private XYSeriesRenderer visitsRenderer1;
	private XYMultipleSeriesRenderer multiRenderer1;
	private XYSeries visitsSeries1;
	/**
	 * Assigned in onCreate before setupChart, which needs the display metrics to convert dip sizes
	 * to pixels.
	 */
	private Resources res;
	private LinearLayout chartContainerB1S1;
	/**
	 * Set only by the two-argument constructor; onCreate reads its resources and setupChart builds
	 * the chart view with it.
	 */
	private Context context;
	/**
	 * Created in onCreate, so it is bound to the looper of the thread that ran onCreate; every
	 * chart update posted by UpdateMethod runs there.
	 */
	Handler handelrUpdateGraph;
	/**
	 * Picks both the command polled and the y-axis setup; only the three exact strings compared in
	 * startTrackingGauges and setupChart have any effect, any other header plots nothing.
	 */
	private String header = "";
	private TextView txtOxyGenSesorHeader = null;
	/**
	 * Visible x window; setupChart resets it to 0..15 and the update Runnable slides both ends
	 * forward by 5.
	 */
	int xMin=0;
	int xMax=25;
	/**
	 * Latest (x, y) pair as strings, written by the polling thread in UpdateMethod and read by the
	 * posted Runnable, which plots whichever pair was stored last.
	 */
	String[] values;
	private ImageView btnClose;
	private boolean isStatusUpdated=false;
	/**
	 * Loop flag for the polling thread: set true in onCreate just before the thread starts,
	 * cleared by stopTracking.
	 */
	private boolean isTrackingGauges = false;

	
	
	public ChartDialogView(Context context) {
		super(context);
	}
	
	public ChartDialogView(Context context,String header) {
		super(context);
		this.context=context;
		this.header = header;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.chart_screen_layout);
		// Back and outside touches cannot dismiss the dialog, so the close button is the dismiss
		// path in this class, and it goes through stopTracking.
		setCancelable(false);
		chartContainerB1S1 = (LinearLayout) findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		txtOxyGenSesorHeader.setText(header);
		
		btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop polling and clear queued updates first, so no Runnable touches the chart
				// after the dialog is gone.
				stopTracking();
				dismiss();
			}
		});
		
		res = context.getResources();
		handelrUpdateGraph = new Handler();
		// Order matters: the chart, series and renderer must exist before the thread starts,
		// because the posted Runnable uses them; the flag must be true before the thread starts,
		// or the loop exits at once.
		setupChart();
		isTrackingGauges = true;
		startTrackingGauges();
	}
	
	
	/**
	 * Runs the waiting and command reads on a new thread so the sleeps and OBD calls stay off the
	 * thread that owns the Handler.
	 */
	private void startTrackingGauges() {
        new Thread(new Runnable() {
            public void run() {

                // Wait until the running scan has finished
                while (ObdCommand.getScanStatus()) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        AndroidLog.e("", "" + e.getMessage());
                    }
                }
                // X value for each point. It counts loop passes, not elapsed time, and advances on
                // every pass whether or not a value was plotted.
                int time = 0;
                while (isTrackingGauges) {
                	
                	// Engine Coolant Temp Gauge
               	if (header.equals("Engine Coolant Temperature (ECT)")) {
                           if (isTrackingGauges) {
                               // Flag and scan status are checked again right before the read, so
                               // no command is issued once stopTracking has run or a scan has
                               // begun.
                               if (!ObdCommand.getScanStatus()) {
                                    getEngineCoolantGaugeResult(time);
                                }
                            }
                        // Throttle Position Gauge
                        } else if (header.equals("Throttle Position")) {
                            if (isTrackingGauges) {
                                if (!ObdCommand.getScanStatus()) {
                                   getThrottlePosGaugeResult(time);
                                }
                            }
                        // Intake Temp Gauge
                        } else if (header.equals("Intake Air Temperature (IAT)")) {
                            if (isTrackingGauges) {
                                if (!ObdCommand.getScanStatus()) {
                                   getIntakeTempGaugeResult(time);
                                }
                            }
                        }
                	 
                	if (isTrackingGauges) {
                        // A scan starting ends this thread for good; tracking does not resume when
                        // the scan finishes.
                        if (ObdCommand.getScanStatus()) {
                            break;
                        }
                    }
                	// Example: if the first two passes return no data and the third does, that
                	// point is plotted at x = 2.
                	time++;
                }
            }
        }).start();
    }
	
	
	/**
	 * Builds a single-series line chart with fixed styling, y-axis title and range chosen from the
	 * header and temperature unit, and adds it to the container.
	 */
	private void setupChart() {
	
		visitsSeries1 = new XYSeries("");
		// Converts dip to pixels for the current density, e.g. 10 dip at density 2.0 gives 20 px.
		float textLabelSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());
		
		dataset1 = new XYMultipleSeriesDataset();
		dataset1.addSeries(visitsSeries1);

		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int) textLabelSize);
		
		// Overrides the field's initial 25 so the window always starts at 0..15.
		xMin=0;
		xMax=15;


		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		
	    if (header.equals("Engine Coolant Temperature (ECT)")) {
	    	
	    	// Any unit setting other than "Celsius" (case-insensitive) gets the Fahrenheit title
	    	// and range.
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
			                
			        
		}else if (header.equals("Throttle Position")) {
			
			multiRenderer1.setYTitle("Percentage (%)");
			multiRenderer1.setYAxisMin(0);
			multiRenderer1.setYAxisMax(100);
			        
		}else if (header.equals("Intake Air Temperature (IAT)")) {
		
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
		
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		multiRenderer1.setBarSpacing(1);

		multiRenderer1.setBackgroundColor(Color.BLACK);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		// Renderer panning is off on both axes, while zoom stays enabled.
		multiRenderer1.setPanEnabled(false, false);
		multiRenderer1.setMarginsColor(Color.BLACK);
		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer1.setYLabelsPadding(10);
		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);
		
		
		float leftMarginpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35, res.getDisplayMetrics());
		
		float topMarginpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		
		float rightMarginpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		
		float bottomMarginpx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());
		
		// The library takes margins in the order top, left, bottom, right.
		multiRenderer1.setMargins(new int[] {(int)topMarginpx,(int)leftMarginpx,(int)bottomMarginpx,(int)rightMarginpx});
		
		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		mChart1 = ChartFactory.getLineChartView(context, dataset1, multiRenderer1);
		
		mChart1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping a point on the first series adds an annotation with its y value, drawn
				// one unit above the point.
				SeriesSelection seriesSelection = mChart1
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					String isValueDisplayed = "" + seriesSelection.getValue();
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(isValueDisplayed,
								seriesSelection.getXValue(),
								seriesSelection.getValue() + 1);
					}
				}
			}
		});
		
		mChart1.addPanListener(new PanListener() {
			
			@Override
			public void panApplied() {
				// Panning the chart disables paging on the shared pager, so horizontal drags move
				// the chart instead of switching tabs.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});
		
		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					// Lifting the finger re-enables paging; returning false leaves the touch for
					// the chart itself to handle.
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
					break;

				}
				return false;
			}
		});

		chartContainerB1S1.setBackgroundColor(Color.BLACK);
		chartContainerB1S1.addView(mChart1);

	}
	
	/** Get Mass Air Flow Gauge  **/
	
	public void getGaugeResult(int time) {
		
		// Reads mass air flow and skips results equal to "NODATA"; the polling loop in this class
		// does not call it.
		MassAirFlowCommand mafCommand = new MassAirFlowCommand();
		mafCommand = (MassAirFlowCommand)JalreTraApplication.getAppContext().getObdCommandData(mafCommand);
		if (mafCommand != null)  {
			if (!mafCommand.getResult().equals("NODATA") ) {
				float maf =(float)mafCommand.getMAF();
				String message = "" + maf;
				String[] messageString = { "" + time, "" + message };
				UpdateMethod(messageString);
			}
		}
	}
	
	/** Get Engine Coolant Gauge  **/
	
	public void getEngineCoolantGaugeResult(int time) {

		// The unit is read on every call, so changing the setting affects the next point.
		String coolantUnit = Preferences.getTemperatureUnit();
		EngineCoolantTemperatureCommand tempCommand = new EngineCoolantTemperatureCommand();
		tempCommand = (EngineCoolantTemperatureCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);
		if (tempCommand != null) {

			float valueInFer = 0.0f;
			if (coolantUnit.equalsIgnoreCase("Celsius")) {
				valueInFer = tempCommand.getTemperature();
			} else {
				valueInFer = tempCommand.getImperialUnit();
			}

			// US symbols force a '.' decimal separator, which Double.parseDouble in the Runnable
			// needs; "#.#" keeps at most one decimal, e.g. 87.46 gives "87.5" and 90.0 gives "90".
			DecimalFormat myFormatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
			String value = myFormatter.format(valueInFer);
			String message = "" + value;
			String[] messageString = { "" + time, "" + message };
			UpdateMethod(messageString);
			
		}
	}
	
	/** Get Throttle Position Gauge  **/
	
	public void getThrottlePosGaugeResult(int time) {
		
			ThrottlePositionCommand tempCommand = new ThrottlePositionCommand();
			tempCommand = (ThrottlePositionCommand) JalreTraApplication
					.getAppContext().getObdCommandData(tempCommand);
			
			if (tempCommand != null) {
				// Empty and "NODATA" results are skipped; otherwise the "%" is removed before
				// parsing, e.g. "34.5 %" becomes "34.5".
				if (!tempCommand.getFormattedResult().equals("")) {
					if (!tempCommand.getFormattedResult().equals("NODATA")) {
						
						String res = tempCommand.getFormattedResult();
						
						if (res.contains("%")) {
							res = res.replaceAll("%", "").trim();
							
						}
						
						DecimalFormat myFormatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
						String value = myFormatter.format(Float.parseFloat(res));
						String message = "" + value;
						String[] messageString = { "" + time, "" + message };
						UpdateMethod(messageString);
					}
				}
			}
	}
	
	/** Get Intake Air Temperature Gauge  **/
	
	public void getIntakeTempGaugeResult(int time) {
		
		String intakeUnit = Preferences.getTemperatureUnit();
		AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand();
		intakeCommand = (AirIntakeTemperatureCommand) JalreTraApplication
				.getAppContext().getObdCommandData(intakeCommand);
		if (intakeCommand != null) {

			float intakeTemp = 0.0f;
			if (intakeUnit.equalsIgnoreCase("Celsius")) {
				intakeTemp = intakeCommand.getTemperature();
			} else {
				intakeTemp = intakeCommand.getImperialUnit();
			}

			DecimalFormat myFormatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
			String value = myFormatter.format(intakeTemp);
			String message = "" + value;
			String[] messageString = { "" + time, "" + message };
			UpdateMethod(messageString);
		}
	}
	
	/**
	 * Called from the polling thread; the chart is only changed inside the posted Runnable.
	 */
	public void UpdateMethod(String[] values) {
		this.values = values;
		handelrUpdateGraph.post(run);
	}

	
	public void removeCallBack() {
		handelrUpdateGraph.removeCallbacks(run);
	}
	
	
	/**
	 * Slides the window when the new x reaches its right edge, e.g. window 0..15 and x = 15 gives
	 * 5..20, then appends the point and redraws.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
		
			if(Integer.parseInt(values[0]) >= xMax){
				xMin=xMin+5;
				xMax=xMax+5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}
			
			// The throttle y axis is reapplied before every point, so it stays 0..100.
			if(header.equals("Throttle Position")) {
				multiRenderer1.setYTitle("Percentage (%)");
				multiRenderer1.setYAxisMin(0);
				multiRenderer1.setYAxisMax(100);
			}
			
			visitsSeries1.add(Integer.parseInt(values[0]), Double.parseDouble(values[1]));
			mChart1.repaint();
		
		}
	};
	
	/**
	 * Clearing the flag ends the polling loop on its next check; removing callbacks drops updates
	 * already queued.
	 */
	public void stopTracking() {
		isTrackingGauges = false;
		removeCallBack();
	}
}
