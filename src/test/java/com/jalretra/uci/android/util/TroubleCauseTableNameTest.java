/*
 * Checks that Utils.getTroubleCauseTableName names the same table that the server's CREATE TABLE
 * made, even for an awkward make and model. Without a vehicle it looks the vehicle up by VIN and
 * returns null for an unknown one. The backend is started before each test and stopped after it.
 */
package com.jalretra.uci.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.parser.JsonHelper;
import com.quarovel.obdwebservice.APIRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The cause table the screens look codes up in is the one the server's CREATE TABLE made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalreTraApplication.class)
public class TroubleCauseTableNameTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void nameIsTheTableTheServerCreates() throws Exception {
		VehicleIdentificationBean vehicle = new VehicleIdentificationBean();
		vehicle.setVinNumber("SALSF25417A123456");
		vehicle.setMake("Land Rover");
		// The leading space and the slash check that the built name still matches the server's for
		// such a model.
		vehicle.setModel(" Range Rover / Sport");
		vehicle.setYear(2007);
		// the request as VehicleIdentificationActivity.getTroubleShootCause sends it
		APIRequest request = new APIRequest("http://www.obd-service.example/service/service.php?action=gettroubleshootcause");
		request.setRequestMethod(APIRequest.RequestMethod.POST);
		request.addParam("make", vehicle.getMake());
		// The model goes through Utils.validateModelName, as the screen sends it.
		request.addParam("model", Utils.validateModelName(vehicle.getModel()));
		request.addParam("year", Integer.toString(vehicle.getYear()));
		GetTroubleShootCauseResponseBean reply = JsonHelper.parserTroubleShootCauseResponse(request.execute(
				RuntimeEnvironment.getApplication()).getData());
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// The table is created from the CREATE TABLE statement in the reply.
		db.createTroubleCauseTable(reply.getCreateTable());

		String table = Utils.getTroubleCauseTableName(vehicle, vehicle.getVinNumber());
		// The row lands in the table the lookup names, so a count of 1 below shows the two names
		// agree.
		db.insertTroubleCauseTable("INSERT INTO " + table + " (troublecode) VALUES ('P0420')");

		assertEquals(1, db.getTroubleCauseInfoCount(table));
		db.close();
	}

	@Test
	public void vehicleIsLookedUpByVinAndUnknownGivesNull() {
		VehicleIdentificationBean vehicle = new VehicleIdentificationBean();
		vehicle.setVinNumber("1D4GP00R55B123456");
		vehicle.setMake("Dodge");
		vehicle.setModel("Caravan");
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertVehicleIdentificationDetails(vehicle);
		db.close();

		// year unknown (-1): sent as "", so the name ends in "_"
		assertEquals("Dodge_Caravan_", Utils.getTroubleCauseTableName(null, "1D4GP00R55B123456"));
		// With no row for this VIN the lookup gives null.
		assertNull(Utils.getTroubleCauseTableName(null, "WVWZZZ1KZ9W000000"));
	}
}
