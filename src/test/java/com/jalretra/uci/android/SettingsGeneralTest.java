/*
 * Tests Settings ▸ General on the tabbed main screen. Each test saves a vehicle, opens the
 * Settings tab through VehicleTabs and taps the page's rows or buttons. The main field is shared
 * with the page helper, so a test must assign it before calling page. The tests check the text of
 * the Profile, Terms, Support and version pages, the hardware page once the adapter has gone, the
 * Registration and Logout rows, the error-report mail's two log attachments, and that the unit
 * choices carry over to the Monitor gauges.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import com.jalretra.uci.android.activity.RegistrationActivity;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.views.Speedometer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Settings ▸ General, reached from the menu's Settings item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsGeneralTest {

	private AppDriver driver;
	/**
	 * Set by each test, and then also read by page.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Saves a vehicle (VIN, make, model, year and a number) so the main screen can open with a
		// current vehicle.
		VehicleTabs.saveVehicle(VehicleTabs.VIN, "Dodge", "Caravan", 2005, 100505472L);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** Taps a row of the General page, waits for the page it shows to hold the text, goes back. */
	private void page(int row, String shows) {
		main.findViewById(row).performClick();
		// The expected text doubles as the failure message, so a failure names the page that
		// lacked it.
		assertTrue(shows, AppDriver.waitFor(() -> VehicleTabs.text(main).contains(shows)));
		main.onBackPressed();
		// After going back to the General page, queued work is given time to run before the next
		// row is tapped.
		AppDriver.idle(100);
	}

	@Test
	public void pagesShowProfileTermsSupportAndVersions() throws Exception {
		// The profile values are saved before the screen opens, so the Profile page can show the
		// e-mail.
		Preferences.setFName("Jo");
		Preferences.setLName("Doe");
		Preferences.setProfileEmail("jo.doe@mail.example");
		main = VehicleTabs.open(VehicleTabs.SETTINGS);
		page(R.id.rlProfile, "jo.doe@mail.example");
		page(R.id.rlTermsConditions, "The diagnostics are given as information only.");
		page(R.id.rlTechSupport, "Technical support: support@obd-service.example");
		page(R.id.rlSoftVer, "Software Version: 1.0");
		// The hardware row is not passed through page: two texts are checked and a screenshot is
		// taken while the page is still open.
		main.findViewById(R.id.rlHardVer).performClick();
		assertTrue(AppDriver.waitFor(() -> VehicleTabs.text(main).contains("Serial #: SI0000123456")));
		assertTrue(VehicleTabs.text(main).contains("Firmware: v4.2.0\nMfr: OBD Stand-in Works"));
		AppDriver.png(main.getWindow().getDecorView(), new File("target/hardware.png"));
	}

	@Test
	public void hardwareVersionWithTheAdapterGoneClosesItsDialog() throws Exception {
		main = VehicleTabs.open(VehicleTabs.SETTINGS);
		// Dropping the adapter brings up the disconnection dialog, which must be dismissed before
		// the row can be tapped.
		driver.adapter.goAway();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("disconnected from your vehicle")));
		VehicleSteps.ok();
		main.findViewById(R.id.rlHardVer).performClick();
		assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.txtHardwareVersion) != null));
		// With no adapter, the hardware page still opens, and it must end up no longer busy rather
		// than waiting forever.
		assertTrue(AppDriver.waitFor(() -> !VehicleTabs.busy()));
	}

	@Test
	public void registrationAndLogoutOpenRegistration() throws Exception {
		main = VehicleTabs.open(VehicleTabs.SETTINGS);
		main.findViewById(R.id.rlRegistration).performClick();
		Activity registration = AppDriver.follow(main);
		assertTrue(registration instanceof RegistrationActivity);
		// This extra tells RegistrationActivity that it was opened from the menu.
		assertTrue(registration.getIntent().getBooleanExtra("FromMenuRegistration", false));
		registration.onBackPressed();
		// Going back returns to the main screen, which follow hands back so that Logout can be
		// tapped.
		main = AppDriver.follow(registration);
		main.findViewById(R.id.rlLogout).performClick();
		assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportErrorMailsTheAppAndObdLogs() throws Exception {
		main = VehicleTabs.open(VehicleTabs.SETTINGS);
		main.findViewById(R.id.rlReportError).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// There are two attachments: the app log first, then the OBD log, which holds the commands
		// sent.
		assertEquals(2, files.size());
		assertTrue(files.get(0).getPath().endsWith("/ Log.txt"));
		assertTrue(new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath())).contains("Session created"));
		assertTrue(new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath())).contains("[Sent] 09 02"));
	}

	@Test
	public void unitChoicesAreKeptAndGaugesFollowThem() throws Exception {
		main = VehicleTabs.open(VehicleTabs.SETTINGS);
		main.findViewById(R.id.btnCelsius).performClick();
		main.findViewById(R.id.btnKilometer).performClick();
		// Both unit buttons are pressed before switching tabs, so the Monitor gauges read in
		// Celsius and kilometres.
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// the Monitor tab (Robolectric's TabHost keeps no tab views to click)
		tabs.setCurrentTab(1);
		// 83 is the temperature the Monitor tab is expected to show in Celsius, and 60 the
		// speedometer's value in kilometres.
		assertTrue(AppDriver.waitFor(() -> VehicleTabs.text(main).contains("83\noC")));
		Speedometer speed = (Speedometer) main.findViewById(R.id.speedometer);
		assertTrue(AppDriver.waitFor(() -> speed.getCurrentSpeed() == 60f));
	}
}
