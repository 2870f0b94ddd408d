/*
 * Parses one temperature PID into degrees Celsius and shows it in Celsius or Fahrenheit, as the
 * inherited useImperialUnits flag chooses. Subclasses supply only the PID and the name.
 * getTemperature, getImperialUnit and the subclass conversions read the value stored by the last
 * getFormattedResult, which is 0 C before that.
 */
package com.quarovel.obdapi.temperature;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;

/**
 * A temperature PID: A - 40 in degrees Celsius. Live (01 PP) or from a freeze frame (02 PP NN),
 * where the frame number comes before A.
 */
public abstract class TemperatureCommand extends ObdCommand implements SystemOfUnits {

	private static final String TAG = "TemperatureCommand";

	private float temperature = 0.0f;
	private boolean isFreezeFrame = false;

	protected TemperatureCommand(String pid) {
		super("01 " + pid);
	}

	protected TemperatureCommand(String pid, boolean isFreezeFrame, String frameNo) {
		super("02 " + pid + " " + frameNo);
		this.isFreezeFrame = isFreezeFrame;
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			// Example: A = 0x7B is 123, so 83 C, shown as "83C" or "181.4F"; A = 0 gives -40, the
			// same in both scales.
			temperature = buffer.get(isFreezeFrame ? 3 : 2) - 40;
			res = useImperialUnits ? String.format("%.1f%s", getImperialUnit(), "F")
					: String.format("%.0f%s", temperature, "C");
		}
		AndroidLog.appendLog(TAG, getName() + " getFormattedResult " + res);
		return res;
	}

	/** Degrees Celsius, valid after getFormattedResult. */
	public float getTemperature() {
		return temperature;
	}

	/** Degrees Fahrenheit. */
	@Override
	public float getImperialUnit() {
		return temperature * 1.8f + 32;
	}
}
