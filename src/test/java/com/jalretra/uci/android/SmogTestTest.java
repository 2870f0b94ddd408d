/*
 * Drives the smog test screen of a saved vehicle from a failing state to a passing one. The car's
 * codes are set on the driver's car, the vehicle is saved and its tab opened, then the screen text
 * is checked and a PNG written. The car's values are then changed and the same activity is cycled
 * from pause to resume, so the screen reads the car again. The car values are always set before
 * the open or resume that has to see them.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Smog test: the MIL on, a code or a monitor incomplete gives Fail; all complete, no codes, Pass. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
public class SmogTestTest {

	/**
	 * Assigned inside the test itself; tearDown closes it after the test.
	 */
	private AppDriver driver;

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void failsWithMilOnOrMonitorIncompleteAndPassesWhenComplete() throws Exception {
		driver = new AppDriver();
		// MIL on, two stored codes and one pending, and the evaporative monitor incomplete
		driver.car.set("stored", "P0420,P0171");
		driver.car.set("pending", "P0300");
		SavedVehicle.save();
		// SavedVehicle.open takes the menu item; the controller is kept so that this same activity
		// can be cycled later.
		ActivityController<AppMainFragmentActivity> controller = SavedVehicle.open(4);
		View screen = controller.get().findViewById(R.id.realtabcontent);
		// The result heading appears only once the screen has read the car, so the checks wait for
		// it.
		AppDriver.waitFor(() -> AppDriver.text(screen).contains("Smog Test Result"));
		AppDriver.png(controller.get().getWindow().getDecorView(), new File("target/smog_test.png"));
		String shown = AppDriver.text(screen);
		assertTrue(shown, shown.contains("2005 Dodge Caravan 3.3"));
		assertTrue(shown, shown.contains("Smog Test Result : Fail\nCheck Engine Light ON\n2 Confirmed"));
		assertTrue(shown, shown.contains("1 Pending"));
		assertTrue(shown, shown.contains("Evaporative System\nFail"));

		// repaired: the MIL off, no codes and the monitor complete; the user comes back to the screen
		driver.car.set("stored", "");
		driver.car.set("pending", "");
		driver.car.set("mil", "0");
		driver.car.set("readiness", "07 65 00");
		// The same activity goes through stop and restart instead of a new one being opened, so
		// the view found above is the one that reloads. The wait below looks for the OFF line,
		// which the first reading never showed.
		controller.pause().stop().restart().start().resume();
		AppDriver.waitFor(() -> AppDriver.text(screen).contains("Check Engine Light OFF"));
		shown = AppDriver.text(screen);
		assertTrue(shown, shown.contains("Smog Test Result : Pass\nCheck Engine Light OFF\n0 Confirmed"));
		assertTrue(shown, shown.contains("0 Pending"));
		assertTrue(shown, shown.contains("Evaporative System\nPass"));
	}
}
