/*
 * Runs the check-engine tab end to end. setUp makes the car report an extra pending code, saves a
 * vehicle, opens its tabs and waits until the status row equals READ, so every test starts with
 * all three code lists already read. Each test then sets values on driver.car, taps a tab button,
 * and checks the visible text, the rows DBHelper returns or the PDF. Car values must be set before
 * the tap that reads them, and tearDown closes the driver after every test.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;
import com.jalretra.uci.android.beans.VehicleTroubleCodesBean;
import com.jalretra.uci.android.database.DBHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Check engine: read stored, pending and permanent codes; clear them; save them as a PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
public class CheckEngineTest {

	/** The status row once stored, pending and permanent codes are read (pending gets P0128 below). */
	private static final String READ = "P0133#P0420#P0171#P0300#P0171#P0128#P0420";

	/**
	 * Created fresh in setUp and closed in tearDown; values set on driver.car before a tap change
	 * what the next read of the car reports.
	 */
	private AppDriver driver;
	/**
	 * Tabs of saved vehicle 0; the clear test replaces this with a rebuilt activity to check the
	 * screen when it is opened again.
	 */
	private AppMainFragmentActivity tabs;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// P0128 is not in the vehicle's cause table
		driver.car.set("pending", "P0171,P0128");
		// The vehicle must be saved before open(0) so there is an entry at index 0 to open.
		SavedVehicle.save();
		tabs = SavedVehicle.open(0).get();
		// READ joins stored, pending and permanent codes with '#': stored P0133#P0420#P0171#P0300,
		// pending P0171#P0128, permanent P0420. Until the row matches, the reads are still running
		// and the lists would be incomplete.
		AppDriver.waitFor(() -> READ.equals(SavedVehicle.statusCodes()));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Taps a Stored, Pending or Permanent button, idles 100 ms so llTroubleCodes is rebuilt, and
	 * returns the container's text with one view per line, which is why callers match fragments
	 * joined by newlines.
	 */
	private String list(int button) {
		tabs.findViewById(button).performClick();
		AppDriver.idle(100);
		return AppDriver.text(tabs.findViewById(R.id.llTroubleCodes));
	}

	@Test
	public void readCodesListsEachKindWithDefinitionAndCauses() throws Exception {
		String stored = list(R.id.btnStored);
		String pending = list(R.id.btnPending);
		// The screenshot is taken while the pending list is on screen, before the permanent button
		// replaces it.
		AppDriver.png(tabs.getWindow().getDecorView(), new File("target/check_engine_pending.png"));
		String permanent = list(R.id.btnPermanent);

		assertTrue(stored, stored.contains("P0133\nDefine\nO2 Sensor Circuit Slow Response (Bank 1 Sensor 1)"));
		assertTrue(stored, stored.contains("1. Upstream oxygen sensor aged or contaminated"));
		assertTrue(stored, stored.contains("P0300\nDefine\nRandom/Multiple Cylinder Misfire Detected"));
		assertTrue(pending, pending.contains("P0171\nDefine\nSystem Too Lean (Bank 1)"));
		// P0128 has no row in the cause table, so its definition falls back to the not-found text
		// and the list still shows the code.
		assertTrue(pending, pending.contains("P0128\nDefine\nData not found in database."));
		assertTrue(permanent, permanent.contains("P0420\nDefine\nCatalyst System Efficiency Below Threshold (Bank 1)"));
		assertTrue(permanent, permanent.contains("1. Worn catalytic converter"));
		// Reading the codes also writes the database: a MIL status of 1 and a trouble-code row for
		// the VIN that includes the permanent P0420.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		assertEquals(1, db.getVehicleStatusForVIN(SavedVehicle.VIN).getMilStatus());
		assertTrue(db.getVehicleTroubleCodesForVIN(SavedVehicle.VIN).getTroubleCodes().contains("P0420"));
		db.close();
	}

	@Test
	public void clearCodesAsksToStopTheEngineThenClears() throws Exception {
		// another car's saved code history
		VehicleTroubleCodesBean other = new VehicleTroubleCodesBean();
		// A second VIN's row is inserted before clearing, so the test can prove the clear deletes
		// only the current VIN's codes.
		other.setVinNumber("2G1WF52E459123456");
		other.setTroubleCodes("P0301");
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertVehicleTroubleCodes(other);
		db.close();
		// Clearing takes two confirmations: the first OK leads to a dialog asking for the engine
		// to be turned off, while the car still reports a running engine.
		tabs.findViewById(R.id.btnReset).performClick();
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		AppDriver.waitFor(() -> AppDriver.dialog() != null);
		assertTrue(AppDriver.text(AppDriver.dialog().getWindow().getDecorView()).contains("Turn engine \"OFF\"."));

		// With rpm set to 0, the second OK gets past the engine-off prompt and sends the clear,
		// which leads to the success dialog.
		driver.car.set("rpm", "0");
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		AppDriver.waitFor(() -> AppDriver.dialog() != null);
		assertTrue(AppDriver.text(AppDriver.dialog().getWindow().getDecorView()).contains("Trouble codes cleared successfully."));
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		// its engine check ("Retrieving Engine Data...") ends
		AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// After the clear, the car reports no stored codes and the MIL off, the current VIN's
		// trouble-code row is gone, and the other VIN's P0301 row is left alone.
		assertEquals("", driver.car.get("stored"));
		assertEquals("0", driver.car.get("mil"));
		db = new DBHelper(RuntimeEnvironment.getApplication());
		assertNull(db.getVehicleTroubleCodesForVIN(SavedVehicle.VIN));
		assertEquals("P0301", db.getVehicleTroubleCodesForVIN("2G1WF52E459123456").getTroubleCodes());
		db.close();
		assertEquals("No stored trouble codes available\n", list(R.id.btnStored));
		assertEquals("No pending trouble codes available\n", list(R.id.btnPending));
		assertEquals("No permanent trouble codes available\n", list(R.id.btnPermanent));

		// back on the screen later: 04 leaves the permanent code, which is listed alone
		tabs = Robolectric.buildActivity(AppMainFragmentActivity.class, tabs.getIntent()).setup().get();
		// The rebuilt activity reads the car again; a status row of only P0420 means stored and
		// pending are now empty.
		AppDriver.waitFor(() -> "P0420".equals(SavedVehicle.statusCodes()));
		assertEquals("No stored trouble codes available\n", list(R.id.btnStored));
		assertTrue(list(R.id.btnPermanent).startsWith("P0420\nDefine\nCatalyst System Efficiency Below"));
	}

	@Test
	public void refreshAfterTheCarStopsReportingListsNoCodes() throws Exception {
		// All three lists are emptied and the MIL switched off before Refresh, so the next read
		// returns nothing.
		driver.car.set("stored", "");
		driver.car.set("pending", "");
		driver.car.set("permanent", "");
		driver.car.set("mil", "0");
		tabs.findViewById(R.id.btnRefresh).performClick();
		// Refresh shows a progress dialog; once it has closed, the read and its database writes
		// are finished.
		AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("No stored trouble codes available\n", list(R.id.btnStored));
		assertEquals("No pending trouble codes available\n", list(R.id.btnPending));
		assertEquals("No permanent trouble codes available\n", list(R.id.btnPermanent));
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// The refresh overwrites the saved MIL status, from the 1 written in setUp to 0.
		assertEquals(0, db.getVehicleStatusForVIN(SavedVehicle.VIN).getMilStatus());
		db.close();
	}

	@Test
	public void refreshWhenNoProtocolIsFoundClosesTheProgressDialog() throws Exception {
		// "AT DPN" answers "AB": no protocol number
		driver.car.set("protocol", "B");
		tabs.findViewById(R.id.btnRefresh).performClick();
		// busy is checked right after the tap to prove the progress dialog opened; the wait below
		// proves it also closes when no protocol number comes back.
		assertTrue(VehicleTabs.busy());
		assertTrue(AppDriver.waitFor(() -> !VehicleTabs.busy()));
	}

	@Test
	public void saveWritesThePdfAndHandsItToEmail() throws Exception {
		// External storage is marked mounted so the PDF can be written under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tabs.findViewById(R.id.btnSave).performClick();
		// Save starts a chooser; the mail intent it wraps is read from its EXTRA_INTENT.
		AppDriver.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);

		Intent mail = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "OBD/V1.0/TroubleCodes"), pdf.getParentFile());
		// The file name starts with the make, model and year joined by underscores, followed by a
		// suffix this test does not check.
		assertTrue(pdf.getName().startsWith("Dodge_Caravan_2005_"));
		PdfReader reader = new PdfReader(pdf.getPath());
		String text = "";
		// PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive;
		// the text of every page is joined, so a code on any page still matches.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text += PdfTextExtractor.getTextFromPage(reader, page) + "\n";
		}
		assertTrue(text, text.contains("VIN: " + SavedVehicle.VIN));
		// every code read, stored to permanent, with its definition or the not-found text
		assertTrue(text, text.contains("P0133") && text.contains("P0300") && text.contains("P0128"));
		assertTrue(text, text.contains("P0420 Catalyst System"));
	}
}
