/*
 * Checks the Monitor tab against a stub car served through AppDriver, whose values each test
 * changes with driver.car.set. Each test opens the app with a saved vehicle through openMenuItem,
 * switches the TabHost tab or the static ScanMainTabFragment._mViewPager page, then polls with
 * AppDriver.waitFor until the views show the expected values. The helpers below walk the view
 * tree: find matches by class, gauge and collect match by view tags, and last reads a chart's
 * plotted series by reflection. The driver, the opened activity and the default locale are shared
 * with tearDown, which restores the locale and leaves the Monitor tab before closing the driver.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.fragments.ScanMainTabFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.views.ChartDialogView;
import com.jalretra.uci.android.views.RpmSpeedometer;
import com.jalretra.uci.android.views.Speedometer;
import com.jalretra.uci.android.views.ThrottlePositionMeter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Monitor tab: the gauge pages show the car's live values in the chosen units, flag their use in
 * the session row and poll only the page shown; a tap on the coolant gauge charts it live.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorTest {

	/**
	 * Each test creates it as its first step, and tearDown closes it.
	 */
	private AppDriver driver;
	private Activity main;
	/**
	 * JUnit builds a new instance for every test, so this holds the locale from before that test
	 * changed it.
	 */
	private final Locale locale = Locale.getDefault();

	/**
	 * A returning user with a saved vehicle: the menu connects the adapter and checks the VIN, OK
	 * on "connected", then the menu item (0 check engine, 1 monitor, 3 settings) opens its tab.
	 */
	static Activity openMenuItem(AppDriver driver, int item) throws Exception {
		// a real adapter takes tens of milliseconds to answer
		driver.car.set("reply_ms", "30");
		// The vehicle row, the current VIN and the adapter must be stored before the menu opens,
		// because the menu connects with them.
		SavedVehicle.save();
		// open returns the controller for the tab screen, already set up, and get() hands back its
		// activity.
		return SavedVehicle.open(item).get();
	}

	/**
	 * Selects the tab by its TabHost position: 1 is Monitor and 3 is the tab with the unit
	 * buttons. The call sets it directly because Robolectric's TabHost keeps no tab views that
	 * could be clicked.
	 */
	static void tab(Activity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	@After
	public void tearDown() {
		// Restored first, so the next test starts under the original default locale.
		Locale.setDefault(locale);
		// leaving the Monitor tab stops the polling
		if (main != null) {
			tab(main, 3);
			// Lets the queued tab change run, so polling has stopped before the driver closes.
			AppDriver.idle(0);
		}
		driver.close();
	}

	@Test
	public void gaugePagesShowLiveValuesInTheChosenUnitsAndPollThePageShown() throws Exception {
		driver = new AppDriver();
		// Menu item 3 opens on the tab that holds the unit buttons.
		main = openMenuItem(driver, 3);
		// Both unit choices are made before the switch to Monitor, so the gauges start in Celsius
		// and kilometres.
		main.findViewById(R.id.btnCelsius).performClick();
		main.findViewById(R.id.btnKilometer).performClick();
		tab(main, 1);
		View root = main.getWindow().getDecorView();

		// All four conditions must hold in the same poll. The second gauge is checked after
		// scaling by 10000/120 and rounding: a reading of 20.712 gives 2071200/120 = 17260, which
		// rounds to 1726.
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtCoolantValue).equals("83")
				&& text(R.id.txtIntakeValue).equals("30")
				&& find(root, Speedometer.class).getCurrentSpeed() == 60
				&& Math.round(find(root, RpmSpeedometer.class).getCurrentSpeed() * 10000 / 120) == 1726));
		assertEquals("oC", text(R.id.txtCelciusCoolant));
		// A new stub value that shows up on the page proves it keeps polling, not just drawing
		// once.
		driver.car.set("coolant", "90");
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtCoolantValue).equals("90")));

		// a swipe to the next page moves the polling there
		ScanMainTabFragment._mViewPager.setCurrentItem(1);
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtTimeEngineRun).equals("01:02.05")
				&& text(R.id.txtTimeMil).equals("02:05.00")
				&& text(R.id.txtDistanceMil).equals("266\nkm")
				&& find(root, ThrottlePositionMeter.class).getCurrentSpeed() == 20f));
		// Coolant is changed while page 1 is shown, and the runtime change acts as the signal that
		// a poll has happened.
		driver.car.set("coolant", "100");
		driver.car.set("runtime", "3800");
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtTimeEngineRun).equals("01:03.20")));
		// Page 0 still shows 90 after page 1 has polled, so only the page shown is polled.
		assertEquals("90", text(R.id.txtCoolantValue));

		ScanMainTabFragment._mViewPager.setCurrentItem(2);
		// The two oxygen gauges share one type tag and are told apart by their order in the view
		// tree. The doubles are compared exactly to the last plotted point.
		assertTrue(AppDriver.waitFor(() -> last(gauge(root, "Oxygen Sensor Voltage", 0)) == 0.45
				&& last(gauge(root, "Oxygen Sensor Voltage", 1)) == 0.1
				&& last(gauge(root, "Mass Air Flow (MAF)", 0)) == 5.0
				&& last(gauge(root, "Timing Advance", 0)) == 8.0));
		ScanMainTabFragment._mViewPager.setCurrentItem(3);
		assertTrue(AppDriver.waitFor(() -> last(gauge(root, "Calculated Engine Load Value", 0)) == 50.2
				&& last(gauge(root, "Short Term Fuel Trim - Bank 1", 0)) == 3.91
				&& last(gauge(root, "Long Term Fuel Trim - Bank 1", 0)) == -3.91));

		// Reads the current session's row, whose fourteen gauge fields must add up to 14 after all
		// four pages have been shown.
		DBHelper db = new DBHelper(main);
		VehicleSessionInfoBean s = db.getVehicleSessionInfo(Preferences.getSessionId());
		db.close();
		assertEquals(14, s.getGauge_coolant_temp() + s.getGauge_rpm() + s.getGauge_speed()
				+ s.getGauge_throttle_pos() + s.getGauge_oxygen_sen() + s.getGauge_intake_temp()
				+ s.getGauge_mass_air_flow() + s.getGauge_short_term_fuel_trim()
				+ s.getGauge_long_term_fuel_trim() + s.getGauge_engine_load() + s.getGauge_timing_advance()
				+ s.getGauge_time_run_mil() + s.getGauge_run_time_since_engine_start()
				+ s.getGauge_miles_driven_since_code());
	}

	@Test
	public void tappingTheCoolantGaugeChartsItLiveAndClosingResumesThePage() throws Exception {
		// a German phone writes decimals with a comma (181,4)
		Locale.setDefault(Locale.GERMANY);
		driver = new AppDriver();
		main = openMenuItem(driver, 1);
		// The coolant value is checked before any tap, so the chart opens on a page that is
		// already polling.
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtCoolantValue).equals("181")));

		main.findViewById(R.id.layoutCoolent).performClick();
		// The latest dialog is the chart the tap just opened.
		ChartDialogView chart = (ChartDialogView) ShadowDialog.getLatestDialog();
		assertTrue(chart.isShowing());
		// The dialog's only text is its title; the chart itself adds no text.
		assertEquals("Engine Coolant Temperature (ECT)\n", AppDriver.text(chart.getWindow().getDecorView()));
		// An exact 181.4 under the German locale shows that the plotted value is kept as a number,
		// not parsed back from text written with a comma.
		assertTrue(AppDriver.waitFor(() -> last(chart) == 181.4));
		driver.car.set("coolant", "90");
		// The chart keeps polling while it is open: the new stub value changes its last point.
		assertTrue(AppDriver.waitFor(() -> last(chart) == 194));
		AppDriver.png(chart.getWindow().getDecorView(), new File("target/chart.png"));
		// the page waits while the chart polls
		assertEquals("181", text(R.id.txtCoolantValue));

		chart.findViewById(R.id.btnClose).performClick();
		assertFalse(chart.isShowing());
		// Closing the chart resumes the page's polling, which then picks up the value it missed.
		assertTrue(AppDriver.waitFor(() -> text(R.id.txtCoolantValue).equals("194")));
	}

	private String text(int id) {
		TextView view = main.findViewById(id);
		// Returns an empty string for a view that is not inflated yet, so the waitFor predicates
		// read false instead of throwing.
		return view == null ? "" : view.getText().toString();
	}

	/**
	 * Depth-first in child order, including the root itself. Returns the first match, or null when
	 * none exists; the loop's instanceof check stops at leaf views.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The n-th gauge object of a type that the pages' slots hold, or null. */
	private static Object gauge(View root, String type, int n) {
		// The gauges are collected in tree order, so n counts gauges of the same type from the
		// top. An n past the end gives null, and last then returns NaN.
		List<Object> found = new ArrayList<Object>();
		collect(root, type, found);
		return n < found.size() ? found.get(n) : null;
	}

	private static void collect(View view, String type, List<Object> found) {
		// The R.string.type and R.string.viewOFObject ids are used only as tag keys. Every
		// matching view is added, including views nested inside a match.
		if (type.equals(view.getTag(R.string.type))) {
			found.add(view.getTag(R.string.viewOFObject));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/** The last value a chart gauge (or the chart dialog) plotted; NaN if none. */
	private static double last(Object chart) {
		try {
			// The series field is read by its name, as it stands, from whatever class the object
			// is.
			Field field = chart.getClass().getDeclaredField("visitsSeries1");
			field.setAccessible(true);
			XYSeries series = (XYSeries) field.get(chart);
			// An empty series asks for index -1, and a null object throws; both land in the catch.
			// NaN never equals a number, so waitFor keeps polling.
			return series.getY(series.getItemCount() - 1);
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
