package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Sends an arbitrary command and returns its raw result.
 */
public class OtherCommand extends ObdCommand {


	/**
	 * <p>Constructor for OtherCommand with header value.</p>
	 */
	public OtherCommand(String cmd) {
		// Passes true as the second ObdCommand argument, which the constructor doc ties to the
		// header value.
		super(cmd,true);
	}

	/**
	 * <p>Copy constructor for OtherCommand.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.OtherCommand} object.
	 */
	public OtherCommand(OtherCommand other) {
		super(other);
	}
	
	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"OtherCommand getFormattedResult " + res);
		if (!"NODATA".equals(res)) {
			
		}
		AndroidLog.appendLog(this.getName(),
				"OtherCommand getFormattedResult "+res);
		// The raw getResult() text is returned unchanged, "NODATA" included. The buffer is never
		// parsed here.
		return res;

	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return AvailableCommandNames.VIN.getValue();
	}


}
