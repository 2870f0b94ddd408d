/*
 * Reads manifold pressure as the single reply byte and keeps it for getMetricUnit, which returns 0
 * before any parsed reply and keeps the last value after a NODATA reply.
 */
package com.quarovel.obdapi.pressure;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * Intake manifold absolute pressure, 01 0B: A in kPa.
 */
public class IntakeManifoldPressureCommand extends ObdCommand {

	private static final String TAG = "IntakeManifoldPressureCommand";

	private int pressure = 0;

	public IntakeManifoldPressureCommand() {
		super("01 0B");
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			// The byte is used unscaled, so the range is 0 to 255 kPa; 0x65 gives "101kPa".
			pressure = buffer.get(2);
			res = String.format("%d%s", pressure, "kPa");
		}
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
		return res;
	}

	/** kPa, valid after getFormattedResult. */
	public int getMetricUnit() {
		return pressure;
	}

	@Override
	public String getName() {
		return "Intake Manifold Pressure";
	}
}
