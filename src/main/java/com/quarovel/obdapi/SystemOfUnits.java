package com.quarovel.obdapi;

/**
 * Lets a value supply its reading converted to imperial units.
 */
public interface SystemOfUnits {

	public float getImperialUnit();
}
