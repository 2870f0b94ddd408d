package com.quarovel.obdapi.temperature;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.SystemOfUnits;

/**
 * Intake air temperature, PID 0F: A - 40 in degrees Celsius. Live (01 0F) or from a freeze
 * frame (02 0F NN), where the frame number comes before A.
 */
public class AirIntakeTemperatureCommand extends ObdCommand implements SystemOfUnits {

	private static final String TAG = "AirIntakeTemperatureCommand";

	private float temperature = 0.0f;
	private boolean isFreezeFrame = false;

	public AirIntakeTemperatureCommand() {
		super("01 0F");
	}

	public AirIntakeTemperatureCommand(boolean isFreezeFrame, String frameNo) {
		super("02 0F " + frameNo);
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

	/** Kelvin. */
	public float getKelvin() {
		return temperature + 273.15f;
	}

	@Override
	public String getName() {
		return "Air Intake Temperature";
	}
}
