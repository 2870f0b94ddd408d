/*
 * Turns a single response byte into a percentage, scaling the 0–255 range to 0–100 with one
 * decimal place.
 */
package com.quarovel.obdapi;

import com.brivetia.crashlog.AndroidLog;

import java.util.Locale;

public abstract class PercentageCommand extends ObdCommand {

	private boolean isFreezeFrame = false;

	public PercentageCommand(ObdCommand other) {
		super(other);
	}

	public PercentageCommand(String command) {
		super(command);
	}

	public PercentageCommand(String command, boolean isFreezeFrame) {
		super(command);

		this.isFreezeFrame = isFreezeFrame;
	}

	@Override
	public String getFormattedResult() {

		String res = getResult();
		AndroidLog.appendLog("PercentageObdCommand", "PercentageObdCommand getFormattedResult " + res);
		// For example, 128 gives 128*100/255 = 50.196, shown as "50.2%", and 255 gives "100.0%".
		if (!"NODATA".equals(res)) {

			// Freeze-frame replies read the value one position later, at index 3 instead of 2.
			if (!isFreezeFrame) {

				float tempValue = buffer.get(2) * 100.0f / 255.0f;
				res = String.format(Locale.US, "%.1f%s", tempValue, "%");
			} else {
				float tempValue = buffer.get(3) * 100.0f / 255.0f;
				res = String.format(Locale.US, "%.1f%s", tempValue, "%");
			}

		}
		AndroidLog.appendLog("PercentageObdCommand", "PercentageObdCommand getFormattedResult " + res);
		return res;
	}
}
