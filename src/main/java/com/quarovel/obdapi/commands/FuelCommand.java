/*
 * Sends PID 01 03 and turns each response buffer entry from index 2 on into one character, keeping
 * only the last 17 characters once at least 17 are collected; a "NODATA" result returns an empty
 * string.
 */
package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Sends PID 01 03 and decodes the response data bytes as characters.
 */
public class FuelCommand extends ObdCommand {

	private int metricSpeed = 0;

	/**
	 * <p>Constructor for FuelCommand.</p>
	 */
	public FuelCommand() {
		super("01 03");
	}

	/**
	 * <p>Copy constructor for FuelCommand.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.FuelCommand} object.
	 */
	public FuelCommand(FuelCommand other) {
		super(other);
	}


	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"vin getFormattedResult " + res);
		String vin = "";
		if (!"NODATA".equals(res)) {
			for (int i = 2; i < buffer.size(); i++) {
                try{
                	// An entry that throws while being read or cast is logged and skipped, so the
                	// string just comes out shorter.
                	int value = buffer.get(i);
                	char c = (char) value;
                	AndroidLog.appendLog(this.getName(),
            				" value "+value+" CHAR "+c);
                	vin += c;
                } catch (Exception ex){
                	AndroidLog.appendLog(this.getName(),
                			" "+ex.getMessage());
                }
            }
		    	// With 20 characters collected this keeps indices 3 to 19; with fewer than 17 the
		    	// whole string is returned.
		    	if(vin.length() >= 17){
		    		vin = vin.substring(vin.length() - 17, vin.length());
		    	}
			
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
