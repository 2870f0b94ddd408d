/*
 * Reads mass air flow live or from a freeze frame and keeps the last value for getMAF. In a freeze
 * frame the frame-number byte shifts A and B one place later.
 */
package com.quarovel.obdapi.engine;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

/**
 * Mass air flow, PID 10: (256A + B) / 100 grams per second. Live (01 10) or from a freeze frame
 * (02 10 NN), where the frame number comes before A.
 */
public class MassAirFlowCommand extends ObdCommand {

	private static final String TAG = "MassAirFlowCommand";

	private double maf = -1.0;
	private boolean isFreezeFrame = false;

	public MassAirFlowCommand() {
		super("01 10");
	}

	public MassAirFlowCommand(boolean isFreezeFrame, String frameNo) {
		super("02 10 " + frameNo);
		this.isFreezeFrame = isFreezeFrame;
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (!"NODATA".equals(res)) {
			// Example: live "41 10 01 F4" gives A = 1 and B = 244, so 500 / 100 = 5.00g/s. In
			// freeze frame "42 10 00 01 F4" the frame number is at index 2, so A and B come from 3
			// and 4.
			int a = buffer.get(isFreezeFrame ? 3 : 2);
			int b = buffer.get(isFreezeFrame ? 4 : 3);
			maf = (a * 256 + b) / 100.0;
			res = String.format("%.2f%s", maf, "g/s");
		}
		AndroidLog.appendLog(TAG, "getFormattedResult " + res);
		return res;
	}

	/** Grams per second, valid after getFormattedResult. */
	public double getMAF() {
		return maf;
	}

	@Override
	public String getName() {
		return "Mass Air Flow";
	}
}
