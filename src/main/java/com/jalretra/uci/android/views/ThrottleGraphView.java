/*
 * Plots throttle position against elapsed seconds as a scrolling line chart inside a host layout.
 * setLayout inflates the layout and builds the chart through setupChart, and getGaugeResult relies
 * on that having happened, because it reaches mChart1 through UpdateMethod and the posted run
 * runnable. Each reading becomes a time/value string pair stored in values. run parses that pair,
 * rounds the value to two decimals and appends it, and slides the x window forward by five seconds
 * when the time reaches the right edge. A pan disables paging of the tab fragment's ViewPager, and
 * lifting the finger turns paging back on.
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
import com.quarovel.obdapi.engine.ThrottlePositionCommand;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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

public class ThrottleGraphView {
	private View mContents;
	private LinearLayout chartContainerB1S1;
	Activity act;

	// Graph 1//
	private GraphicalView mChart1;
	private XYSeriesRenderer visitsRenderer1;
	private XYSeries visitsSeries1;
	private XYMultipleSeriesDataset dataset1;
	private XYMultipleSeriesRenderer multiRenderer1;
	/**
	 * Latest time/value pair set by UpdateMethod and read by run when it executes, so a later call
	 * overwrites it before earlier posts have run.
	 */
	String[] values;
	private String header = "";
	private TextView txtOxyGenSesorHeader = null;
	Handler handelrUpdateGraph;

	private RelativeLayout rlLayoutGage;
	private FragmentActivity activity;
	/**
	 * Visible x range in seconds; setupChart resets it to 0..15 and run slides it forward.
	 */
	int xMin = 0;
	int xMax = 25;

	private boolean isStatusUpdated = false;
	private Resources res;

	public ThrottleGraphView(RelativeLayout rlLayoutGage, String header,
			FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		handelrUpdateGraph = new Handler();
		isStatusUpdated = false;
		res = activity.getResources();

	}

	public void setLayout() {
		mContents = activity.getLayoutInflater().inflate(
				R.layout.throttle_graph_layout, null);

		chartContainerB1S1 = (LinearLayout) mContents
				.findViewById(R.id.chartContainerB1S1);

		txtOxyGenSesorHeader = (TextView) mContents
				.findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		txtOxyGenSesorHeader.setText(activity.getString(R.string.throttle_pos));

		rlLayoutGage.addView(mContents);

		setupChart();

	}

	private void setupChart() {

		visitsSeries1 = new XYSeries("");
		// Chart text sizes are given in dp and converted to pixels for the screen density.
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

		// The window starts 15 seconds wide, replacing the field's initial 25.
		xMin = 0;
		xMax = 15;

		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("SECONDS");

		// Cars of model year 2000 or earlier get a Volts axis title; the y range stays 0..100
		// either way.
		if (Preferences.getConnectedCarYear() <= 2000) {
			multiRenderer1.setYTitle("Volts");
		} else {

			multiRenderer1.setYTitle("%");
		}
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		multiRenderer1.setYAxisMin(0);
		multiRenderer1.setYAxisMax(100);
		multiRenderer1.setBarSpacing(1); // distance between bars

		multiRenderer1.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		// Panning is off on both axes while zoom stays on.
		multiRenderer1.setPanEnabled(false, false);

		multiRenderer1.setMarginsColor(Color.TRANSPARENT);

		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);

		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);

		float leftMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 27, res.getDisplayMetrics());

		float topMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());

		float rightMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		// Margins are passed in the order top, left, bottom, right, in pixels.
		multiRenderer1
				.setMargins(new int[] { (int) topMarginpx, (int) leftMarginpx,
						(int) bottomMarginpx, (int) rightMarginpx });

		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		mChart1 = ChartFactory.getLineChartView(activity, dataset1,
				multiRenderer1);

		// A tap on a plotted point adds its value as a label one unit above it; for example, a
		// point at (12, 37.5) gets a "37.5" label at y 38.5.
		mChart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SeriesSelection seriesSelection = mChart1
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {

					String s = "" + seriesSelection.getValue();
					// Only one series is added to the dataset, so index 0 is this chart's data.
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(s,
								seriesSelection.getXValue(),
								seriesSelection.getValue() + 1);

					}
				}
			}

		});

		mChart1.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				// Stops the tab pager from paging while the chart is dragged; the touch listener
				// below turns paging back on when the finger lifts.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);

			}
		});

		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);

				}
				// Returning false leaves the event for the chart's own handling, so its zoom and
				// tap handling still receive it.
				return false;
			}

		});

		chartContainerB1S1.setBackgroundColor(Color.TRANSPARENT);
		chartContainerB1S1.addView(mChart1);

	}

	/**
	 * time becomes the x value in seconds; nothing is plotted for a null, empty or NODATA result.
	 */
	public void getGaugeResult(int time) {

		ThrottlePositionCommand tempCommand = new ThrottlePositionCommand();
		ThrottlePositionCommand tempCommand1 = (ThrottlePositionCommand) JalreTraApplication
				.getAppContext().getObdCommandData(tempCommand);

		if (tempCommand1 != null && !tempCommand1.getFormattedResult().equals("") && !tempCommand1.getFormattedResult().equals("NODATA")) {

			if (!isStatusUpdated) {
				updateGaugesStatus();
			}

			String valueInFer = tempCommand1.getFormattedResult();

			// Example: "55 %" becomes "55" before it is stored as the y value.
			if (valueInFer.contains("%")) {
				valueInFer = valueInFer.replaceAll("%", "").trim();
			}
			String[] messageString = { "" + time, "" + valueInFer };

			UpdateMethod(messageString);
		}
	}

	public void UpdateMethod(String[] values) {
		this.values = values;

		// Drawing happens on the thread that created this object, through handelrUpdateGraph.
		handelrUpdateGraph.post(run);

	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// Slides the window at most once per point: with 0..15 shown, time 15 moves it to
			// 5..20, and a jump of more than five seconds can still land past the right edge.
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}

			// The time must parse as an int and the value as a double, or run throws
			// NumberFormatException.
			visitsSeries1
					.add(Integer.parseInt(values[0]),
							roundToTwoDecimals(Double.parseDouble(values[1])));

			mChart1.repaint();

		}
	};

	/**
	 * Formats with US symbols so the decimal separator is a dot that Double.parseDouble accepts;
	 * for example, 37.456 becomes "37.46" and then 37.46. The pattern has no grouping, so large
	 * values keep every integer digit.
	 */
	public static double roundToTwoDecimals(double value) {

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern("##0.00");
		String output = df.format(value);
		return Double.parseDouble(output);
	}

	/**
	 * Removes only updates still queued; a point being drawn at that moment is still added.
	 */
	public void removeCallBack() {
		handelrUpdateGraph.removeCallbacks(run);

	}

	/**
	 * Marks the throttle gauge as used in the current session record, once per instance, with the
	 * same steps as the gauge view.
	 */
	private void updateGaugesStatus() {
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences
				.getSessionId());

		if (bean != null) {
			// USE bean object to update gauge status
			bean.setGauge_throttle_pos(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
}
