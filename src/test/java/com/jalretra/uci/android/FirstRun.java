/*
 * Builds the start screens step by step, each helper calling the one before it: terms from the
 * splash, pairing from terms, connecting from pairing and registration from connecting. A test can
 * start from whichever screen it needs. Each step taps the screen's control and follows the
 * activity that the tap started.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalretra.uci.android.activity.SplashScreenActivity;
import com.jalretra.uci.android.util.Utils;

/** A user's first run through the start screens, shared by the start screens' tests. */
class FirstRun {

	/** Splash, then the terms screen with its first-run hint closed. */
	static Activity terms() {
		Activity splash = AppDriver.show(SplashScreenActivity.class, null);
		// Lets 3000 ms of looper time pass before following the splash to the next screen.
		AppDriver.idle(3000);
		Activity terms = AppDriver.follow(splash);
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		return terms;
	}

	/** Terms, then Get Started: the pairing screen. */
	static Activity pairing() {
		Activity terms = terms();
		terms.findViewById(R.id.btnContinue).performClick();
		return AppDriver.follow(terms);
	}

	static Activity connecting() {
		return connecting(pairing());
	}

	/** Pairing with Bluetooth on, the paired adapter chosen in the list: the connecting screen. */
	static Activity connecting(Activity pair) {
		pair.findViewById(R.id.btnBT).performClick();
		Activity list = AppDriver.follow(pair);
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// Chooses the first row of the paired-devices list.
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		// Robolectric does not pass activity results back by itself, so the list's result code and
		// intent are handed to the pairing screen here.
		shadowOf(pair).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		return AppDriver.follow(pair);
	}

	/** Connected, then the registration screen. */
	static Activity registration() {
		Activity connecting = connecting();
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(connecting.findViewById(R.id.txtDeviceStatus))
				.equals("Connected\n")));
		// After Connected shows, another 1000 ms pass before following the screen on to
		// registration.
		AppDriver.idle(1000);
		return AppDriver.follow(connecting);
	}

	/** Taps the screen's "?" and returns the help text the dialog shows. */
	static String help(Activity screen) {
		Utils.dialog = null;
		screen.findViewById(R.id.imgQuestionMark).performClick();
		AppDriver.waitFor(() -> AppDriver.dialog() != null);
		return AppDriver.text(AppDriver.dialog().findViewById(R.id.webview));
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
