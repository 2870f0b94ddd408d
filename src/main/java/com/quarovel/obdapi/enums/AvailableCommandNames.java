/*
 * Each constant holds one fixed display name, read through getValue.
 */
package com.quarovel.obdapi.enums;

/**
 * Display names of the commands, returned by their getName.
 */
public enum AvailableCommandNames {

	CLEAR_TROUBLE_CODE("Clear Trouble Codes"),
	ENGINE_LOAD("Engine Load"),
	ENGINE_RPM("Engine RPM"),
	ENGINE_RUNTIME("Engine Runtime"),
	FUEL_CONSUMPTION("Fuel Consumption"),
	FUEL_LEVEL("Fuel Level"),
	OXYGEN_PRESENT("Oxygen Sensors Present"),
	SPEED("Vehicle Speed"),
	SUPPORTED_PIDS("Supported PIDs"),
	THROTTLE_POS("Throttle Position"),
	TIMING_ADVANCE("Timing Advance"),
	TROUBLE_CODES("Trouble Codes"),
	TROUBLE_CODE_COUNT("Trouble Code Count"),
	VIN("Vehicle Identification Number");

	private final String value;

	AvailableCommandNames(String value) {
		this.value = value;
	}

	/**
	 * Returns the text exactly as given: SPEED gives "Vehicle Speed".
	 */
	public final String getValue() {
		return value;
	}
}
