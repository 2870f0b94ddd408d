/*
 * Checks the first-run pairing and connecting screens against the adapter stub in AppDriver.
 * FirstRun opens the screens, the status line is polled until it settles, and AppDriver.follow
 * returns the activity that a screen started next. One test silences the adapter before
 * connecting, so the attempt fails and offers a retry.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalretra.uci.android.activity.DeviceSetupPairActivity;
import com.jalretra.uci.android.activity.RegistrationActivity;
import com.jalretra.uci.android.service.BluetoothConnectService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pairing screens: connect to the paired adapter, fail and retry, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairConnectTest {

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
	public void connectsToTheChosenAdapterThenRegistration() throws Exception {
		Activity connecting = FirstRun.connecting();
		// AppDriver.text ends each text line with a newline, hence the trailing "\n".
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(connecting.findViewById(R.id.txtDeviceStatus))
				.equals("Connected\n")));
		// The state is read from the connect service that the application holds.
		assertEquals(BluetoothConnectService.STATE_CONNECTED, JalreTraApplication.getAppContext().getBtConnectService().getState());
		AppDriver.png(connecting.getWindow().getDecorView(), new File("target/connected.png"));
		// Gives the screen time to start the next screen on its own after connecting.
		AppDriver.idle(1000);
		assertEquals(RegistrationActivity.class, AppDriver.follow(connecting).getClass());
	}

	@Test
	public void silentAdapterFailsAndRetryGoesBackToPairing() throws Exception {
		// Silenced before the connecting screen opens, so the first attempt already fails.
		driver.adapter.goAway();
		Activity connecting = FirstRun.connecting();
		assertTrue(AppDriver.waitFor(() -> AppDriver.text(connecting.findViewById(R.id.txtDeviceStatus))
				.equals("Pairing Failed\n")));
		View retry = connecting.findViewById(R.id.btnRetry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertEquals(DeviceSetupPairActivity.class, AppDriver.follow(connecting).getClass());
	}

	@Test
	public void helpOnPairingAndConnecting() {
		String pairingHelp = "Plug the adapter into the OBD-II port, turn the ignition on and pair the adapter"
				+ " in the Bluetooth list.\n";
		Activity pair = FirstRun.pairing();
		assertEquals(pairingHelp, FirstRun.help(pair));
		// The help dialog is dismissed before moving on from the pairing screen. The connecting
		// screen shows the same help text.
		AppDriver.dialog().dismiss();
		assertEquals(pairingHelp, FirstRun.help(FirstRun.connecting(pair)));
	}
}
