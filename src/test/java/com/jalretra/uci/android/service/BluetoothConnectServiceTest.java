/*
 * Tests BluetoothConnectService against an adapter paired through Elm327Host. The handler collects
 * the arg1 of every state change in order. waitForState idles the main looper until the wanted
 * state appears, then asserts it is the last one seen. The connect test expects CONNECTING first,
 * a socket once connected, and both socket and application-level service cleared by stop. The
 * out-of-reach test expects NOT_CONNECTED and no socket.
 */
package com.jalretra.uci.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adapter.Elm327Adapter;
import stubs.adapter.Elm327Host;

/** connect reaches state 3 with a socket on the paired adapter, and state 6 when it is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectServiceTest {

	/**
	 * State changes in order of arrival, added only by the handler on the main looper.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.MESSAGE_STATE_CHANGE) {
				states.add(msg.arg1);
			}
		}
	};
	private BluetoothDevice device;

	@Before
	public void setUp() {
		// Granted before pairing, ahead of any Bluetooth call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		device = Elm327Host.pair("OBDII", "00:1D:A5:68:98:8B");
	}

	@Test
	public void connectsToThePairedAdapter() throws Exception {
		BluetoothConnectService service = new BluetoothConnectService(RuntimeEnvironment.getApplication(), handler);
		// Registered on the application so the test can show that stop clears it.
		JalreTraApplication.getAppContext().setBtConnectService(service);
		service.connect(device);
		waitForState(BluetoothConnectService.STATE_CONNECTED);

		assertEquals(BluetoothConnectService.STATE_CONNECTED, service.getState());
		assertNotNull(service.mmSocket);
		// CONNECTING is reported before CONNECTED.
		assertEquals(Integer.valueOf(BluetoothConnectService.STATE_CONNECTING), states.get(0));

		// a reconnect tap stops the service; the screens then make and connect a new one
		service.stop();
		assertNull(service.mmSocket);
		assertNull(JalreTraApplication.getAppContext().getBtConnectService());
	}

	@Test
	public void failedConnectionReportsState6() throws Exception {
		// The adapter goes out of reach before the connect starts.
		new Elm327Host(new Elm327Adapter("vehicle_profile.properties")).goAway();
		BluetoothConnectService service = new BluetoothConnectService(RuntimeEnvironment.getApplication(), handler);
		service.connect(device);
		waitForState(BluetoothConnectService.STATE_NOT_CONNECTED);

		assertEquals(BluetoothConnectService.STATE_NOT_CONNECTED, service.getState());
		assertNull(service.mmSocket);
	}

	private void waitForState(int state) throws InterruptedException {
		// Five-second limit. Each pass sleeps and then idles the main looper, so state messages
		// posted from the service's work reach the handler.
		long end = System.currentTimeMillis() + 5000;
		while (!states.contains(state) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last state is asserted, not only its presence, so a change after the expected state
		// fails the test.
		assertEquals(state, (int) states.get(states.size() - 1));
	}
}
