/*
 * Drives VehicleIdentificationActivity with the VIN the adapter reads and the backend's lookups.
 * Save refuses a model that was never chosen, then saves the filled form, opens My Vehicles and
 * loads four cause rows. A VIN missing from one lookup is filled in through the /decode request.
 * With no VIN read, a typed VIN and then a scanned one are each decoded.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.choose;
import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.activity.VehicleIdentificationActivity;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/** Identify the vehicle: VehicleIdentificationActivity with the adapter and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentifyVehicleTest {

	private AppDriver driver;

	@Before
	public void paired() throws Exception {
		driver = new AppDriver();
		// The adapter address is saved before any screen starts, so identification can reach the
		// adapter and read the VIN.
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
	}

	@After
	public void close() {
		driver.close();
	}

	@Test
	public void savesTheVehicleWhoseVinTheAdapterReads() throws Exception {
		VehicleIdentificationActivity screen = AppDriver.show(VehicleIdentificationActivity.class, null);
		Spinner model = screen.findViewById(R.id.spnModel);
		// The placeholder entry counts as no model, so Save shows the prompt to enter all details.
		choose(model, "Please select vehicle model");
		screen.findViewById(R.id.btnSave).performClick();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("Please enter all details")));
		VehicleSteps.ok();

		choose(model, "Caravan");
		choose((Spinner) screen.findViewById(R.id.spnEngineSize), "3.3");
		choose((Spinner) screen.findViewById(R.id.spnPowertrain), "FWD");
		String form = AppDriver.text(screen.getWindow().getDecorView());
		// Year, make and model come from the decoded VIN; engine size and powertrain come from the
		// spinners chosen above.
		assertTrue(form, form.contains("1D4GP00R55B123456\n") && form.contains("2005\nMake\nDodge\nModel\nCaravan\nEngine size\n3.3\nPowertrain\nFWD"));
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/identify.png"));
		screen.findViewById(R.id.btnSave).performClick();

		// Waits for My Vehicles to be started before the database is read.
		assertTrue(AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		assertEquals(MyVehiclesActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
		DBHelper db = new DBHelper(screen);
		VehicleIdentificationBean saved = db.getVehicleIdentificationForVIN("1D4GP00R55B123456");
		assertEquals("Dodge Caravan 2005 3.3 FWD", saved.getMake() + " " + saved.getModel() + " " + saved.getYear() + " "
				+ saved.getEngineSize() + " " + saved.getPowerTrainQualifier());
		// Saving also loads the cause table under the make_model_year key, four rows for this
		// vehicle.
		assertEquals(4, db.getTroubleCauseInfoCount("Dodge_Caravan_2005"));
		db.close();
	}

	@Test
	public void decodesThroughVinDecoderWhatEdmundsLacks() {
		// This VIN replaces the default one; the year spinner then holds a single year decoded
		// from it, and the backend log records the /decode request.
		driver.car.set("vin", "WVWZZZ1KZ9W123456");
		Activity screen = AppDriver.show(VehicleIdentificationActivity.class, null);
		choose((Spinner) screen.findViewById(R.id.spnModel), "Golf");
		choose((Spinner) screen.findViewById(R.id.spnEngineSize), "1.6");

		String form = AppDriver.text(screen.getWindow().getDecorView());
		assertTrue(form, form.contains("2009\nMake\nVolkswagen\nModel\nGolf\nEngine size\n1.6"));
		assertEquals(1, ((Spinner) screen.findViewById(R.id.spnyear)).getCount());
		assertTrue(BackendServer.requests().toString().contains("/decode/WVWZZZ1KZ9W123456.json"));
	}

	@Test
	public void decodesATypedAndAScannedVin() {
		// An empty VIN makes the screen show the no-VIN prompt at start.
		driver.car.set("vin", "");
		VehicleIdentificationActivity screen = AppDriver.show(VehicleIdentificationActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("No VIN provided")));
		VehicleSteps.ok();

		// Manual Override makes the field editable, and IME_ACTION_DONE on it starts the decode of
		// the typed VIN.
		screen.findViewById(R.id.chkManualOverride).performClick();
		EditText vin = screen.findViewById(R.id.edtVIN);
		vin.setText("WVWZZZ1KZ9W123456");
		vin.onEditorAction(EditorInfo.IME_ACTION_DONE);
		choose((Spinner) screen.findViewById(R.id.spnModel), "Jetta");
		assertTrue(AppDriver.text(screen.getWindow().getDecorView()).contains("Volkswagen\nModel\nJetta"));

		// Scan shows a dialog first, and its OK starts the scanner activity.
		screen.findViewById(R.id.btnScan).performClick();
		VehicleSteps.ok();
		Activity scanner = AppDriver.follow(screen);
		// The scanner's content view is built in code: child 1 is the text field and child 2 the
		// button that returns the result.
		ViewGroup code = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) code.getChildAt(1)).setText("1D4GP00R55B123456");
		code.getChildAt(2).performClick();
		// As in FirstRun, the scanner's result is handed back by hand, paired with the intent the
		// screen started for a result.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		choose((Spinner) screen.findViewById(R.id.spnModel), "Caravan");
		// The scanned VIN replaces the typed one and decodes to year 2005.
		assertTrue(AppDriver.text(screen.getWindow().getDecorView()).contains("1D4GP00R55B123456\nScan\nManual Override\nOR\nYear\n2005"));
	}
}
