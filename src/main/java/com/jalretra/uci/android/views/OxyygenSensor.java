/*
 * Builds an oxygen-sensor voltage line chart inside a given layout and plots one reading per call.
 * setLayout must run first: it inflates the view, sets the header and calls setupChart, which
 * creates the series, renderers and chart that every later call uses. getGaugeResult fetches the
 * stored reading for a command and marks this gauge in the session record once. It then passes an
 * index/voltage pair to UpdateMethod, which stores the pair in values and posts run to the
 * handler. run scrolls the x window when needed, appends the point and repaints; removeCallBack
 * drops a run that has not executed yet.
 */
package com.jalretra.uci.android.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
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
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;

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

public class OxyygenSensor {

	private View mContents;
	private TextView txtOxyGenSesorHeader = null;
	private RelativeLayout rlLayoutGage;
	/**
	 * Shown in bold on the second line of the title in setLayout.
	 */
	private String header = "";
	private LinearLayout chartContainerB1S1;
	private GraphicalView mChart1;
	private XYMultipleSeriesDataset dataset1;
	private XYSeriesRenderer visitsRenderer1;
	private XYMultipleSeriesRenderer multiRenderer1;
	private XYSeries visitsSeries1;
	/**
	 * xMin and xMax bound the visible x window; setupChart resets them to 0..15 and run shifts
	 * both by 5.
	 */
	private int xMin = 0;
	int xMax = 25;
	private FragmentActivity activity;
	/**
	 * Keeps updateGaugesStatus to at most one database write per instance.
	 */
	private boolean isStatusUpdated = false;
	private Handler handelrUpdateGraph;
	/**
	 * Shared between UpdateMethod and run: index 0 is the x position as an integer string, index 1
	 * the voltage as a decimal string.
	 */
	private String[] values;
	Resources res = null;
	private Activity act;

	public OxyygenSensor(RelativeLayout rlLayoutGage, String header,
			FragmentActivity activity) {
		super();
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		handelrUpdateGraph = new Handler();
		isStatusUpdated = false;
		res = activity.getResources();
	}

