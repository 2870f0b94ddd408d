/*
 * Test steps shared by several tests: read or dismiss the dialog AppDriver finds, pick a spinner
 * item once it is offered, and write a vehicle row to the database as the identification screen
 * would.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;

import org.robolectric.RuntimeEnvironment;

/** Steps the identification, generic-mode, My Vehicles and menu tests share. */
class VehicleSteps {

	/** The text of the dialog Utils shows, or "". */
	static String dialogText() {
		Dialog d = AppDriver.dialog();
		// With no dialog up this returns "", so callers can use contains without a null check.
		return d == null ? "" : AppDriver.text(d.getWindow().getDecorView());
	}

	/** Taps OK on the dialog Utils shows. */
	static void ok() {
		// Expects a dialog to be showing.
		AppDriver.dialog().findViewById(R.id.btnOk).performClick();
	}

	/** Waits for the spinner to offer the item, then chooses it. */
	static void choose(Spinner spinner, String item) {
		// Spinner items load asynchronously; if the item never appears, the test fails with the
		// item as its message.
		assertTrue(item, AppDriver.waitFor(() -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (item.equals(spinner.getItemAtPosition(i))) {
					return true;
				}
			}
			return false;
		}));
		// If the item appears more than once, the last position is the one selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// The short idle lets the selection listener run.
		AppDriver.idle(10);
	}

	/** A vehicle saved earlier on the identification screen, paired with the adapter. */
	static void saved(String vin, String name, int year, String make, String model, float engineSize, long modelYearId) {
		VehicleIdentificationBean bean = new VehicleIdentificationBean();
		bean.setVinNumber(vin);
		bean.setVehicleName(name);
		bean.setYear(year);
		bean.setMake(make);
		bean.setModel(model);
		bean.setEngineSize(engineSize);
		bean.setModelYearId(modelYearId);
		// Every saved vehicle gets the FWD qualifier and the adapter's address.
		bean.setPowerTrainQualifier("FWD");
		bean.setMacAddress(AppDriver.ADAPTER_ADDRESS);
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertVehicleIdentificationDetails(bean);
		db.close();
	}
}
