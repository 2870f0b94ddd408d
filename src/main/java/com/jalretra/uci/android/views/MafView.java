/*
 * Shows mass air flow readings as a scrolling line chart inside a given layout. The caller
 * constructs it and calls setLayout once to inflate the view and build the chart. It then calls
 * getGaugeResult with an elapsed time on each poll. That call fetches MAF command data, marks this
 * gauge as used in the session record the first time data arrives, and passes a time/value pair to
 * UpdateMethod, which stores it in a shared field and posts a runnable that slides the x window
 * and appends the point.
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
import com.quarovel.obdapi.engine.MassAirFlowCommand;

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

public class MafView {

	Activity act;

	private View mContents;

	/**
	 * These chart objects stay null until setLayout runs, so any update posted before it would
	 * fail.
	 */
	private XYMultipleSeriesDataset dataset1;
	private GraphicalView mChart1;

	private XYSeries visitsSeries1;
	private XYSeriesRenderer visitsRenderer1;
	private XYMultipleSeriesRenderer multiRenderer1;

	private RelativeLayout rlLayoutGage;
	private FragmentActivity activity;
	private LinearLayout chartContainerB1S1;
	
	private String header = "";

	private TextView txtOxyGenSesorHeader = null;
	/* Latest time/value pair used to update the graph when new values are available */
	String[] values;
	Handler handelrUpdateGraph;
	/**
	 * Visible x window in seconds. setupChart resets it to 0..15, and the update runnable moves
	 * both ends forward together.
	 */
	int xMin = 0;
	int xMax = 25;
	private Resources res;
	/**
	 * Guards the session-record update so it happens once per instance.
	 */
	private boolean isStatusUpdated = false;
	
	
	/*
	 * Get parent layout and context , initialize values
	 * for handler anf header type
	 * 
	 */
	public MafView(RelativeLayout rlLayoutGage,String header, FragmentActivity activity) {
		this.rlLayoutGage = rlLayoutGage;
		this.activity = activity;
		this.header = header;
		this.handelrUpdateGraph = new Handler();
		
		isStatusUpdated = false;
		
		res = activity.getResources();
	}

	/*
	 * Inflate layout and get reference of controls and set values
	 */
	public void setLayout() {
		// The view is inflated without a parent and attached to rlLayoutGage below. setupChart
		// must come after, because it adds the chart into chartContainerB1S1, which is found here.
		mContents = activity.getLayoutInflater().inflate(R.layout.mafviewgraph, null);

		chartContainerB1S1 = (LinearLayout) mContents.findViewById(R.id.chartContainerB1S1);

		txtOxyGenSesorHeader = (TextView) mContents.findViewById(R.id.txtOxyGenSesorHeader);
		txtOxyGenSesorHeader.setVisibility(View.VISIBLE);
		txtOxyGenSesorHeader.setText("Mass Air Flow Rate");

		rlLayoutGage.addView(mContents);
		
		setupChart();
	}

	/*
	 * Setup char and their values for typtdefine points.
	 */
	private void setupChart() {

		// values of the chart
		visitsSeries1 = new XYSeries("");

		// Converts dp to pixels for the screen density, so 10dp is 20px at density 2.0; the int
		// casts below truncate any fraction.
		float textLabelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float titleTextpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, res.getDisplayMetrics());

		// set the chart values and titles
		dataset1 = new XYMultipleSeriesDataset();

		// add the seriees
		dataset1.addSeries(visitsSeries1);

		// Series1 chart
		visitsRenderer1 = new XYSeriesRenderer();
		visitsRenderer1.setColor(Color.parseColor("#F17920"));
		visitsRenderer1.setPointStyle(PointStyle.CIRCLE);
		visitsRenderer1.setFillPoints(true);
		visitsRenderer1.setLineWidth(1);
		visitsRenderer1.setDisplayChartValues(true);
		visitsRenderer1.setChartValuesTextSize((int) textLabelSize);

		xMin = 0;
		xMax = 15;

		// nitialize chart properties
		multiRenderer1 = new XYMultipleSeriesRenderer();
		multiRenderer1.setChartTitle("");
		multiRenderer1.setXTitle("Seconds");
		multiRenderer1.setYTitle("Grams");
		multiRenderer1.setClickEnabled(false);
		multiRenderer1.setXAxisMin(xMin);
		multiRenderer1.setXAxisMax(xMax);
		multiRenderer1.setYAxisMin(0);
		multiRenderer1.setYAxisMax(150);
		multiRenderer1.setBarSpacing(1);
		multiRenderer1.setBackgroundColor(Color.BLACK);
		multiRenderer1.setZoomEnabled(true);
		multiRenderer1.setLabelsColor(Color.parseColor("#EFEFEF"));
		// set pan and zoom option for the chart
		multiRenderer1.setPanEnabled(false, false);
		// set margin for the chart
		multiRenderer1.setMarginsColor(Color.BLACK);

		// Align the Label Color to the right of the graph
		multiRenderer1.setYLabelsAlign(Paint.Align.RIGHT);

		// Padding for the Yaxis Labels, to increase / padding between the graph
		// and the y minus labels
		multiRenderer1.setYLabelsPadding(10);
		
		// set text size for axis label
		multiRenderer1.setLabelsTextSize((int) textLabelSize);
		multiRenderer1.setAxisTitleTextSize((int) titleTextpx);

		float leftMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, res.getDisplayMetrics());
		float topMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		float rightMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
		float bottomMarginpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, res.getDisplayMetrics());

		// The margins array is ordered top, left, bottom, right, so the 35dp margin gives room on
		// the left for the right-aligned y labels.
		multiRenderer1.setMargins(new int[] { (int) topMarginpx, (int) leftMarginpx, (int) bottomMarginpx, (int) rightMarginpx });

		// store chart into chart container
		multiRenderer1.addSeriesRenderer(visitsRenderer1);
		mChart1 = ChartFactory.getLineChartView(activity, dataset1, multiRenderer1);
		mChart1.setBackgroundColor(Color.BLACK);

		// Clicking a point of the first series annotates it with its value, drawn one unit above
		// the point.
		mChart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChart1.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					String message = "" + seriesSelection.getValue();
					if (seriesSelection.getSeriesIndex() == 0) {
						visitsSeries1.addAnnotation(message, seriesSelection.getXValue(), seriesSelection.getValue() + 1);
					}
				}
			}
		});

		mChart1.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// While the chart is panned, paging of the enclosing ViewPager is turned off so
				// the gesture does not switch tabs.
				ScanMainTabFragment._mViewPager.setPagingEnabled(false);
			}
		});
		mChart1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Lifting the finger turns paging back on; returning false below leaves the
					// event to the chart's own handling.
					ScanMainTabFragment._mViewPager.setPagingEnabled(true);
					break;

				default:
					break;
				}
				return false;
			}
		});

		chartContainerB1S1.addView(mChart1);
	}


	/*
	 * Get or fired the command for updating the gauges values.
	 */
	public void getGaugeResult(int time) {

		MassAirFlowCommand request = new MassAirFlowCommand();

		// A fresh MassAirFlowCommand is passed as the request. A null reply means no data, and the
		// call then does nothing.
		MassAirFlowCommand mafCommand = (MassAirFlowCommand) JalreTraApplication.getAppContext().getObdCommandData(request);

		if (mafCommand != null) {

			if (!isStatusUpdated) {
				updateGaugesStatus();
			}

			// Readings whose result is NODATA are not plotted, though the session record may
			// already have been updated above.
			if (!mafCommand.getResult().equals("NODATA")) {
				float maf = (float) mafCommand.getMAF();

				// The pair travels as strings, e.g. time 12 and value 4.5 become {"12", "4.5"},
				// and the runnable parses them back.
				String[] messageString = new String[] { (time) + "", maf + "" };
				UpdateMethod(messageString);
			}
		}
	}

	/*
	 * method use for update the values of graph and handler is use to avoid main thread locking condition
	 */
	public void UpdateMethod(String[] msg) {
		// Only the latest pair is kept. Each queued run reads this field when it executes, so two
		// calls before it runs both plot the second pair.
		this.values = msg;
		handelrUpdateGraph.post(run);
	}

	/*
	 * Runnable that updates the graph values
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {

			// When a time reaches xMax the window moves 5 seconds, so with 0..15 a time of 15
			// gives 5..20. It moves once per point, so a jump from 14 to 30 gives 5..20 with the
			// point beyond the edge.
			if (Integer.parseInt(values[0]) >= xMax) {
				xMin = xMin + 5;
				xMax = xMax + 5;
				multiRenderer1.setXAxisMin(xMin);
				multiRenderer1.setXAxisMax(xMax);
			}
			// The value is rounded to two decimals before it is added, and repaint then redraws
			// the chart.
			visitsSeries1.add(Integer.parseInt(values[0]), roundToTwoDecimals((Double.parseDouble(values[1]))));
			mChart1.repaint();
		}
	};

	/*
	 * format double value
	 */
	public static double roundToTwoDecimals(double value) {
		// Locale.US makes the decimal separator '.', which Double.parseDouble below needs. The
		// pattern has no grouping, so 1234.567 formats to "1234.57" and parses back to 1234.57.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		DecimalFormat df = (DecimalFormat) nf;
		df.applyPattern("##0.00");
		String output = df.format(value);
		return Double.parseDouble(output);
	}

	/*
	 * Use for removing the call back of thread
	 */
	public void removeCallBack() {
		handelrUpdateGraph.removeCallbacks(run);
	}
	
	private void updateGaugesStatus(){
		// Set before the database work, so a missing session record is not looked up again.
		isStatusUpdated = true;
		
		DBHelper dbHelper = new DBHelper(activity);
		VehicleSessionInfoBean bean = dbHelper.getVehicleSessionInfo(Preferences.getSessionId());
		if(bean != null){
			bean.setGauge_mass_air_flow(1);
			dbHelper.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		dbHelper.close();
	}
}
