/*
 * Plots a long-term fuel trim reading as a scrolling line chart from −40 to 40 percent against
 * seconds, and logs each step through AndroidLog. setLayout must be called before any reading
 * arrives: it inflates the layout, shows the header as HTML and builds the chart that run later
 * fills. The caller then uses one of the two getGaugeResult overloads, passing either a FuelTrim
 * or a FuelTrimCommand, to fetch a command result from the application. Either overload marks both
 * fuel trim gauges as used in the session record once and forwards a {time, value} pair through
 * UpdateMethod. UpdateMethod posts run on the Handler, which shifts the X window, adds the point
 * and repaints.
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
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.fuel.FuelTrim;
import com.quarovel.obdapi.fuel.FuelTrimCommand;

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

public class FuelTrimBankView {

	private LinearLayout chartContainerB1S1;

	private RelativeLayout rlLayoutGage;

	private XYMultipleSeriesRenderer multiRenderer1;
	private GraphicalView mChart1;

	private XYMultipleSeriesDataset dataset1;
	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;

	private final String TAG = "FuelTrimBankView";

	private String header = "";
	private TextView txtOxyGenSesorHeader = null;

	private View mContents;
	private FragmentActivity activity;

	/**
	 * Created in the constructor on the calling thread's Looper. Every chart update in run happens
	 * on that thread.
	 */
	Handler handelrUpdateGraph;
	/**
	 * Latest {seconds, trim} pair as strings. run reads it when it executes, not when it was
	 * posted.
	 */
	String[] values;
	Activity act;
	private Resources res;

	/**
	 * Visible X window in seconds. setupChart resets it to 0..15, and run moves both ends
	 * together.
	 */
	int xMin = 0;
	int xMax = 25;

	/**
	 * Becomes true on the first reading, so the session record is updated at most once per
	 * instance.
	 */
	private boolean isStatusUpdated = false;

	public FuelTrimBankView(RelativeLayout rlLayoutGage, String header, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		handelrUpdateGraph = new Handler();
		isStatusUpdated = false;
		res = activity.getResources();
		AndroidLog.appendLog(TAG, "-----FuleTrim Constructor-----");
	}

	public void setLayout() {

		AndroidLog.appendLog(TAG, "-----FuleTrim Set Layout-----");
		mContents = activity.getLayoutInflater().inflate(R.layout.oxygensensorgraph, null);

		chartContainerB1S1 = (LinearLayout) mContents.findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) mContents.findViewById(R.id.txtOxyGenSesorHeader);
		// header is parsed as HTML, so markup in it shows as formatting, not as literal text.
		txtOxyGenSesorHeader.setText(Html.fromHtml(header));
		rlLayoutGage.addView(mContents);
		// Must follow the inflate above, because setupChart adds the chart to chartContainerB1S1
		// from that layout.
		setupChart();
	}

	private void setupChart() {
		AndroidLog.appendLog(TAG, "-----FuleTrim Setup Chart-----");
		// Creating an XYSeries for the fuel trim values
		visitsSeries1 = new XYSeries("");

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
		// Point labels use the 10dp label size here, larger than the 9dp axis titles.
		visitsRenderer1.setChartValuesTextSize((int) textLabelSize);

		xMin = 0;
		// Replaces the field default of 25, so the first window spans 0..15 seconds.
		xMax = 15;

		// Creating a XYMultipleSeriesRenderer to customize the whole chart
		multiRenderer1 = new XYMultipleSeriesRenderer();

		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		multiRenderer1.setYTitle("Percentage (%)");
		multiRenderer1.setClickEnabled(false);

		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		// Trim values are signed, so the Y range is centred on zero, from −40 to 40. Points
		// outside it are drawn off the plot, not clamped.
		multiRenderer1.setYAxisMin(-40);
		multiRenderer1.setYAxisMax(40);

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

		// The array order expected by achartengine is top, left, bottom, right.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx, (int) leftMarginpx, (int) bottomMarginpx, (int) rightMarginpx });

		multiRenderer1.addSeriesRenderer(visitsRenderer1);

		// Creating a Line Chart with dataset and renderer
		mChart1 = ChartFactory.getLineChartView(activity, dataset1, multiRenderer1);

		mChart1.setBackgroundColor(Color.BLACK);

		// Setting a click event listener for the graph
		mChart1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SeriesSelection seriesSelection = mChart1.getCurrentSeriesAndPoint();

				if (seriesSelection != null) {
					// Annotate the clicked point with its value
					String message = seriesSelection.getValue() + "";
					if (seriesSelection.getSeriesIndex() == 0) {
						// Puts the selected point's value as a label one unit above that point.
						visitsSeries1.addAnnotation(message, seriesSelection.getXValue(), seriesSelection.getValue() + 1);
					}
				}
			}
		});

		// Stop the view pager from paging while the chart is panned
		mChart1.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// While the chart pans, swipes would otherwise also change pager tabs. The touch
				// listener below re-enables paging on ACTION_UP.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});

		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
				}
				// Not consuming the touch lets the chart keep its own zoom and click handling.
				return false;
			}
		});

		// Adding the Line Chart to the LinearLayout
		chartContainerB1S1.addView(mChart1);
	}

	/**
	 * Clears the frozen-frame flag on ftrim before fetching, so the request is for a live reading.
	 * The plotted value is getValue, not the formatted string. Empty or "NODATA" results, or a
	 * null formatted result, add no point.
	 */
	public void getGaugeResult(int time, FuelTrim ftrim) {

		AndroidLog.appendLog(TAG, "-----FuleTrim getGaugeResult FuelTrim-----");
		if (!isStatusUpdated) {
			// update gauges status
			updateGaugesStatus();
		}
		ftrim.setFreezedFrame(false);
		FuelTrimCommand ftCommand = JalreTraApplication.getAppContext().getltft(ftrim);
		if (ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA") && ftCommand.getFormattedResult() != null) {

			String[] messgeString = { "" + time, "" + ftCommand.getValue() };
			UpdateMethod(messgeString);
		}
	}
	
	/**
	 * Same flow as the FuelTrim overload, except the given command goes straight to getltft and
	 * ftCommand is replaced by whatever it returns. The freeze flag is not touched here.
	 */
	public void getGaugeResult(int time, FuelTrimCommand ftCommand) {

		AndroidLog.appendLog(TAG, "-----FuleTrim getGaugeResult FuelTrimCommand-----");
		if (!isStatusUpdated) {
			// update gauges status
			updateGaugesStatus();
		}
	
		ftCommand = JalreTraApplication.getAppContext().getltft(ftCommand);
		if (ftCommand != null && !ftCommand.getResult().equals("") && !ftCommand.getResult().equals("NODATA") && ftCommand.getFormattedResult() != null) {

			String[] messgeString = { "" + time, "" + ftCommand.getValue() };
			UpdateMethod(messgeString);
		}
	}
	

	public void UpdateMethod(String[] values) {
		AndroidLog.appendLog(TAG, "-----FuleTrim UpdateMethod-----");
		this.values = values;
		// Posts rather than drawing directly, so the chart is modified only on the Handler's
		// thread.
		handelrUpdateGraph.post(run);
	}

	public void removeCallBack() {
		AndroidLog.appendLog(TAG, "-----FuleTrim removeCallBack-----");
		// Removes only queued executions of run that have not started yet. Call it when updates
		// stop so no later point is drawn.
		handelrUpdateGraph.removeCallbacks(run);
	}

	private Runnable run = new Runnable() {
		public void run() {
			AndroidLog.appendLog(TAG, "-----FuleTrim run-----");
			// When a reading reaches the right edge, both ends move 5 seconds. For example, time
			// 15 turns the window 0..15 into 5..20. There is one move per reading, so a larger
			// time jump can fall beyond the new edge.
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}
			AndroidLog.e("Values==", values[0] + "==" + values[1]);

			// Rounds to two decimals via a Locale.US string, so the decimal point is a dot: −3.125
			// formats as "−3.13" and parses back to −3.13.
			visitsSeries1.add(Integer.parseInt(values[0]), Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(values[1]))));
			mChart1.repaint();
		}
	};

	private void updateGaugesStatus() {
		// Set before opening the database, so a failed lookup is not repeated on later readings.
		isStatusUpdated = true;
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean mVehicleSessionInfoBean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (mVehicleSessionInfoBean != null) {
			// Both the short-term and long-term fuel trim gauges are flagged as used for this
			// session, whichever overload fed the data.
			mVehicleSessionInfoBean.setGauge_short_term_fuel_trim(1);
			mVehicleSessionInfoBean.setGauge_long_term_fuel_trim(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), mVehicleSessionInfoBean);
		}
		db.close();
	}
}
