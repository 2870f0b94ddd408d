/*
 * Checks the registration screen and its terms page against the stub backend, whose BackendServer
 * records each sign-up. Each test opens the screen through FirstRun, types or taps, and then reads
 * the dialog text, the stored e-mail and the next activity started. The last test measures the app
 * log and the command log before and after an action, so it does not depend on what earlier runs
 * wrote to them.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.brivetia.crashlog.Globals;
import com.jalretra.uci.android.activity.RegistrationActivity;
import com.jalretra.uci.android.activity.VehicleIdentificationActivity;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** The registration screen: sign up, a bad e-mail, skip, help; the logs growing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {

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
	public void signUpThenVehicleIdentification() throws Exception {
		Activity registration = FirstRun.registration();
		AppDriver.png(registration.getWindow().getDecorView(), new File("target/registration.png"));
		FirstRun.type(registration, R.id.edtFirstName, "Ann");
		FirstRun.type(registration, R.id.edtLastName, "Lee");
		// This address is rejected with a dialog, while the same address with a further domain
		// part is accepted below.
		FirstRun.type(registration, R.id.edtEmail, "ann.lee@mail");
		registration.findViewById(R.id.btnContinue).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
		// The dialog's text lines are joined in view order: title, message, then the button label.
		assertEquals("JalreTra\nPlease enter your valid email address\nOK\n",
				AppDriver.text(AppDriver.dialog().getWindow().getDecorView()));
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();

		FirstRun.type(registration, R.id.edtEmail, "ann.lee@mail.example");
		registration.findViewById(R.id.btnContinue).performClick();
		// The screen finishes only after the sign-up goes through.
		assertTrue(AppDriver.waitFor(() -> registration.isFinishing()));
		// The stub keeps each sign-up's form fields by name; this is the first and only one.
		Map<String, String> signup = BackendServer.signups().get(0);
		assertEquals("Ann Lee ann.lee@mail.example",
				signup.get("fname") + " " + signup.get("lname") + " " + signup.get("email"));
		assertEquals("ann.lee@mail.example", Preferences.getEmail());
		assertEquals(VehicleIdentificationActivity.class.getName(), next(registration));
	}

	@Test
	public void skipGoesOnWithoutSigningUp() {
		Activity registration = FirstRun.registration();
		// Continue with every field empty asks to skip registration instead of signing up.
		registration.findViewById(R.id.btnContinue).performClick();
		Dialog skip = ShadowDialog.getLatestDialog();
		assertEquals("Skip JalreTra App Registration\n", AppDriver.text(skip.findViewById(R.id.txtContent)));
		// The second button confirms the skip.
		skip.findViewById(R.id.btnButton2).performClick();
		assertEquals(VehicleIdentificationActivity.class.getName(), next(registration));
		assertTrue(BackendServer.signups().isEmpty());
		// Nothing is sent and no e-mail is stored when the user skips.
		assertNull(Preferences.getEmail());
	}

	@Test
	public void termsLinkShowsThePolicyToAgreeTo() throws Exception {
		Activity registration = FirstRun.registration();
		registration.findViewById(R.id.layoutPrivacy).performClick();
		Activity terms = AppDriver.follow(registration);
		// The web view's text arrives asynchronously, so it is polled.
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(terms.findViewById(R.id.webview))
				.startsWith("Privacy Statement\n\nThe app sends your name, e-mail")));
		AppDriver.png(terms.getWindow().getDecorView(), new File("target/terms_agree.png"));
		assertEquals("Read the terms and tap Agree to continue.\n", FirstRun.help(terms));
		AppDriver.dialog().dismiss();
		// Continue before the checkbox is ticked brings up a dialog, and OK dismisses it.
		terms.findViewById(R.id.btnContinue).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		((CheckBox) terms.findViewById(R.id.chkTermsCond)).setChecked(true);
		terms.findViewById(R.id.btnContinue).performClick();
		// Agreeing returns to the registration screen.
		assertEquals(RegistrationActivity.class.getName(), next(terms));
	}

	@Test
	public void helpShowsTheRegistrationHelp() {
		assertEquals("Enter your first and last name and your e-mail. A 16-digit rewards number is optional.\n",
				FirstRun.help(FirstRun.registration()));
	}

	@Test
	public void appLogAndCommandLogGrow() {
		File folder = new File(Globals.FOLDER_MAIN_DIR, "OBD/V" + Globals.APP_VERSION);
		// File names are used exactly as they are, including the leading space.
		File appLog = new File(folder, " Log.txt");
		File commandLog = new File(folder, "ObdCommandLog.txt");
		// Measured before the screen opens, so the test holds even when the log already has
		// content.
		long appLogSize = appLog.length();
		Activity registration = FirstRun.registration();
		// No wait is needed here: opening the screen has already written to the app log.
		assertTrue(appLog.length() > appLogSize);

		long commandLogSize = commandLog.length();
		registration.findViewById(R.id.btnContinue).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnButton2).performClick();
		Activity identification = AppDriver.follow(registration);
		// The command log grows only once the identification screen talks to the adapter, so it is
		// polled.
		assertTrue(AppDriver.waitFor(() -> commandLog.length() > commandLogSize));
		// the screen goes on with the VIN it read: its requests end with the model list
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(identification.findViewById(R.id.spnModel))
				.equals("Please select vehicle model\n")));
	}

	/** The screen that {@code screen} started, by class name. */
	private static String next(Activity screen) {
		// Takes the next started intent from the shadow's queue, so a second call sees the one
		// after it.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}
}
