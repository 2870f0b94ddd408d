/*
 * Lists fuel types with their PID 51 code; FuelTypeCommand finds a type by comparing codes, and
 * the ratio and density feed fuel economy. Only code 4 is defined, so every other code has no type
 * here.
 */
package com.quarovel.obdapi.fuel;

/**
 * Fuel types by their PID 51 code, with the stoichiometric air/fuel mass ratio and the density
 * that fuel economy is computed with.
 */
public enum FuelType {

	DIESEL(4, "Diesel", 14.5, 832.0);

	private final int value;
	private final String name;
	private final double airFuelRatio;
	private final double gramsPerLiter;

	FuelType(int value, String name, double airFuelRatio, double gramsPerLiter) {
		this.value = value;
		this.name = name;
		this.airFuelRatio = airFuelRatio;
		this.gramsPerLiter = gramsPerLiter;
	}

	int getValue() {
		return value;
	}

	String getName() {
		return name;
	}

	double getAirFuelRatio() {
		return airFuelRatio;
	}

	double getGramsPerLiter() {
		return gramsPerLiter;
	}
}
