package com.jalretra.uci.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.jalretra.uci.android.activity.MenuActivity;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;

import org.robolectric.shadows.ShadowDialog;

/**
 * A returning user's start for the tab tests: a vehicle saved as the identification screen leaves it
 * (model-year id, adapter address, its cause table), the adapter connected from the menu, then the
 * menu item tapped that opens AppMainFragmentActivity on its tab.
 */
class VehicleTabs {

	static final String VIN = "1D4GP00R55B123456";
	static final int TSB_RECALL = 2, SETTINGS = 3;

	/** Saves the vehicle and makes it the current one. */
	static void saveVehicle(String vin, String make, String model, int year, long modelYearId) {
		VehicleIdentificationBean vehicle = new VehicleIdentificationBean();
		vehicle.setVinNumber(vin);
		vehicle.setMake(make);
		vehicle.setModel(model);
		vehicle.setYear(year);
		vehicle.setEngineSize(3.3f);
		vehicle.setModelYearId(modelYearId);
		vehicle.setMacAddress(AppDriver.ADAPTER_ADDRESS);
		DBHelper db = new DBHelper(JalreTraApplication.getAppContext());
		db.insertVehicleIdentificationDetails(vehicle);
		db.createTroubleCauseTable("CREATE TABLE IF NOT EXISTS " + make + "_" + model + "_" + year
				+ " (id INTEGER PRIMARY KEY, TroubleShootID TEXT, troublecode TEXT, causedescription TEXT,"
				+ " codedefinition TEXT, codeexplanation TEXT)");
		db.close();
		Preferences.setVIN_Curr(vin);
	}

	/** Shows the menu, waits for the adapter's "connected" alert, closes it and taps the menu item. */
	static Activity open(int menuItem) {
		Preferences.setEmail("jo@mail.example");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		Activity menu = AppDriver.show(MenuActivity.class, null);
		AppDriver.waitFor(() -> AppDriver.dialog() != null);
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
		ListView list = (ListView) menu.findViewById(R.id.listMenu);
		list.performItemClick(list.getAdapter().getView(menuItem, null, list), menuItem, menuItem);
		Activity main = AppDriver.follow(menu);
		AppDriver.idle(100);
		return main;
	}

	static String text(Activity activity) {
		return AppDriver.text(activity.getWindow().getDecorView());
	}

	/** True while a progress dialog is up. */
	static boolean busy() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof ProgressDialog && latest.isShowing();
	}
}
