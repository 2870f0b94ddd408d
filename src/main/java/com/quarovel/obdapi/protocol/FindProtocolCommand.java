/*
 * Sends an AT command and takes the first digit of the reply as the protocol number, recording
 * whether it counts as CAN. getProtocol and is_CAN_Protocol return those results only after
 * getFormattedResult has run.
 */
package com.quarovel.obdapi.protocol;

import com.quarovel.obdapi.ObdCommand;

public class FindProtocolCommand extends ObdCommand {

	/**
	 * Stays -1 until a digit is parsed, and -1 counts as CAN.
	 */
	int protocolValue = -1;
	String protocolName = "";
	boolean isCAN = true;

	public FindProtocolCommand() {
		super("AT DP N", true);
	}

	public FindProtocolCommand(ResetCommand other) {
		super(other);
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!("NODATA".equals(res))) {
			if (res.length() > 1) {
				/*
				 * Try to find in the string from start
				 */
				for (int i = 0; i < res.length(); i++) {
					// Only decimal digits parse; for example, "A6" skips 'A' and yields 6.
					char c = res.charAt(i);
					try {
						protocolValue = Integer.parseInt(Character.toString(c));
						break;
					} catch (Exception e) {

					}
				}
			} else {
				try {
					// An empty reply makes charAt throw; the catch leaves protocolValue unchanged.
					char c = res.charAt(0);
					protocolValue = Integer.parseInt(Character.toString(c));
				} catch (Exception e) {

				}
			}
		}
		/*
		 * Protocols 1 to 5 are treated as non-CAN, everything else as CAN
		 */
		if (protocolValue > 0 && protocolValue < 6) {
			isCAN = false;
		} else {
			isCAN = true;
		}

		return res;
	}

	/**
	 * @return the protocolValue
	 */
	public int getProtocol() {
		return protocolValue;
	}

	public boolean is_CAN_Protocol() {
		return isCAN;
	}

	@Override
	public String getName() {
		return "Find Protocol";
	}
}
