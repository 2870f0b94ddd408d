/*
 * Shows timing advance as a scrolling line chart of angle against seconds inside a given
 * RelativeLayout, with no View of its own. setLayout inflates the chart layout and calls
 * setupChart, so it must run before any point is posted. getGaugeResult reads the latest
 * TimingAdvanceCommand held by the application, records once per instance that this gauge was
 * used, and hands time and value to UpdateMethod. UpdateMethod stores them in the shared values
 * field and posts run, which adds the point and slides the x window; removeCallBack drops posts
 * still pending.
 */
package com.jalretra.uci.android.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.fragments.ScanMainTabFragment;
import com.jalretra.uci.android.util.Preferences;
import com.quarovel.obdapi.control.TimingAdvanceCommand;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.util.Locale;

public class TimingAdvanceView {
	
	Activity act;
	private View mContents;
	/**
	 * Created in the constructor with no Looper argument, so it belongs to the constructing thread
	 * and run executes there.
	 */
	Handler handelrUpdateGraph;
	private RelativeLayout rlLayoutGage;
	private FragmentActivity activity;
	
	private String header = "";
	private TextView txtOxyGenSesorHeader=null;
	/**
	 * Holds the latest time and value as strings. Each execution of run reads whatever it holds at
	 * that moment, so two posts before either runs both add the newer point.
	 */
	String[] values;

	private LinearLayout chartContainerB1S1;
	private GraphicalView mChart1;
	private XYMultipleSeriesDataset dataset1;
	private XYMultipleSeriesRenderer multiRenderer1;
	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;
	/**
	 * Visible x window in seconds; setupChart resets it to 0..15 and run moves both ends together.
	 */
	int xMin = 0;
	int xMax = 25;

	private boolean isStatusUpdated=false;
	private Resources res;
	
	public TimingAdvanceView(RelativeLayout rlLayoutGage, String header,
			FragmentActivity activity1) {

		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity1;
		this.header = header;
		handelrUpdateGraph = new Handler();
		this.isStatusUpdated=false;
		res=activity1.getResources();
	}

	public void setLayout() {

		/*
		 * initialize the layout
		 */
		mContents = activity.getLayoutInflater().inflate(
				R.layout.oxygensensorgraph, null);
		
		chartContainerB1S1 = (LinearLayout) mContents.findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) mContents.findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		// Any non-null header yields the fixed title "Timing Advance"; the header text itself is
		// not shown.
		if(header!=null)
			txtOxyGenSesorHeader.setText("Timing Advance");
		rlLayoutGage.addView(mContents);
	
		setupChart();
		
	}
	
	private void setupChart() {
		visitsSeries1 = new XYSeries("");
		
		// Label and value sizes are given in dip and converted to pixels for the current display.
		float textLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());
	
		// Create a dataset to hold the data points

		dataset1 = new XYMultipleSeriesDataset();
		dataset1.addSeries(visitsSeries1);
	
		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1);
		visitsRenderer1.setDisplayChartValues(true);
		
		visitsRenderer1.setChartValuesTextSize((int) titleTextpx);
	
		// Overrides the field defaults, so the first window spans 15 seconds.
		xMin = 0;
		xMax = 15;
	
		// Customization time for the multiple
		// charts

		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		multiRenderer1.setYTitle("Angle");
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		// Y axis fixed at -10 to 70 degrees.
		multiRenderer1.setYAxisMin(-10);
		multiRenderer1.setYAxisMax(70);
		multiRenderer1.setBarSpacing(1);
		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer1.setYLabelsPadding(10);
		multiRenderer1.setApplyBackgroundColor(true);
		multiRenderer1.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		// Disable Pan on two axis
		multiRenderer1.setPanEnabled(false, false);
		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		multiRenderer1.setAxisTitleTextSize((int)titleTextpx);
		float marginLeftDP = 35;
		float marginLeftPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeftDP, res.getDisplayMetrics());

		float marginTopDP = 10f;
		float marginTopPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTopDP, res.getDisplayMetrics());

		float marginRightDP = 8f;
		float marginRightPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRightDP, res.getDisplayMetrics());

		float marginBottomDP = 0f;
		float marginBottomPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginBottomDP, res.getDisplayMetrics());

		// AChartEngine reads margins in the order top, left, bottom, right.
		multiRenderer1.setMargins(new int[] { (int) marginTopPX, (int) marginLeftPX, (int) marginBottomPX, (int) marginRightPX });
		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		// Create the graph
		mChart1 = ChartFactory.getLineChartView(activity,dataset1, multiRenderer1);

		mChart1.setBackgroundColor(Color.BLACK);
		// Tapping a point of the first series annotates it with its value, drawn one unit above
		// it.
		mChart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SeriesSelection seriesSelection = mChart1.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					String message = "" + seriesSelection.getValue();
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(message, seriesSelection.getXValue(), seriesSelection.getValue() + 1);
					}
				}
			}
		});
		
		// A pan stops the pager from swiping while the chart is dragged. The touch listener below
		// re-enables paging on ACTION_UP and returns false, so the chart still receives the event.
		mChart1.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});
		mChart1.setOnTouchListener(new View.OnTouchListener() 
		{
             @Override
               public boolean onTouch(View v, MotionEvent event) {
            
             if (event.getAction() == MotionEvent.ACTION_UP)
         	 {
            	 ScanMainTabFragment._mViewPager.setPagingEnabled(true);
         	 }
                return false;
            }
        });
		chartContainerB1S1.addView(mChart1);

	}
	public void getGaugeResult(int time) {

		TimingAdvanceCommand timingAdvanceCmd = new TimingAdvanceCommand();
		timingAdvanceCmd = (TimingAdvanceCommand) JalreTraApplication
				.getAppContext().getObdCommandData(timingAdvanceCmd);
		// Done on the first call only; updateGaugesStatus sets the flag whether or not a session
		// record exists.
		if (!isStatusUpdated) {
			updateGaugesStatus();
		}

		// A missing command or a "NODATA" result, in any letter case, adds no point.
		if (timingAdvanceCmd != null && !timingAdvanceCmd.getResult().equalsIgnoreCase("NODATA")) {
			float data = timingAdvanceCmd.getValue();

			// Time becomes the x value and the reading the y value: time 7 and 12.5 give {"7",
			// "12.5"}.
			String[] messageString = { "" + time, "" + data };
			UpdateMethod(messageString);
		}
	}
	
	public void UpdateMethod(String[] values) {
		this.values = values;
		handelrUpdateGraph.post(run);
	}
	
	public void removeCallBack()
	{
		handelrUpdateGraph.removeCallbacks(run);
	}
	
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Update the data point for Chart 1
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}
			// The reading is rounded to two decimals with Locale.US, so the decimal point parses
			// back whatever the device locale is; 12.3456 becomes 12.35.
			visitsSeries1.add(Integer.parseInt(values[0]),
					Double.parseDouble((String.format(Locale.US, "%.2f", Double
							.parseDouble(values[1])))));

			// repaint shows the new point and axis range.
			mChart1.repaint();

		}
	};
	
	/**
	 * Marks the timing advance gauge as used on the current session's record. With no record for
	 * the session nothing is written, but the flag stays set.
	 */
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean vehicleInfoBean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if(vehicleInfoBean !=null)
		{
			vehicleInfoBean.setGauge_timing_advance(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), vehicleInfoBean);
		}
		db.close();
		
	}

}
