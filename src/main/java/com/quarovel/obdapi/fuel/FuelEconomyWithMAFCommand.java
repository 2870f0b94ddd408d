/*
 * Computes fuel economy once, in the constructor, from values read elsewhere, and reports it in
 * litres per 100 km or in mpg depending on the flag.
 */
package com.quarovel.obdapi.fuel;

/**
 * Fuel economy computed from speed, mass air flow and long-term fuel trim; nothing is sent to the
 * adapter. Fuel flow = MAF / air-fuel ratio * (1 + trim / 100), in grams per second.
 */
public class FuelEconomyWithMAFCommand {

	private static final String TAG = "FuelEconomyWithMAFCommand";

	/** US miles per gallon times litres per 100 km. */
	private static final double MPG_TIMES_L100KM = 235.2146;

	private final double litersPer100Km;
	private final boolean useImperialUnits;

	/**
	 * @param speed km/h
	 * @param maf   grams of air per second
	 * @param ltft  long-term fuel trim, percent
	 */
	public FuelEconomyWithMAFCommand(FuelType fuelType, int speed, double maf, float ltft, boolean useImperialUnits) {
		double fuelGramsPerSecond = maf / fuelType.getAirFuelRatio() * (1 + ltft / 100.0);
		double litersPerHour = fuelGramsPerSecond * 3600 / fuelType.getGramsPerLiter();
		// Example: a fuel with ratio 14.7 and 740 g per litre, maf 14.7 and trim 0 give 1 g/s.
		// That is 3600 / 740 ≈ 4.86 l/h, so at 100 km/h 4.86 l/100km, about 48.3 mpg. A speed of 0
		// gives an infinite value.
		this.litersPer100Km = litersPerHour * 100 / speed;
		this.useImperialUnits = useImperialUnits;
	}

	public double getLitersPer100Km() {
		return litersPer100Km;
	}

	public double getMPG() {
		return MPG_TIMES_L100KM / litersPer100Km;
	}

	public String getFormattedResult() {
		return useImperialUnits ? String.format("%.1f%s", getMPG(), " mpg")
				: String.format("%.1f%s", litersPer100Km, " l/100km");
	}
}
