/*
 * Checks the Sync and Info actions on the settings tab. sync taps the button and polls a fresh
 * database count until the cause table holds the expected rows and VehicleTabs reports the work
 * done. Only then does it check the "Updated" text and the stored sync date.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Settings ▸ Sync (cause data from the backend into the database) and Settings ▸ Info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsSyncTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private static int causes(String table) {
		// A new helper is opened and closed on every call, because waitFor calls this repeatedly.
		DBHelper db = new DBHelper(JalreTraApplication.getAppContext());
		int count = db.getTroubleCauseInfoCount(table);
		db.close();
		return count;
	}

	private static void sync(Activity main, String table, int rows) {
		main.findViewById(R.id.imgSync).performClick();
		// Both conditions are required, so the checks below run only after the sync has fully
		// finished.
		assertTrue(AppDriver.waitFor(() -> causes(table) == rows && !VehicleTabs.busy()));
		assertTrue(VehicleTabs.text(main).contains("Updated: "));
		assertTrue(Preferences.getSyncDate().length() > 0);
	}

	@Test
	public void syncLoadsTheVehicleCauses() throws Exception {
		VehicleTabs.saveVehicle(VehicleTabs.VIN, "Dodge", "Caravan", 2005, 100505472L);
		Activity main = VehicleTabs.open(VehicleTabs.SETTINGS);
		// The table name joins make, model and year.
		sync(main, "Dodge_Caravan_2005", 4);
		AppDriver.png(main.getWindow().getDecorView(), new File("target/sync.png"));
	}

	@Test
	public void firstGenericSyncLoadsTheGenericCauses() throws Exception {
		// Generic mode with a current VIN but no saved vehicle makes the sync load the generic
		// table.
		Preferences.setGlobalOptMode(true);
		Preferences.setVIN_Curr(VehicleTabs.VIN);
		sync(VehicleTabs.open(VehicleTabs.SETTINGS), "Generic_Generic_1800", 5);
	}

	@Test
	public void infoShowsTheAboutPage() throws Exception {
		VehicleTabs.saveVehicle(VehicleTabs.VIN, "Dodge", "Caravan", 2005, 100505472L);
		Activity main = VehicleTabs.open(VehicleTabs.SETTINGS);
		main.findViewById(R.id.btnInfo).performClick();
		assertTrue(AppDriver.waitFor(() -> VehicleTabs.text(main).contains("Car diagnostics over an OBD-II Bluetooth adapter.")));
	}
}
