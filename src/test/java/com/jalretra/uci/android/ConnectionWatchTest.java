/*
 * Checks how My Vehicles follows the adapter link. A dropped link gives a dialog, a red
 * not-connected status and one session report, and a tap on the status reconnects. A disconnect
 * broadcast for another device leaves a slow connect untouched, and a first start with nothing
 * saved asks about a new adapter. Each test builds its own AppDriver, and the first two call
 * returningUser before the screen is shown, so the saved address and vehicle are already there
 * when it starts.
 */
package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.TextView;

import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubs.backend.BackendServer;

/** Connection watch: the adapter goes away and comes back while My Vehicles is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionWatchTest {

	private AppDriver driver;

	@After
	public void close() {
		driver.close();
	}

	/** A returning user's vehicle, saved with the adapter's address. */
	private void returningUser() throws Exception {
		driver = new AppDriver();
		// The preferences are written before any screen is shown, since the screen reads them when
		// it starts.
		Preferences.setEmail("jo@example.com");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		VehicleSteps.saved("1D4GP00R55B123456", "Van", 2005, "Dodge", "Caravan", 3.3f, 100505472L);
	}

	@Test
	public void disconnectIsReportedAndATapReconnects() throws Exception {
		returningUser();
		MyVehiclesActivity screen = AppDriver.show(MyVehiclesActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		VehicleSteps.ok();

		// goAway drops the adapter with no user action; the app has to notice the loss by itself.
		driver.adapter.goAway();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("disconnected from your vehicle")));
		TextView status = screen.findViewById(R.id.txtDeviceStatus);
		assertEquals(screen.getString(R.string.title_not_connected), status.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.red_app), status.getCurrentTextColor());
		// Exactly one session report is sent for the disconnect, and its data field is JSON text
		// that carries the saved car's model.
		assertTrue(AppDriver.waitFor(() -> BackendServer.sessionReports().size() == 1));
		assertTrue(BackendServer.sessionReports().get(0).get("data").contains("\"car_model\":\"Caravan\""));
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/connection_watch.png"));
		VehicleSteps.ok();

		driver.adapter.comeBack();
		// The adapter is back, and a tap on the status view starts the reconnect.
		status.performClick();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		assertEquals(screen.getString(R.string.device_connected), status.getText().toString());
		assertEquals("1D4GP00R55B123456", Preferences.getVIN_Curr());
	}

	@Test
	public void anotherDeviceDisconnectingLeavesTheAdapterConnecting() throws Exception {
		returningUser();
		// the adapter is slow to answer: the app waits in "Connecting" until it does
		BluetoothSocket link = driver.device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// blockConnect holds connect on this socket until unblockConnect, which keeps the screen
		// in Connecting while the broadcast below arrives.
		shadowOf(link).blockConnect();
		MyVehiclesActivity screen = AppDriver.show(MyVehiclesActivity.class, null);
		TextView status = screen.findViewById(R.id.txtDeviceStatus);
		assertTrue(AppDriver.waitFor(() -> status.getText().toString().equals(screen.getString(R.string.device_connecting))));

		// A disconnect for another address must not count as the adapter dropping, so the status
		// stays Connecting.
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
		// Idles so the broadcast is delivered before the status is read.
		AppDriver.idle(100);
		assertEquals(screen.getString(R.string.device_connecting), status.getText().toString());
		shadowOf(link).unblockConnect();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		assertEquals(screen.getString(R.string.device_connected), status.getText().toString());
		assertEquals("1D4GP00R55B123456", Preferences.getVIN_Curr());
		// The service state shows the link itself is connected, not only the label.
		assertEquals(BluetoothConnectService.STATE_CONNECTED, JalreTraApplication.getAppContext().getBtConnectService().getState());
	}

	@Test
	public void firstStartWithNothingSavedAsksForTheNewAdapter() throws Exception {
		// No returningUser here: with no saved e-mail, address or vehicle, the screen asks about a
		// new adapter.
		driver = new AppDriver();
		MyVehiclesActivity screen = AppDriver.show(MyVehiclesActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains(screen.getString(R.string.new_obd_dongle_found))));
	}
}
