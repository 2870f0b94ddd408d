/*
 * Puts the app into the state that a saved vehicle leaves, then opens a tab screen through the
 * menu, the way a returning user reaches it. save stores the vehicle row and the current adapter,
 * VIN and e-mail, then fetches the vehicle's cause data from the stub backend with the app's own
 * APIRequest and loads it into the database. open shows the menu, confirms its connected dialog,
 * taps an item and builds the activity that the menu started. save must run before open.
 */
package com.jalretra.uci.android;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;
import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleStatusBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.ApiCrypter;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.quarovel.obdwebservice.APIRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The state VehicleIdentificationActivity's Save leaves (the vehicle row, the current VIN and adapter,
 * the vehicle's cause table from the backend), then the menu connected to the adapter and the tab
 * screen opened from its item, as MenuActivity starts it.
 */
public class SavedVehicle {

	/**
	 * The same VIN the tests use as their connected vehicle.
	 */
	public static final String VIN = "1D4GP00R55B123456";

	/** Saves the profile's vehicle (the backend decodes its VIN as a 2005 Dodge Caravan 3.3). */
	public static void save() throws Exception {
		// Only the identification fields are set; every other bean field keeps its default.
		VehicleIdentificationBean bean = new VehicleIdentificationBean();
		bean.setVinNumber(VIN);
		bean.setMacAddress(AppDriver.ADAPTER_ADDRESS);
		bean.setMake("Dodge");
		bean.setModel("Caravan");
		bean.setYear(2005);
		bean.setEngineSize(3.3f);
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertVehicleIdentificationDetails(bean);
		// The current adapter and VIN in Preferences are what the menu connects with and checks.
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		Preferences.setVIN_Curr(bean.getVinNumber());
		Preferences.setEmail("ann@mail.example");
		// as getTroubleShootCause and its "read_trouble_cause_file" reply
		APIRequest request = new APIRequest("http://www.obd-service.example/service/service.php?action=gettroubleshootcause");
		request.setRequestMethod(APIRequest.RequestMethod.POST);
		request.addParam("make", bean.getMake());
		// The model name goes through the same Utils.validateModelName normalisation the app
		// applies before asking.
		request.addParam("model", Utils.validateModelName(bean.getModel()));
		request.addParam("year", Integer.toString(bean.getYear()));
		// The reply carries both the table definition and the path of the data file to fetch.
		GetTroubleShootCauseResponseBean reply = JsonHelper.parserTroubleShootCauseResponse(
				request.execute(RuntimeEnvironment.getApplication()).getData().toString());
		// The table is created before its rows are inserted from the file.
		db.createTroubleCauseTable(reply.getCreateTable());
		APIRequest file = new APIRequest(reply.getFilepath());
		file.setRequestMethod(APIRequest.RequestMethod.GET);
		String data = file.execute(RuntimeEnvironment.getApplication()).getData().toString();
		// The file body is decrypted with ApiCrypter and read as UTF-8 text before it is inserted.
		db.insertTroubleCauseTable(new String(new ApiCrypter().decrypt(data), "UTF-8"));
		// One helper serves every database step and is closed only after the last insert.
		db.close();
	}

	/** The menu connected to the adapter, then the tab screen of the menu item at that position. */
	public static ActivityController<AppMainFragmentActivity> open(int menuItem) {
		MenuActivity menu = AppDriver.show(MenuActivity.class, null);
		// The result is not checked, but the dialog must be up so that its OK can be pressed
		// before the list is tapped.
		AppDriver.waitFor(() -> AppDriver.dialog() != null);
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		ListView list = (ListView) menu.findViewById(R.id.listMenu);
		// The position serves as both the position and the id.
		list.performItemClick(list.getChildAt(menuItem), menuItem, menuItem);
		// Robolectric does not start the menu's activity, so it is built and set up from the
		// recorded intent.
		return Robolectric.buildActivity(AppMainFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** The codes of the vehicle's status row ("#"-joined), or null. */
	public static String statusCodes() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		VehicleStatusBean status = db.getVehicleStatusForVIN(VIN);
		db.close();
		// Returns null when the VIN has no status row.
		return status == null ? null : status.getPreTroubleCodes();
	}
}
