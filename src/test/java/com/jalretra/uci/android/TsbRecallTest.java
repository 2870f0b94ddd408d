/*
 * Tests the TSB/Recall tab of a saved vehicle. The bulletin and recall lists load from the backend
 * by model-year id, and the filter field narrows whichever list is shown. The recall info icon
 * opens Constants.URL_NHTSA_INFO in a browser. A vehicle without recalls and a stopped backend
 * both end on the empty-list text. Each test waits until loading is over, judged by
 * VehicleTabs.busy, before it taps anything.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.jalretra.uci.android.util.Constants;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/** TSB/Recall tab, the lists of the vehicle's model-year id from the Edmunds stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TsbRecallTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void bulletinsAndRecallsLoadFilterAndLinkToNhtsa() throws Exception {
		// The tab asks the backend for lists by the model-year id saved here.
		VehicleTabs.saveVehicle(VehicleTabs.VIN, "Dodge", "Caravan", 2005, 100505472L);
		Activity main = VehicleTabs.open(VehicleTabs.TSB_RECALL);
		// Waits for both the first bulletin and the closing of the progress dialog, so the list is
		// complete before it is checked.
		assertTrue(AppDriver.waitFor(() -> VehicleTabs.text(main).contains("Transmission") && !VehicleTabs.busy()));
		assertTrue(VehicleTabs.text(main).contains("Engine Controls"));
		AppDriver.png(main.getWindow().getDecorView(), new File("target/tsb.png"));

		((EditText) main.findViewById(R.id.edtFilter)).setText("cold");
		// The filter applies as the text changes; the short idle lets the list refresh.
		AppDriver.idle(100);
		assertFalse(VehicleTabs.text(main).contains("Engine Controls"));
		assertTrue(VehicleTabs.text(main).contains("Transmission"));

		main.findViewById(R.id.btnRecall).performClick();
		AppDriver.idle(100);
		assertTrue(VehicleTabs.text(main).contains("POWER TRAIN:AUTOMATIC TRANSMISSION"));
		((EditText) main.findViewById(R.id.edtFilter)).setText("harness");
		AppDriver.idle(100);
		assertFalse(VehicleTabs.text(main).contains("POWER TRAIN"));
		((ExpandableListView) main.findViewById(R.id.expListViewRECALL)).expandGroup(0);
		AppDriver.idle(100);
		assertTrue(VehicleTabs.text(main).contains("05V456000"));

		main.findViewById(R.id.imgRecallInfo).performClick();
		// The info icon starts an ACTION_VIEW intent whose data is the URL constant.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Constants.URL_NHTSA_INFO, browser.getDataString());
	}

	@Test
	public void vehicleWithoutRecallsShowsEmptyLists() throws Exception {
		// The car reports this VIN, which matches the vehicle saved below with model-year id 0.
		driver.car.set("vin", "WVWZZZ1KZ9W123456");
		VehicleTabs.saveVehicle("WVWZZZ1KZ9W123456", "Volkswagen", "Golf", 2009, 0L);
		Activity main = VehicleTabs.open(VehicleTabs.TSB_RECALL);
		// Waits until a servicebulletin request has reached the backend and loading has ended.
		assertTrue(AppDriver.waitFor(() -> BackendServer.requests().toString().contains("servicebulletin") && !VehicleTabs.busy()));
		main.findViewById(R.id.btnRecall).performClick();
		AppDriver.idle(100);
		assertTrue(VehicleTabs.text(main).contains("No TSB/Recall found"));
	}

	@Test
	public void failedLoadLeavesEmptyListsToTap() throws Exception {
		VehicleTabs.saveVehicle(VehicleTabs.VIN, "Dodge", "Caravan", 2005, 100505472L);
		// the backend unreachable: its port closed, every request refused
		BackendServer.stop();
		Activity main = VehicleTabs.open(VehicleTabs.TSB_RECALL);
		// A failed load shows an error dialog, and the test waits for it and for loading to end.
		assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null && !VehicleTabs.busy()));
		main.findViewById(R.id.btnTsb).performClick();
		AppDriver.idle(100);
		((EditText) main.findViewById(R.id.edtFilter)).setText("shift");
		main.findViewById(R.id.btnRecall).performClick();
		AppDriver.idle(100);
		// Even with a filter typed, the list shows the empty text.
		assertTrue(VehicleTabs.text(main).contains("No TSB/Recall found"));
	}
}
