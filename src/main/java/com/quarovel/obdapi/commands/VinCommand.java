/*
 * Sends PID 09 02 and rebuilds a string of at most 17 characters from the response buffer,
 * returning an empty string for "NODATA" or "<DATA ERROR" results. Buffers of 35 or more entries
 * are read backwards with skips; shorter ones are read forward from index 2.
 */
package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;

/**
 * Displays the VIN.
 */
public class VinCommand extends ObdCommand {

	private int metricSpeed = 0;

	/**
	 * <p>Constructor for VinCommand.</p>
	 */
	public VinCommand() {
		super("09 02");
	}

	/**
	 * <p>Copy constructor for VinCommand.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.VinCommand} object.
	 */
	public VinCommand(VinCommand other) {
		super(other);
	}


	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"vin getFormattedResult " + res);
		String vin = "";
		if (!"NODATA".equals(res) && !res.contains("<DATA ERROR")) {
			if(buffer.size() >= 35){
				// multi-frame response: read backwards, skipping frame counters
				for (int i = buffer.size()-1; i >= 0; ) {
	                try{
	                	int value = buffer.get(i);
	                	char c = (char) value;
	                	vin += c;
	                	if(vin.length() < 17){
		                	// After every fourth character i drops by 4, skipping three entries:
		                	// for 40 entries it reads 39 to 36, then 32 to 29, then 25 onward,
		                	// stopping at 17 characters.
		                	if(vin.length()%4 == 0){
		                		i=i-4;
		                	}
		                	else{
		                		i--;
		                	}
	                	}
	                	else{
	                		break;
	                	}
	                	
	                } catch (Exception ex){
	                	AndroidLog.appendLog("",
	                			" "+ex.getMessage());
	                }
	            }
				// Characters were gathered from the end, so trimming and reversing restores
				// forward order.
				StringBuilder strVin = new StringBuilder(vin.trim());
				vin = strVin.reverse().toString();
				
			}
			else{
				for (int i = 2; i < buffer.size(); i++) {
	                try{
	                	int value = buffer.get(i);
	                	char c = (char) value;
	                	vin += c;
	                } catch (Exception ex){
	                	AndroidLog.appendLog(this.getName(),
	                			" "+ex.getMessage());
	                }
	            }
			    
		    	// Keeps the last 17 characters; for example, 20 collected gives indices 3 to 19.
		    	if(vin.length()>=17){
		    		vin = vin.substring(vin.length() - 17, vin.length());
		    	}
		    	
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
