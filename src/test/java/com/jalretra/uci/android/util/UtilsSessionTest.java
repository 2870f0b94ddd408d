/*
 * Tests the usage session kept by Utils. setUp starts the backend, builds a plain activity and
 * saves the current vehicle and e-mail. onDeviceConnected makes a session row, stores its id and
 * an active status in Preferences, and sends HANDLER_MESSAGE_SESSION_CREATED. onDeviceDisconnect
 * reports the row to the backend once, even when called twice, and clears the status.
 */
package com.jalretra.uci.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The usage session: made on connect (row, id, status, what 1001), reported once on disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalreTraApplication.class)
public class UtilsSessionTest {

	private static final String VIN = "1D4GP00R55B123456";

	private Activity activity;
	/**
	 * The what values of the handler's messages, in order of arrival.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		VehicleIdentificationBean vehicle = new VehicleIdentificationBean();
		vehicle.setVinNumber(VIN);
		vehicle.setMake("Dodge");
		vehicle.setModel("Caravan");
		vehicle.setYear(2005);
		vehicle.setEngineSize(3.3f);
		DBHelper db = new DBHelper(activity);
		db.insertVehicleIdentificationDetails(vehicle);
		db.close();
		Preferences.setVIN_Curr(VIN);
		Preferences.setEmail("ann@mail.example");
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void connectKeepsTheNewSessionRowAndTellsTheHandler() {
		Utils.onDeviceConnected(activity, handler);
		// Idling the main looper delivers the message to the handler.
		shadowOf(Looper.getMainLooper()).idle();

		int id = Preferences.getSessionId();
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean session = db.getVehicleSessionInfo(id);
		db.close();
		assertTrue(id > 0);
		assertTrue(Preferences.getSessionStatus());
		assertEquals("Dodge", session.getCar_make());
		assertEquals(2005, session.getCar_year());
		assertEquals("ann@mail.example", session.getUser());
		assertEquals(Constants.HANDLER_MESSAGE_SESSION_CREATED, (int) messages.get(0));
	}

	@Test
	public void disconnectReportsTheSessionOnceWithItsGaugeFlags() throws Exception {
		Utils.onDeviceConnected(activity, null);
		// The id is read straight after the call, with no idle in between.
		int id = Preferences.getSessionId();
		// as a gauge view flags its use
		DBHelper db = new DBHelper(activity);
		VehicleSessionInfoBean session = db.getVehicleSessionInfo(id);
		// Only one gauge is flagged, so the report should say yes for gauge_rpm and no for the
		// untouched gauge_speed.
		session.setGauge_rpm(1);
		db.updateVehicleSessionInfo(id, session);
		db.close();

		// the screens see a disconnect twice (ACL disconnected, then Bluetooth off)
		Utils.onDeviceDisconnect(activity, id);
		Utils.onDeviceDisconnect(activity, id);

		// The report is sent off the main thread. The loop waits up to five seconds for the first
		// report, then 200 ms more, so a second report would be in before counting.
		long end = System.currentTimeMillis() + 5000;
		while (BackendServer.sessionReports().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		List<Map<String, String>> reports = BackendServer.sessionReports();
		assertEquals(1, reports.size());
		// The session arrives as JSON in the data field of the report.
		JSONObject report = new JSONObject(reports.get(0).get("data"));
		assertEquals("Caravan", report.getString("car_model"));
		assertEquals("yes", report.getString("gauge_rpm"));
		assertEquals("no", report.getString("gauge_speed"));
		assertFalse(Preferences.getSessionStatus());
	}
}
