/*
 * Decodes the commanded equivalence ratio from the reply's third and fourth bytes, which follow
 * the mode and PID bytes.
 */
package com.quarovel.obdapi.control;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * Commanded equivalence ratio, 01 44: (256A + B) / 32768 (1.0 = stoichiometric).
 */
public class CommandEquivRatioCommand extends ObdCommand {

	private static final String TAG = "CommandEquivRatioCommand";

	private double ratio = 0.0;

	public CommandEquivRatioCommand() {
		super("01 44");
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			// Example: "41 44 80 00" gives A = 128 and B = 0, so 32768 / 32768 = 1.00.
			ratio = (buffer.get(2) * 256 + buffer.get(3)) / 32768.0;
			res = String.format("%.2f", ratio);
		}
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
		return res;
	}

	@Override
	public String getName() {
		return "Commanded Equivalence Ratio";
	}
}
