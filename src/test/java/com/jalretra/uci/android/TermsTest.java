/*
 * Runs the first-run terms screen through FirstRun. The terms link loads the policy from the
 * backend into the web view, and Continue leads to device pairing. The help shows text from the
 * backend, and a second start after registration goes to My Vehicles. Each test gets a fresh
 * AppDriver, which is closed after it.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalretra.uci.android.activity.DeviceSetupPairActivity;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.activity.SplashScreenActivity;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The terms screen's policy and help from the backend, Get Started, a second start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TermsTest {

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
	public void termsLinkShowsThePolicyFromTheBackend() throws Exception {
		Activity terms = FirstRun.terms();
		terms.findViewById(R.id.txtTermsCond).performClick();
		// The policy loads asynchronously, so the test waits on the web view's text instead of
		// reading it once.
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(terms.findViewById(R.id.webview))
				.startsWith("Privacy Statement\n\nThe app sends your name, e-mail")));
		AppDriver.png(terms.getWindow().getDecorView(), new File("target/terms.png"));

		terms.findViewById(R.id.btnContinue).performClick();
		// Continue from the terms screen starts the pairing screen.
		assertEquals(DeviceSetupPairActivity.class, AppDriver.follow(terms).getClass());
	}

	@Test
	public void helpShowsTheTermsHelpFromTheBackend() {
		// The help text is compared exactly, trailing newline included.
		assertEquals("Read the terms and tap Agree to continue.\n", FirstRun.help(FirstRun.terms()));
	}

	@Test
	public void secondStartGoesToMyVehicles() {
		Activity registration = FirstRun.registration();
		FirstRun.type(registration, R.id.edtFirstName, "Ann");
		FirstRun.type(registration, R.id.edtLastName, "Lee");
		FirstRun.type(registration, R.id.edtEmail, "ann.lee@mail.example");
		registration.findViewById(R.id.btnContinue).performClick();
		// Continue saves the e-mail asynchronously; waiting for it means registration has finished
		// before the restart.
		assertTrue(AppDriver.waitFor(() -> "ann.lee@mail.example".equals(Preferences.getEmail())));
		// the vehicle identification screen sets this when it saves the vehicle
		Preferences.setShowRegStatus(false);

		Activity splash = AppDriver.show(SplashScreenActivity.class, null);
		AppDriver.idle(3000);
		// With registration stored and the flag cleared, the splash skips the first-run screens.
		assertEquals(MyVehiclesActivity.class, AppDriver.follow(splash).getClass());
	}
}
