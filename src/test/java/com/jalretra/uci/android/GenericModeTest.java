/*
 * Drives the app under Robolectric through AppDriver for the case where the vehicle's VIN is found
 * nowhere. Before each test the simulated car is set to report an unknown VIN and the adapter
 * address is saved as the current one; after each test the driver is closed. The tests follow the
 * path from VehicleIdentificationActivity to GlobalOptActivity and on to MenuActivity: Yes loads
 * the generic cause table, No goes back to identification, an empty VIN read still allows Yes, and
 * with no saved adapter the user picks one from a list. Started activities are read from
 * Robolectric shadows, and AppDriver.waitFor polls for work that finishes later.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalretra.uci.android.activity.GlobalOptActivity;
import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.activity.VehicleIdentificationActivity;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Generic mode: a VIN found nowhere leads to GlobalOptActivity; Yes loads the generic cause table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenericModeTest {

	/**
	 * Every test's car reports this VIN unless it is overwritten; the first test expects it in the
	 * mail text and then in Preferences.
	 */
	private static final String UNKNOWN_VIN = "JH4KA7561PC008269";

	private AppDriver driver;

	@Before
	public void paired() throws Exception {
		driver = new AppDriver();
		driver.car.set("vin", UNKNOWN_VIN);
		// With a saved adapter address the screens connect straight away;
		// adapterPickedFromTheListIsConnected clears it to reach the device list instead.
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
	}

	@After
	public void close() {
		driver.close();
	}

	@Test
	public void vinFoundNowhereGoesGenericAndBack() throws Exception {
		Activity identify = AppDriver.show(VehicleIdentificationActivity.class, null);
		// waitFor returns a boolean, and the assertion turns a condition that never holds into a
		// failure at this step.
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("Vehicle details not found")));
		VehicleSteps.ok();
		// OK starts two activities, and getNextStartedActivity returns them in start order: the
		// generic screen first, then an intent that wraps the mail in EXTRA_INTENT.
		Intent generic = shadowOf(identify).getNextStartedActivity();
		Intent mail = shadowOf(identify).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(UNKNOWN_VIN));

		// The captured intent is passed on, so GlobalOptActivity starts with the intent the
		// identification screen built.
		Activity screen = AppDriver.show(GlobalOptActivity.class, generic);
		Dialog readingVin = ShadowDialog.getLatestDialog();
		// The latest dialog is the VIN reading; waiting until it hides lets the read finish before
		// the screenshot and the Yes click.
		assertTrue(AppDriver.waitFor(() -> !readingVin.isShowing()));
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/generic.png"));
		screen.findViewById(R.id.btnYes).performClick();
		// peek leaves the started intent queued, whereas getNextStartedActivity would remove it.
		assertTrue(AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		assertEquals(UNKNOWN_VIN, Preferences.getVIN_Curr());
		DBHelper db = new DBHelper(screen);
		// Yes stores the VIN and loads five cause rows under this key.
		assertEquals(5, db.getTroubleCauseInfoCount("Generic_Generic_1800"));
		db.close();

		Activity menu = AppDriver.follow(screen);
		assertEquals(MenuActivity.class, menu.getClass());
		// The field is named normalMode, but the view is imgGenericMode; clicking it leads back to
		// identification.
		View normalMode = menu.findViewById(R.id.imgGenericMode);
		assertEquals(View.VISIBLE, normalMode.getVisibility());
		normalMode.performClick();
		assertEquals(VehicleIdentificationActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noReturnsToIdentification() {
		Activity screen = AppDriver.show(GlobalOptActivity.class, null);
		screen.findViewById(R.id.btnNo).performClick();
		// No turns the global-opt flag off before returning to identification.
		assertFalse(Preferences.isGlobalOptMode());
		assertEquals(VehicleIdentificationActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noVinReadStillGoesGeneric() throws Exception {
		// An empty VIN means no VIN is read, so the screen shows the vehicle list dialog, which
		// back dismisses.
		driver.car.set("vin", "");
		Activity screen = AppDriver.show(GlobalOptActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvVehicles) != null));
		ShadowDialog.getLatestDialog().onBackPressed();
		screen.findViewById(R.id.btnYes).performClick();
		assertTrue(AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		// Even without a VIN, Yes still leads to MenuActivity and loads the same five rows.
		assertEquals(MenuActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
		DBHelper db = new DBHelper(screen);
		assertEquals(5, db.getTroubleCauseInfoCount("Generic_Generic_1800"));
		db.close();
	}

	/** No adapter saved: the one the user picks in the device list is connected and its VIN read. */
	@Test
	public void adapterPickedFromTheListIsConnected() throws Exception {
		// With no saved address, the screen announces a new dongle, and OK opens the device list.
		Preferences.setOBDMACAddCurr(null);
		Activity screen = AppDriver.show(GlobalOptActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains(screen.getString(R.string.new_obd_dongle_found))));
		VehicleSteps.ok();
		Activity list = AppDriver.follow(screen);
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// Position 0 picks the first paired device.
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		// The list's result code and intent are handed back to the screen by hand, as its
		// onActivityResult would receive them.
		shadowOf(screen).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The VIN only appears in Preferences after the picked adapter has connected and the VIN
		// has been read.
		assertTrue(AppDriver.waitFor(() -> UNKNOWN_VIN.equals(Preferences.getVIN_Curr())));
		assertEquals(BluetoothConnectService.STATE_CONNECTED, JalreTraApplication.getAppContext().getBtConnectService().getState());
	}
}
