/*
 * Holds the character each protocol choice appends to "AT SP "; AUTO's character is '0'.
 */
package com.quarovel.obdapi.utils;

/**
 * ELM327 protocol numbers, as sent with "AT SP ".
 */
public enum ObdProtocols {

	/** The adapter searches for the vehicle's protocol itself. */
	AUTO('0');

	private final char value;

	ObdProtocols(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}
}