	public void setLayout() {
		mContents = activity.getLayoutInflater().inflate(
				R.layout.oxygensensorgraph, null);
		chartContainerB1S1 = (LinearLayout) mContents
				.findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) mContents
				.findViewById(R.id.txtOxyGenSesorHeader);
		// Html.fromHtml renders the br tag as a line break and the b tag as bold, so the header
		// appears bold below the fixed title.
		String title = "Oxygen Sensor Voltage <br> <b>" + header + "</b>";
		txtOxyGenSesorHeader.setText(Html.fromHtml(title));
		rlLayoutGage.addView(mContents);
		setupChart();
	}

	private void setupChart() {
		visitsSeries1 = new XYSeries("");
		dataset1 = new XYMultipleSeriesDataset();
		dataset1.addSeries(visitsSeries1);
		// Converts 10dp to pixels for the current screen, e.g. 20px at density 2; it is cast to
		// int where used.
		float textLabelSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10.0f, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 9.0f, res.getDisplayMetrics());

		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int) textLabelSize);
		// Overrides the field default of 25, so the first window covers 0 to 15 seconds.
		this.xMin = 0;
		this.xMax = 15;
		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		multiRenderer1.setYTitle("Volts");
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		// The y range is fixed at 0 to 1.5 volts and never changes; only x scrolls.
		multiRenderer1.setYAxisMin(0);
		multiRenderer1.setYAxisMax(1.5);
		multiRenderer1.setBarSpacing(1);
		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		multiRenderer1.setYLabelsPadding(10);
		multiRenderer1.setApplyBackgroundColor(true);
		multiRenderer1.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		float leftMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, res.getDisplayMetrics());
		float topMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float rightMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());

		// achartengine takes margins as top, left, bottom, right; the 35dp left margin leaves room
		// for the right-aligned y labels.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx,
				(int) leftMarginpx, (int) bottomMarginpx, (int) rightMarginpx });
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		// Panning is off on both axes while zoom stays on.
		multiRenderer1.setPanEnabled(false, false);

		// Register the series renderer with the chart renderer
		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		// The renderer is registered before the chart is built, so series 0 in dataset1 is drawn
		// with visitsRenderer1.
		mChart1 = ChartFactory.getLineChartView(activity, dataset1,
				multiRenderer1);
		mChart1.setBackgroundColor(Color.BLACK);

		mChart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChart1
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// The annotation text is the point's value, placed one unit above the point on
					// the y axis.
					String s = seriesSelection.getValue() + "";
					if (seriesSelection.getSeriesIndex() == 0)
						visitsSeries1.addAnnotation(s, seriesSelection
								.getXValue(), seriesSelection.getValue() + 1);
				}
			}
		});
		/**
		 * Lock / unlock the view pager while the chart is touched
		 */
		mChart1.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				// ScanMainTabFragment._mViewPager is a static pager; turning paging off keeps the
				// gesture on the chart instead of switching tabs.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});

		mChart1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
				}
				// Returning false lets the chart still handle the event itself for zoom and
				// clicks.
				return false;
			}
		});

		chartContainerB1S1.addView(mChart1);
	}

	/**
	 * index becomes the x value in seconds; cmd is used only to build an OxygenSensorVoltage whose
	 * command is the key for the stored reading.
	 */
	public void getGaugeResult(String cmd, int index) {

		OxygenSensorVoltage oxyResult = null;
		oxyResult = new OxygenSensorVoltage(cmd);
		// The lookup replaces the local object, so a null result means no reading exists for this
		// command and nothing happens.
		oxyResult = JalreTraApplication.getAppContext()
				.getOxygenSensorVoltage(oxyResult.getCommand());

		if (oxyResult != null) {

			// update gauge status to DB
			if (!isStatusUpdated)
				updateGaugesStatus();
			// call update method to repaint graph
			if (oxyResult.getResult().equals("NODATA")) {
				// The status write above has already happened, so a NODATA reply still marks the
				// gauge as used but adds no point.
				return;
			}

			// Both values travel as strings and are parsed back in run.
			String[] derectInput = new String[] { index + "",
					oxyResult.getOxygenVoltageA() + "" };

			UpdateMethod(derectInput);

		}

	}

	/**
	 * The pair is stored in the field and run reads it only when it executes, so a second call
	 * before then replaces the pair that gets plotted.
	 */
	public void UpdateMethod(String[] dt) {
		values = dt;
		// The Handler was created in the constructor, so run executes on that thread's Looper.
		handelrUpdateGraph.post(run);

	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// shift the x axis window once the reading reaches its end
			if (Integer.parseInt(values[0]) >= xMax) {
				// Example: with the window at 0..15, index 15 moves it to 5..20, and index 20 then
				// moves it to 10..25.
				xMin = xMin + 5;
				xMax = xMax + 5;

				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}

			// Locale.US keeps a dot as the decimal separator so Double.parseDouble accepts the
			// text; e.g. 0.4567 is stored as 0.46.
			visitsSeries1.add(Integer.parseInt(values[0]),
					Double.parseDouble(String.format(Locale.US, "%.2f",
							Double.parseDouble(values[1]))));
			mChart1.repaint();
		}
	};

	/**
	 * Only a run still queued is removed; one already running finishes.
	 */
	public void removeCallBack() {
		handelrUpdateGraph.removeCallbacks(run);
	}

	/**
	 * 
	 * update the status of gauges to DB
	 */
	private void updateGaugesStatus() {
		// The flag is set before the lookup, so a missing session record is not retried on later
		// readings.
		this.isStatusUpdated = true;
		DBHelper mDbHelper = new DBHelper(activity);
		VehicleSessionInfoBean sessionInfoBean = mDbHelper
				.getVehicleSessionInfo(Preferences.getSessionId());
		if (sessionInfoBean != null) {
			sessionInfoBean.setGauge_oxygen_sen(1);
			mDbHelper.updateVehicleSessionInfo(Preferences.getSessionId(),
					sessionInfoBean);
		}
		// Each call opens and closes its own DBHelper.
		mDbHelper.close();
	}

}
