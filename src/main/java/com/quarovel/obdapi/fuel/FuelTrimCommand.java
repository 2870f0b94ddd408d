/*
 * Turns the data byte of a fuel trim reply into a signed percent. The constructor used fixes both
 * the request (mode 01, or mode 02 with the frame number appended) and which reply byte is read.
 * getValue holds 0 until getFormattedResult has parsed a reply.
 */
package com.quarovel.obdapi.fuel;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * A fuel trim, PIDs 06 to 09: (A - 128) * 100 / 128 percent. Live (01 0X) or from a freeze frame
 * (02 0X NN), where the frame number comes before A.
 */
public class FuelTrimCommand extends ObdCommand {

	private static final String TAG = "FuelTrimCommand";

	private float fuelTrimValue = 0.0f;
	private final FuelTrim bank;
	private boolean isFreezeFrame = false;

	public FuelTrimCommand(FuelTrim bank) {
		super(String.format("01 %02X", bank.getValue()));
		this.bank = bank;
	}

	public FuelTrimCommand(FuelTrim bank, boolean isFreezeFrame, String frameNo) {
		// frameNo is appended as given, so a bank value of 0x06 with "00" sends "02 06 00".
		super(String.format("02 %02X ", bank.getValue()) + frameNo);
		this.bank = bank;
		this.isFreezeFrame = isFreezeFrame;
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			// Example: A = 0x80 gives 0%, 0x00 gives -100% and 0xFF gives 99.22%.
			fuelTrimValue = (buffer.get(isFreezeFrame ? 3 : 2) - 128) * 100.0f / 128.0f;
			res = String.format("%.2f%s", fuelTrimValue, "%");
		}
		AndroidLog.appendLog(TAG, bank.getBank() + " getFormattedResult " + res);
		return res;
	}

	/** Percent, valid after getFormattedResult. */
	public float getValue() {
		return fuelTrimValue;
	}

	@Override
	public String getName() {
		return bank.getBank();
	}
}
