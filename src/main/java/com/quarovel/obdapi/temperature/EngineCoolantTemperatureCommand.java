package com.quarovel.obdapi.temperature;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;

/**
 * Engine coolant temperature, PID 05: A - 40 in degrees Celsius. Live (01 05) or from a freeze
 * frame (02 05 NN), where the frame number comes before A.
 */
public class EngineCoolantTemperatureCommand extends ObdCommand implements SystemOfUnits {

	private static final String TAG = "EngineCoolantTemperatureCommand";

	private float temperature = 0.0f;
	private boolean isFreezeFrame = false;

	public EngineCoolantTemperatureCommand() {
		super("01 05");
	}

	public EngineCoolantTemperatureCommand(boolean isFreezeFrame, String frameNo) {
		super("02 05 " + frameNo);
		this.isFreezeFrame = isFreezeFrame;
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			temperature = buffer.get(isFreezeFrame ? 3 : 2) - 40;
			res = useImperialUnits ? String.format("%.1f%s", getImperialUnit(), "F")
					: String.format("%.0f%s", temperature, "C");
		}
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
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

	@Override
	public String getName() {
		return "Engine Coolant Temperature";
	}
}
