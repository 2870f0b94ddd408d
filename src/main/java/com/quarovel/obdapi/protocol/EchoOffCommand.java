/*
 * Sends AT E0 and hands back the adapter's raw reply text unformatted, since there is no value to
 * parse.
 */
package com.quarovel.obdapi.protocol;

import com.quarovel.obdapi.ObdCommand;

/**
 * AT E0: the adapter stops echoing requests, so replies start with the reply bytes.
 */
public class EchoOffCommand extends ObdCommand {

	public EchoOffCommand() {
		super("AT E0", true);
	}

	@Override
	public String getFormattedResult() {
		return getResult();
	}

	@Override
	public String getName() {
		return "Echo Off";
	}
}
