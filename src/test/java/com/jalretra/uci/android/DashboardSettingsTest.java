/*
 * Goes through Settings ▸ Dashboard from the menu item at index 3. It checks the oxygen-sensor
 * list starts empty, then drags Throttle Position to the top with a down and an up touch, and
 * checks both the saved gauge order and the Monitor's first page. Back in Settings, the oxygen
 * list is now filled, the second switch is turned off, and both switches are checked again after
 * leaving and reopening. The order matters, because the sensor list only fills after the Monitor
 * tab has been shown.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings ▸ Dashboard: a gauge dragged to the top stays there and leads the Monitor's first page;
 * the oxygen-sensor screen lists the sensors the Monitor found (none yet on a fresh install) and
 * keeps their switches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardSettingsTest {

	@Test
	public void draggedGaugeOrderLeadsTheMonitorAndOxygenSwitchesAreKept() throws Exception {
		AppDriver driver = new AppDriver();
		Activity main = MonitorTest.openMenuItem(driver, 3);
		View root = main.getWindow().getDecorView();
		// No sensors are listed before the Monitor has run on this install.
		assertEquals(0, openOxygenSensors(main).getCount());
		main.findViewById(R.id.imgBack).performClick();
		AppDriver.idle(0);

		// Throttle Position (row 4) by its drag handle onto the first row
		main.findViewById(R.id.btnDashboard).performClick();
		AppDriver.idle(0);
		ListView gauges = main.findViewById(R.id.listView);
		View handle = gauges.getChildAt(4).findViewById(R.id.drag_handle);
		int x = handle.getLeft() + handle.getWidth() / 2;
		// Only DOWN and UP are sent, both at the handle's horizontal centre: DOWN at half the
		// handle's height in row 4, UP 5 px below the top of row 0, with no MOVE between them.
		touch(gauges, MotionEvent.ACTION_DOWN, x, gauges.getChildAt(4).getTop() + handle.getBottom() / 2);
		touch(gauges, MotionEvent.ACTION_UP, x, gauges.getChildAt(0).getTop() + 5);
		AppDriver.idle(0);
		assertEquals(Constants.THROTTLE_POSITION, Preferences.getGaugeOrderList().get(0));

		MonitorTest.tab(main, 1);
		// Waits for the page to show its readings before its text is read.
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(root).contains("181")));
		String page = AppDriver.text(root);
		assertTrue(page.indexOf("Throttle Position") < page.indexOf("Coolant Temperature"));
		assertFalse(page.contains("RPM"));

		MonitorTest.tab(main, 3);
		AppDriver.idle(0);
		main.findViewById(R.id.btnDashboard).performClick();
		AppDriver.idle(0);
		assertEquals(Constants.THROTTLE_POSITION, ((ListView) main.findViewById(R.id.listView)).getItemAtPosition(0));
		ListView sensors = openOxygenSensors(main);
		assertEquals("Bank 1\nSensor 1\nON\nBank 1\nSensor 2\nON\n", AppDriver.text(sensors));
		AppDriver.png(root, new File("target/oxygen-sensors.png"));
		// Turns off Bank 1 Sensor 2, the second row; the first row stays on.
		sensors.getChildAt(1).findViewById(R.id.tglButton).performClick();
		main.findViewById(R.id.imgBack).performClick();
		AppDriver.idle(0);

		sensors = openOxygenSensors(main);
		assertTrue(((CompoundButton) sensors.getChildAt(0).findViewById(R.id.tglButton)).isChecked());
		assertFalse(((CompoundButton) sensors.getChildAt(1).findViewById(R.id.tglButton)).isChecked());
		driver.close();
	}

	/** Settings ▸ Dashboard, then the Oxygen Sensor Voltage row. */
	private static ListView openOxygenSensors(Activity main) throws Exception {
		main.findViewById(R.id.btnDashboard).performClick();
		AppDriver.idle(0);
		ListView gauges = main.findViewById(R.id.listView);
		// The row is looked up in the saved order, because the drag has shifted the positions of
		// the rows.
		int row = Preferences.getGaugeOrderList().indexOf(Constants.OXYGEN_SENSOR);
		gauges.performItemClick(gauges.getChildAt(row), row, row);
		AppDriver.idle(0);
		return main.findViewById(R.id.listBank);
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are both now and metaState is 0, which is enough for the list
		// to treat it as a real touch.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
