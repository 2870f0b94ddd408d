/*
 * Sends OBD mode 04, the request that clears stored trouble codes, and returns the adapter's reply
 * as text without interpreting it. Only the command string and the name differ from the base
 * command.
 */
package com.quarovel.obdapi.troublecode;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

public class ClearTroubleCommand extends ObdCommand {

	/**
	 * <p>Constructor for ClearTroubleCommand.</p>
	 */
	public ClearTroubleCommand()
	{
		super("04") ;
	}

	/**
	 * <p>Constructor for ClearTroubleCommand.</p>
	 *
	 * @param other a {@link ClearTroubleCommand} object.
	 */
	public ClearTroubleCommand(ClearTroubleCommand other) {
		super(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFormattedResult() {
		// The raw reply is logged twice and returned as received, whether or not it is "NODATA".
		String res = getResult();
		AndroidLog.appendLog("ClearTroubleCommand", "ClearTroubleCommand getFormattedResult " + res);
		if (!("NODATA".equals(res))) {

		}
		AndroidLog.appendLog("ClearTroubleCommand", "ClearTroubleCommand getFormattedResult " + res);
		return res;
	}

	@Override
	public String getName() {
		return AvailableCommandNames.CLEAR_TROUBLE_CODE.getValue();
	}
}
