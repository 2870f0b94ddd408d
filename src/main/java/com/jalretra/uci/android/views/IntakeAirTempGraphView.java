/*
 * Plots intake air temperature readings over time as a line chart inside a scrolling window of
 * seconds. setLayout inflates the card, adds it to the container and builds the series, renderers
 * and chart through setupChart; later updates depend on the objects created there. Each
 * getGaugeResult call fetches the latest command, skips results equal to "NODATA" and converts the
 * reading to the preferred unit. It then hands a time and value string pair to UpdateMethod, which
 * posts a runnable that shifts the x window when needed, adds the point and repaints. The first
 * fetched command also marks the intake gauge as used in the session's database row.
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
import com.quarovel.obdapi.temperature.AirIntakeTemperatureCommand;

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

public class IntakeAirTempGraphView {

	private RelativeLayout rlLayoutGage;
	private View mContents;
	private FragmentActivity activity;
	private GraphicalView mChart1;
	private XYMultipleSeriesDataset dataset1;
	private XYMultipleSeriesRenderer multiRenderer1;
	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;
	private LinearLayout chartContainerB1S1;
	/**
	 * Latest time and value pair from UpdateMethod. The runnable parses it when it runs, so if two
	 * posts are queued before a run, both plot the newer pair.
	 */
	String[] values;
	/**
	 * Created in the constructor, so its runnables run on the looper of the constructing thread.
	 */
	Handler handelrUpdateGraph;
	private String header = "";
	private TextView txtOxyGenSesorHeader = null;
	private Resources res;
	/**
	 * Visible x range in seconds. setupChart resets it to 0 to 15, so the starting value of 25
	 * never reaches the chart.
	 */
	int xMin = 0;
	int xMax = 25;
	private boolean isStatusUpdated = false;
	Activity act;

	public IntakeAirTempGraphView(RelativeLayout rlLayoutGage, String header, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		handelrUpdateGraph = new Handler();
		isStatusUpdated = false;
		res = activity.getResources();
	}

	public void setLayout() {

		mContents = activity.getLayoutInflater().inflate(R.layout.intake_air_temp_graph_layout, null);
		chartContainerB1S1 = (LinearLayout) mContents.findViewById(R.id.chartContainerB1S1);
		txtOxyGenSesorHeader = (TextView) mContents.findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		txtOxyGenSesorHeader.setText(activity.getString(R.string.intake_air_temperature_iat));
		rlLayoutGage.addView(mContents);
		setupChart();
	}

	private void setupChart() {
		visitsSeries1 = new XYSeries("");

		// Converts 10 dp to pixels for the screen density; at a density of 2.0 that is 20 px.
		float textLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());
		dataset1 = new XYMultipleSeriesDataset();
		dataset1.addSeries(visitsSeries1);

		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1f);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int) textLabelSize);
		xMin = 0;
		xMax = 15;

		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");

		multiRenderer1.setXTitle("SECONDS");
		// Fixed y limits per unit: -40 to 66 for Celsius and -40 to 150 for Fahrenheit.
		if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
			multiRenderer1.setYTitle("Celsius");
			multiRenderer1.setYAxisMin(-40);
			multiRenderer1.setYAxisMax(66);
		} else {
			multiRenderer1.setYTitle("Fahrenheit");
			multiRenderer1.setYAxisMin(-40);
			multiRenderer1.setYAxisMax(150);
		}
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		multiRenderer1.setBarSpacing(1f);
		multiRenderer1.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		multiRenderer1.setPanEnabled(false, false);
		multiRenderer1.setMarginsColor(Color.TRANSPARENT);

		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);

		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);

		float leftMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, res.getDisplayMetrics());
		float topMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float rightMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());

		// achartengine reads this array in the order top, left, bottom, right.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx, (int) leftMarginpx, (int) bottomMarginpx,
				(int) rightMarginpx });

		multiRenderer1.addSeriesRenderer(visitsRenderer1);
		mChart1 = ChartFactory.getLineChartView(activity, dataset1, multiRenderer1);
		mChart1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Labels the tapped point with its value, placed one unit above it, on series
				// index 0, the only series added.
				SeriesSelection seriesSelection = mChart1.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					String s = "" + seriesSelection.getValue();
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(s, seriesSelection.getXValue(), seriesSelection.getValue() + 1);
					}
				}
			}
		});

		mChart1.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// Turns off tab swiping while the chart is panned; the touch listener below turns
				// it back on when the finger lifts.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);

			}
		});

		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
				}
				// Returning false leaves the event to the chart's own touch handling.
				return false;
			}
		});

		chartContainerB1S1.setBackgroundColor(Color.TRANSPARENT);
		chartContainerB1S1.addView(mChart1);
	}

	/**
	 * time becomes the x value in seconds and must be a whole number, because the runnable parses
	 * it with Integer.parseInt.
	 */
	public void getGaugeResult(int time) {

		String intakeUnit = Preferences.getTemperatureUnit();
		float intakeTemp;
		AirIntakeTemperatureCommand intakeCommand = new AirIntakeTemperatureCommand();
		intakeCommand = (AirIntakeTemperatureCommand) JalreTraApplication.getAppContext().getObdCommandData(intakeCommand);
		if (intakeCommand != null) {

			// The flag is set on the first non-null command, even when its result is "NODATA".
			if (!isStatusUpdated) {
				updateGaugesStatus();
			}
			String buff = intakeCommand.getResult();
			if (buff.equals("NODATA")) {

			} else {

				if (intakeUnit.equalsIgnoreCase("Celsius")) {
					intakeTemp = intakeCommand.getTemperature();
				} else {
					intakeTemp = intakeCommand.getImperialUnit();
				}

				// The values travel as strings and are parsed back in the runnable; for time 16
				// and 21.456 degrees the pair is "16" and "21.456".
				String[] messageString = { "" + time, "" + intakeTemp };

				UpdateMethod(messageString);
			}
		}
	}

	public void UpdateMethod(String[] values) {
		this.values = values;
		handelrUpdateGraph.post(run);
	}

	/**
	 * Formats with a US locale so the decimal separator is a dot that parseDouble accepts; 21.456
	 * becomes "21.46" and then 21.46. The pattern has no grouping, so large values carry no
	 * separators.
	 */
	public static double roundToTwoDecimals(double value) {
		String output = "";
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern("##0.00");
		output = df.format(value);
		value = Double.parseDouble(output);
		return value;
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// shift the visible x window once the latest point reaches its end
			if (Integer.parseInt(values[0]) >= xMax) {
				// Both ends move by 5 once per point: with the window at 0 to 15, a point at 15
				// gives 5 to 20, and a later point at 20 gives 10 to 25.
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);

			}
			// Points are appended and never removed, so points that scroll out of the window stay
			// in the series.
			visitsSeries1.add(Integer.parseInt(values[0]), roundToTwoDecimals(Double.parseDouble(values[1])));

			mChart1.repaint();
		}

	};

	/**
	 * Drops queued runs of the plotting runnable that have not started yet.
	 */
	public void removeCallBack() {
		handelrUpdateGraph.removeCallbacks(run);
	}

	/**
	 * Method to update status in Table.
	 */
	private void updateGaugesStatus() {
		// Set before the lookup, so a missing session row still prevents further database writes.
		isStatusUpdated = true;

		DBHelper db = new DBHelper(activity);

		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (bean != null) {
			bean.setGauge_intake_temp(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}

		db.close();
	}
}
