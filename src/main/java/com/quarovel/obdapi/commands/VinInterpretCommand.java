package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Sends PID 09 01; the result is not decoded.
 */
public class VinInterpretCommand extends ObdCommand {

	private int metricSpeed = 0;

	/**
	 * <p>Constructor for VinInterpretCommand.</p>
	 */
	public VinInterpretCommand() {
		// Sends "09 01". The response is fetched but never decoded.
		super("09 01");
	}

	/**
	 * <p>Copy constructor for VinInterpretCommand.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.VinInterpretCommand} object.
	 */
	public VinInterpretCommand(VinInterpretCommand other) {
		super(other);
	}
	
	

	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"vin getFormattedResult " + res);
		// Nothing assigns vin, so this method always returns "" whatever the response. The raw
		// result appears only in the log.
		String vin = "";
		if (!"NODATA".equals(res)) {
			
		}
		AndroidLog.appendLog(this.getName(),
				"vin getFormattedResult "+vin);
		return vin;

	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return AvailableCommandNames.VIN.getValue();
	}


}
