/*
 * Reads intake air temperature through TemperatureCommand's parsing and formatting, and adds only
 * a Kelvin view of the same Celsius value.
 */
package com.quarovel.obdapi.temperature;

/** Intake air temperature, PID 0F. */
public class AirIntakeTemperatureCommand extends TemperatureCommand {

	public AirIntakeTemperatureCommand() {
		super("0F");
	}

	public AirIntakeTemperatureCommand(boolean isFreezeFrame, String frameNo) {
		super("0F", isFreezeFrame, frameNo);
	}

	/** Kelvin. */
	public float getKelvin() {
		// Example: A = 0x41 gives 25 C, so 298.15 K; before any reply this returns 273.15.
		return getTemperature() + 273.15f;
	}

	@Override
	public String getName() {
		return "Air Intake Temperature";
	}
}
