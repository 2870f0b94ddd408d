package com.jalretra.uci.android;

import static com.jalretra.uci.android.VehicleSteps.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.util.Preferences;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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

	@Test
	public void disconnectIsReportedAndATapReconnects() throws Exception {
		driver = new AppDriver();
		Preferences.setEmail("jo@example.com");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		VehicleSteps.saved("1D4GP00R55B123456", "Van", 2005, "Dodge", "Caravan", 3.3f, 100505472L);
		MyVehiclesActivity screen = AppDriver.show(MyVehiclesActivity.class, null);
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		VehicleSteps.ok();

		driver.adapter.goAway();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("disconnected from your vehicle")));
		TextView status = screen.findViewById(R.id.txtDeviceStatus);
		assertEquals(screen.getString(R.string.title_not_connected), status.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.red_app), status.getCurrentTextColor());
		assertTrue(AppDriver.waitFor(() -> BackendServer.sessionReports().size() == 1));
		assertTrue(BackendServer.sessionReports().get(0).get("data").contains("\"car_model\":\"Caravan\""));
		AppDriver.png(screen.getWindow().getDecorView(), new File("target/connection_watch.png"));
		VehicleSteps.ok();

		driver.adapter.comeBack();
		status.performClick();
		assertTrue(AppDriver.waitFor(() -> dialogText().contains("connected to your vehicle")));
		assertEquals(screen.getString(R.string.device_connected), status.getText().toString());
		assertEquals("1D4GP00R55B123456", Preferences.getVIN_Curr());
	}
}
