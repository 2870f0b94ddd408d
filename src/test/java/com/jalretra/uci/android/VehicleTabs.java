/*
 * saveVehicle must run before open. It writes the vehicle row, creates a cause table named
 * make_model_year and sets the current VIN. open then adds an e-mail and the adapter address and
 * opens the tab with the given menu item.
 */
package com.jalretra.uci.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.util.Preferences;

import org.robolectric.shadows.ShadowDialog;

/**
 * The TSB/Recall and Settings tests' start: the current vehicle saved with its model-year id and its
 * (empty) cause table, as the identification screen leaves them; the tab opened from the connected menu.
 */
class VehicleTabs {

	static final String VIN = "1D4GP00R55B123456";
	/**
	 * Menu item positions passed to open.
	 */
	static final int TSB_RECALL = 2, SETTINGS = 3;

	static void saveVehicle(String vin, String make, String model, int year, long modelYearId) {
		// The model also serves as the vehicle name, and the engine size is fixed at 3.3.
		VehicleSteps.saved(vin, model, year, make, model, 3.3f, modelYearId);
		DBHelper db = new DBHelper(JalreTraApplication.getAppContext());
		// For example, make A, model B and year 2005 give a table named A_B_2005.
		db.createTroubleCauseTable("CREATE TABLE IF NOT EXISTS " + make + "_" + model + "_" + year
				+ " (id INTEGER PRIMARY KEY, TroubleShootID TEXT, troublecode TEXT, causedescription TEXT,"
				+ " codedefinition TEXT, codeexplanation TEXT)");
		db.close();
		Preferences.setVIN_Curr(vin);
	}

	static Activity open(int menuItem) {
		Preferences.setEmail("jo@mail.example");
		Preferences.setOBDMACAddCurr(AppDriver.ADAPTER_ADDRESS);
		Activity main = SavedVehicle.open(menuItem).get();
		// The 100 ms idle lets the tab start loading before the caller checks it.
		AppDriver.idle(100);
		return main;
	}

	static String text(Activity activity) {
		return AppDriver.text(activity.getWindow().getDecorView());
	}

	/** True while a progress dialog is up. */
	static boolean busy() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Only the latest dialog counts, so an error dialog shown after the progress dialog makes
		// this false.
		return latest instanceof ProgressDialog && latest.isShowing();
	}
}
