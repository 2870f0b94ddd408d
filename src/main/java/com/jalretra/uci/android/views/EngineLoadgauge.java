/*
 * Plots the calculated engine load as a scrolling line chart of percentage against seconds. After
 * construction, setLayout must run first: it inflates the layout, attaches it to the given
 * RelativeLayout and builds the chart that later calls draw into. Each getGaugeResult call reads
 * the latest engine load reading from the application and marks the gauge as used in the session
 * record on the first call. It then passes a {time, value} string pair to UpdateMethod, which
 * posts run on the Handler to add the point and repaint. The caller and run share values, xMin and
 * xMax.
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
import com.quarovel.obdapi.engine.EngineLoadCommand;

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

public class EngineLoadgauge {

	private LinearLayout chartContainer;

	private RelativeLayout rlLayoutGage;

	private XYMultipleSeriesRenderer multiRenderer1;
	private GraphicalView mChart1;

	private XYMultipleSeriesDataset dataset1;
	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;

	private String header = "";
	private TextView txtHeder = null;

	private View mContents;
	private FragmentActivity activity;

	/**
	 * Bound to the Looper of the thread that runs the constructor, so run executes on that thread.
	 */
	Handler handelrUpdateGraph;
	/**
	 * Holds the latest {seconds, percentage} pair as strings. run reads it when it executes, so a
	 * second UpdateMethod call before then replaces the pending pair.
	 */
	String[] values;
	Activity act;

	/** The system Resources. */
	private Resources res;

	/**
	 * Visible X window in seconds. setupChart resets it to 0..15 and run slides it forward.
	 */
	int xMin = 0;
	int xMax = 25;

	/**
	 * Set by updateGaugesStatus so the session record is written at most once per instance.
	 */
	private boolean isStatusUpdated = false;

	public EngineLoadgauge(RelativeLayout rlLayoutGage, String header, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		handelrUpdateGraph = new Handler();
		isStatusUpdated = false;
		res = activity.getResources();
	}

	public void setLayout() {

		// Inflated with no parent and attached to rlLayoutGage below. setupChart has to come after
		// this, because it adds the chart to chartContainer from this layout.
		mContents = activity.getLayoutInflater().inflate(R.layout.engineload, null);

		chartContainer = (LinearLayout) mContents.findViewById(R.id.chartContainer);
		txtHeder = (TextView) mContents.findViewById(R.id.txtHeder);
		txtHeder.setVisibility(View.VISIBLE);
		txtHeder.setText("Calculated Engine Load Value");
		rlLayoutGage.addView(mContents);
		setupChart();
	}

	private void setupChart() {

		// Creating an XYSeries for the engine load values
		visitsSeries1 = new XYSeries("");

		// Converts dip sizes to pixels for the screen density; the int casts below truncate them.
		float textLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());

		// Creating a dataset to hold each series
		dataset1 = new XYMultipleSeriesDataset();
		// Adding the series to the dataset
		dataset1.addSeries(visitsSeries1);

		// Creating XYSeriesRenderer to customize visitsSeries1
		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1.0f);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int) titleTextpx);

		visitsRenderer1.setFillBelowLine(true);
		visitsRenderer1.setFillBelowLineColor(Color.parseColor("#F17920"));

		// Overrides the field default of 25, so each chart starts with a 0..15 second window.
		xMin = 0;
		xMax = 15;

		// Creating a XYMultipleSeriesRenderer to customize the whole
		// chart
		multiRenderer1 = new XYMultipleSeriesRenderer();

		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		multiRenderer1.setYTitle("Percentage (%)");
		multiRenderer1.setClickEnabled(false);

		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		// The Y range is fixed at 0..100 to fit percentage readings.
		multiRenderer1.setYAxisMin(0);
		multiRenderer1.setYAxisMax(100);

		multiRenderer1.setBarSpacing(1);

		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer1.setYLabelsPadding(10f);
		multiRenderer1.setApplyBackgroundColor(true);
		multiRenderer1.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		multiRenderer1.setPanEnabled(false, false); // Disable panning on the X and Y axis
		multiRenderer1.setLabelsTextSize((int) textLabelSize);

		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);

		float leftMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, res.getDisplayMetrics());
		float topMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, res.getDisplayMetrics());
		float rightMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, res.getDisplayMetrics());

		// achartengine reads margins in the order top, left, bottom, right.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx, (int) leftMarginpx, (int) bottomMarginpx, (int) rightMarginpx });

		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		// Creating a Line Chart with dataset and renderer
		mChart1 = ChartFactory.getLineChartView(activity, dataset1, multiRenderer1);

		mChart1.setBackgroundColor(Color.BLACK);

		// Setting a click event listener for the graph
		mChart1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Labels the selected point of the only series with its value, drawn one unit
				// above it.
				SeriesSelection seriesSelection = mChart1.getCurrentSeriesAndPoint();

				if (seriesSelection != null) {
					// Annotate the clicked point with its value
					String message = seriesSelection.getValue() + "";
					if (seriesSelection.getSeriesIndex() == 0)
						visitsSeries1.addAnnotation(message, seriesSelection.getXValue(), seriesSelection.getValue() + 1);

				}
			}
		});

		// Stop the view pager from paging while the chart is panned
		mChart1.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// Keeps a pan on the chart from also swiping the tab pager. Paging comes back on
				// ACTION_UP below.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});

		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
				}
				// Returning false leaves the event unconsumed, so the chart still gets it for zoom
				// and clicks.
				return false;
			}
		});

		// Adding the Line Chart to the LinearLayout
		chartContainer.addView(mChart1);
	}

	/**
	 * time becomes the X value in seconds. Readings of "" or "NODATA" add no point, but the
	 * session flag is still set.
	 */
	public void getGaugeResult(int time) {
		EngineLoadCommand tempCommand = new EngineLoadCommand();
		tempCommand = (EngineLoadCommand) JalreTraApplication.getAppContext().getObdCommandData(tempCommand);
		if (!isStatusUpdated) {
			// update gauges status
			updateGaugesStatus();
		}
		if (tempCommand != null && !tempCommand.getFormattedResult().equals("") && !tempCommand.getFormattedResult().equals("NODATA")) {
			String valueInFer = tempCommand.getFormattedResult();
			// Strips the percent sign, e.g. "37.6 %" becomes "37.6", so run can parse it as a
			// double.
			if (valueInFer.contains("%")) {
				valueInFer = valueInFer.replaceAll("%", "");
				valueInFer = valueInFer.trim();

			}
			String[] messgeString = { "" + time, "" + valueInFer };

			UpdateMethod(messgeString);
		}
	}

	public void UpdateMethod(String[] values) {
		this.values = values;
		handelrUpdateGraph.post(run);
	}

	public void removeCallBack() {
		// Drops any queued run that has not executed yet, so no point is added after this call.
		handelrUpdateGraph.removeCallbacks(run);
	}

	private Runnable run = new Runnable() {
		public void run() {
			// Slides the window 5 seconds once time reaches its right edge. At time 15 the window
			// 0..15 becomes 5..20, and at 20 it becomes 10..25. It shifts once per point, so a
			// time past xMax+5 lands outside the window.
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}

			// Rounds to two decimals through a Locale.US string, so the separator is a dot: 37.256
			// becomes "37.26", then 37.26. A non-numeric value throws NumberFormatException here.
			visitsSeries1.add(Integer.parseInt(values[0]), Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(values[1]))));
			mChart1.repaint();
		}
	};

	private void updateGaugesStatus() {
		// Set before the database work, so a missing session record is not retried on later
		// readings.
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean mVehicleSessionInfoBean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (mVehicleSessionInfoBean != null) {
			mVehicleSessionInfoBean.setGauge_engine_load(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), mVehicleSessionInfoBean);
		}
		db.close();
	}
}
