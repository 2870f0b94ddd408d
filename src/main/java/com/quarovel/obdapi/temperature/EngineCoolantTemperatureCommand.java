/*
 * Asks for coolant temperature, PID 05, live or from a freeze frame; parsing, units and logging
 * all come from TemperatureCommand.
 */
package com.quarovel.obdapi.temperature;

/** Engine coolant temperature, PID 05. */
public class EngineCoolantTemperatureCommand extends TemperatureCommand {

	public EngineCoolantTemperatureCommand() {
		super("05");
	}

	public EngineCoolantTemperatureCommand(boolean isFreezeFrame, String frameNo) {
		super("05", isFreezeFrame, frameNo);
	}

	@Override
	public String getName() {
		return "Engine Coolant Temperature";
	}
}
