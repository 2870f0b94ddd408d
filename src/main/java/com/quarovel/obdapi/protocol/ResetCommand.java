/*
 * Sends AT Z and returns the adapter's raw reply text as it is, without parsing it.
 */
package com.quarovel.obdapi.protocol;

import com.quarovel.obdapi.ObdCommand;

/**
 * AT Z: resets the adapter to its defaults (echo on).
 */
public class ResetCommand extends ObdCommand {

	public ResetCommand() {
		super("AT Z", true);
	}

	@Override
	public String getFormattedResult() {
		return getResult();
	}

	@Override
	public String getName() {
		return "Reset OBD";
	}
}
