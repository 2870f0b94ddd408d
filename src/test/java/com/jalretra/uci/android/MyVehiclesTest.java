/*
 * Checks the My Vehicles screen for a returning user with two saved vehicles, only the first of
 * which has a status row. The @Before method stores both vehicles, the status row and the current
 * adapter, opens the screen and dismisses the connected dialog, so each test starts on the loaded
 * list. Remove mode and edit mode both act through the same per-row checkbox, chkEdit1. row finds
 * a list row by the VIN on its tag.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.activity.VehicleIdentificationActivity;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleStatusBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** My Vehicles: the saved vehicles, the adapter's VIN matched, edit, remove, continue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyVehiclesTest {

	/**
	 * The same VIN that SavedVehicle uses. The list text shows this vehicle as the connected one.
	 */
	private static final String VAN = "1D4GP00R55B123456";
	/**
	 * Has no status row, so its list entry has no scan or trouble-code lines.
	 */
	private static final String GOLF = "WVWZZZ1KZ9W123456";

	private AppDriver driver;
	private MyVehiclesActivity screen;

	@Before
	public void returningUser() throws Exception {
		driver = new AppDriver();
		Preferences.setEmail("jo@example.com");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		VehicleSteps.saved(VAN, "Van", 2005, "Dodge", "Caravan", 3.3f, 100505472L);
		VehicleSteps.saved(GOLF, "Golf", 2009, "Volkswagen", "Golf", 1.6f, 0);
		VehicleStatusBean status = new VehicleStatusBean();
		status.setVin_number(VAN);
		// The "#"-joined codes are shown comma-separated, as "P0133, P0420".
		status.setPreTroubleCodes("P0133#P0420");
		// A status of 1 gives the "CEL Illuminated" line in the list.
		status.setMilStatus(1);
		status.setLastScanDate(1699963200000L);
		// The status row must exist before the screen shows, because the screen reads it while
		// building the list.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertVehicleStatus(status);
		db.close();
		screen = AppDriver.show(MyVehiclesActivity.class, null);
		// The tests click through the list, so the connected dialog is dismissed here first.
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		VehicleSteps.ok();
	}

	@After
	public void close() {
		driver.close();
	}

	private View row(String vin) {
		ViewGroup list = screen.findViewById(R.id.layoutVehicleList);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child's tag is taken to be a VehicleIdentificationBean. Returns null once the
			// row is gone.
			if (((VehicleIdentificationBean) list.getChildAt(i).getTag()).getVinNumber().equals(vin)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void listsMatchesRemovesAndContinues() throws Exception {
		String list = AppDriver.text(screen.getWindow().getDecorView());
		// The whole text is passed as the failure message, so a mismatch prints what the screen
		// showed. Rows follow their save order.
		assertTrue(list, list.contains("Connected\nVan\n2005 Dodge Caravan 3.3\nLast scan: \nNovember 14, 2023\n"
				+ "Trouble codes: \nP0133, P0420\nCEL Illuminated\nGolf\n - 2009 Volkswagen Golf 1.6"));
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/my_vehicles.png"));

		// Switches the list into remove mode; from then on a row's checkbox asks to remove that
		// vehicle.
		screen.findViewById(R.id.btnRemove).performClick();
		row(VAN).findViewById(R.id.chkEdit1).performClick();
		// The connected vehicle is refused with a message instead of a removal prompt.
		assertTrue(dialogText().contains("Vehicle is connected, you can't remove it"));
		VehicleSteps.ok();
		row(GOLF).findViewById(R.id.chkEdit1).performClick();
		assertTrue(dialogText().contains("Do you want to remove Golf ?"));
		// Confirming deletes the row from the database and from the list; one saved vehicle is
		// left.
		VehicleSteps.ok();
		DBHelper db = new DBHelper(screen);
		assertEquals(1, db.selectAll_VehicleIdentificationDetails().size());
		db.close();
		assertEquals(null, row(GOLF));

		screen.findViewById(R.id.btnContinue).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editChangesASavedVehicle() {
		// In edit mode the same checkbox starts VehicleIdentificationActivity for a result instead
		// of removing the row.
		screen.findViewById(R.id.btnEdit).performClick();
		row(VAN).findViewById(R.id.chkEdit1).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Robolectric records the intent but does not launch it, so the activity is built here
		// from that intent.
		Activity identify = AppDriver.show(VehicleIdentificationActivity.class, edit);
		VehicleSteps.choose((Spinner) identify.findViewById(R.id.spnModel), "Caravan");
		VehicleSteps.choose((Spinner) identify.findViewById(R.id.spnEngineSize), "3.8");
		VehicleSteps.choose((Spinner) identify.findViewById(R.id.spnPowertrain), "FWD");
		((EditText) identify.findViewById(R.id.edtVehicleName)).setText("Family van");
		identify.findViewById(R.id.btnSave).performClick();
		// Save finishes the activity, possibly after asynchronous work, so the test waits for it.
		assertTrue(AppDriver.waitFor(() -> identify.isFinishing()));

		// The result is handed back by hand. The list then redraws the edited row with its new
		// name and engine size.
		shadowOf(screen).receiveResult(edit, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
		assertTrue(AppDriver.text(screen.getWindow().getDecorView()).contains("Family van\n2005 Dodge Caravan 3.8\n"));
	}
}
