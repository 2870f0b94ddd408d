/*
 * Gives each fuel-trim PID its label and builds its request text for live data or a freeze frame.
 */
package com.quarovel.obdapi.fuel;

/**
 * The four fuel trims, by PID: short and long term, banks 1 and 2.
 */
public enum FuelTrim {

	SHORT_TERM_BANK_1(0x06, "Short Term Fuel Trim - Bank 1"),
	LONG_TERM_BANK_1(0x07, "Long Term Fuel Trim - Bank 1"),
	SHORT_TERM_BANK_2(0x08, "Short Term Fuel Trim - Bank 2"),
	LONG_TERM_BANK_2(0x09, "Long Term Fuel Trim - Bank 2");

	private final int value;
	private final String bank;
	/** Set while a freeze frame is read: getObdCommand then names mode 02. */
	private boolean freezedFrame = false;

	FuelTrim(int value, String bank) {
		this.value = value;
		this.bank = bank;
	}

	/** The PID, 6 to 9. */
	public final int getValue() {
		return value;
	}

	public final String getBank() {
		return bank;
	}

	public void setFreezedFrame(boolean freezedFrame) {
		// Enum constants are single shared instances, so this setting holds for every user of the
		// constant until it is set back.
		this.freezedFrame = freezedFrame;
	}

	/** The request for this trim: "01 06" live, "02 06" from a freeze frame (frame number follows). */
	public final String getObdCommand() {
		// %02X pads the PID to two upper-case hex digits: LONG_TERM_BANK_1 gives "01 07", or "02
		// 07" with the flag set.
		return (freezedFrame ? "02 " : "01 ") + String.format("%02X", value);
	}
}
