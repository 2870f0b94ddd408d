/*
 * Asks for PID 51 and names the fuel by looking its code up in FuelType; a NODATA reply is passed
 * through unchanged and logged.
 */
package com.quarovel.obdapi.fuel;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * Fuel type, 01 51: A is the fuel type code.
 */
public class FuelTypeCommand extends ObdCommand {

	private static final String TAG = "FuelTypeCommand";

	public FuelTypeCommand() {
		super("01 51");
	}

	/** The fuel type's name, or its code when it is not a known FuelType. */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			int code = buffer.get(2);
			res = String.format("%d", code);
			// The scan does not stop on a match, so if two constants shared a code the later one
			// would win; code 4 gives "Diesel", while code 1 stays "1".
			for (FuelType type : FuelType.values()) {
				if (type.getValue() == code) {
					res = type.getName();
				}
			}
		}
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
		return res;
	}

	@Override
	public String getName() {
		return "Fuel Type";
	}
}
