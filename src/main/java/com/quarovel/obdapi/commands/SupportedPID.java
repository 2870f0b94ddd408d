/*
 * Decodes a supported-PIDs bitmap reply into "01 XX" PID strings kept in pids and returned by
 * getSupportedPIDs. getFormattedResult reads a plain reply and getFormattedResultWithHeader reads
 * a reply split on "18 DA F1" frames. Both expand the hex data into bits, map each set bit to a
 * PID with an offset chosen by cmd, log each PID's name, and return the raw result unchanged. A
 * "NODATA" result leaves pids as it was.
 */
package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.enums.AvailableCommandNames;
import com.quarovel.obdapi.enums.AvailableCommands;

import java.util.ArrayList;

/**
 * Displays the supported PIDs.
 */
public class SupportedPID extends ObdCommand {

	private int metricSpeed = 0;
	private boolean isFreezeFrame = false;
	/**
	 * Null until a reply with at least six tokens is parsed; each parse replaces the list instead
	 * of adding to it.
	 */
	private ArrayList<String> pids;
	/**
	 * Picks the PID offset; only the no-argument and String constructors set it, so copies and
	 * freeze-frame commands hold null.
	 */
	private String cmd;
	/**
	 * <p>Constructor for SupportedPID.</p>
	 */
	public SupportedPID() {
		super("01 00");
		this.cmd = "01 00";
	}

	/**
	 * <p>Constructor for SupportedPID.</p>
	 *
	 * @param other a {@link com.quarovel.obdapi.commands.SupportedPID} object.
	 */
	public SupportedPID(SupportedPID other) {
		super(other);
	}
	
	/**
	 * <p>Constructor for SupportedPID with cmd value.</p>
	 */
	public SupportedPID(String cmd) {
		super(cmd);
		this.cmd = cmd;
	}
	
	/**
	 * <p>Constructor for SupportedPID freeze frame command.</p>
	 */
	public SupportedPID(boolean isFreezeFrame, String frameNo) {
		super("02 00 "+frameNo);
		this.isFreezeFrame = isFreezeFrame;
	}
	
	


	/** {@inheritDoc} */
	@Override
	public String getFormattedResult() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"SupportedPID getFormattedResult "+res);
		if (!"NODATA".equals(res)) {
			
			String[] temp = res.split(" ");
			AndroidLog.appendLog("SupportedPID", "getFormattedResult rawData "
					+ temp.length);
			// Tokens 2 to 5 are the four bitmap bytes, so a reply such as "41 00 BE 3F A8 13"
			// yields "BE3FA813".
			if (temp.length >= 6) {

				String currentString = "";
				for (int i = 2; i < 6; i++) {
					try {
						currentString += temp[i].trim();
					} catch (Exception e) {
						// ERROR IN Array conversion, avoid this by checking the
						// length before removing it
					}
				}
				AndroidLog.appendLog("SupportedPID",
						"getFormattedResult currentString "
								+ currentString);
				// expand each hex digit into four bits
				String binaryString = "";
				// Each hex digit becomes four bits, left-padded with zeros: "B" gives "1011" and
				// "3" gives "11", padded to "0011"; a digit that Integer.decode rejects is
				// dropped, which shifts every later bit.
				for (int i = 0; i < currentString.length(); i++) {
					try{
					String temp1 = "0x" + currentString.charAt(i);

					Integer value = Integer.decode(temp1);

					String valueBinary = Integer.toString(value, 2);

					int difference = 4 - valueBinary.length();

					String str = "";
					for (int j = 0; j < difference; j++) {
						str += "0";
					}
					valueBinary = str + valueBinary;
					binaryString += valueBinary;
					}catch(Exception ex){
						
					}
				}
				AndroidLog.appendLog("SupportedPID",
						"getFormattedResult binaryString "
								+ binaryString);
				
				
				pids = new ArrayList<String>();
				

				for (int i = 0; i < binaryString.length(); i++) {
					try{
							char c = binaryString.charAt(i);
							String character = c + "";

							if (character.equals("1")) {
								// Bit index i maps to PID number i+1 in hex, so for "BE..." index
								// 0 gives "01" and index 2 gives "03".
								String value = String.format("%X", i + 1);
								
								// Adds a range offset: 32 under "01 20" and 64 under "01 40".
								// Single-digit values get a "0" prefix. So bit 9 gives "01 0A"
								// or "01 4A".
								if("01 20".equalsIgnoreCase(cmd)){
									value = String.format("%X", i + 1 + 32);
								}
								else if("01 40".equalsIgnoreCase(cmd)){
									value = String.format("%X", i + 1 + 64);
								}
								// Pads with "0" so PIDs below 0x10 read as "01 05" rather than "01
								// 5".
								if(value.length() <= 1){
									value = "0"+value;
								}
								String finalValue = "01 " + value;
								
								pids.add(finalValue);
							}
							
					}catch(Exception ex){}
				}

				// Only logs each PID with the name AvailableCommands gives it; the list itself is
				// not changed.
				for (int i = 0; i < pids.size(); i++) {
					String pid = pids.get(i);
					String name = AvailableCommands.getName(pid);
					AndroidLog.appendLog("SupportedPID",
							"Pid " + pid + " commandname " + name);
				}
				
			}

		}	
		
		// Returns the raw reply unchanged; the decoded PIDs are left in pids for getSupportedPIDs.
		return res;

	}
	
	public String getFormattedResultWithHeader() {
		String res = getResult();
		AndroidLog.appendLog(this.getName(),
				"SupportedPID with Header getFormattedResult "+res);
		if (!"NODATA".equals(res)) {
			
		
			// Each piece after a "18 DA F1" header is one frame.
			String[] tmp = res.split("18 DA F1"); // split into per-frame responses
			if (tmp != null && tmp.length > 0) {
				for (int i = 0; i < tmp.length; i++) {
					String strTmp = tmp[i];
					// Only pieces whose trimmed text starts with "10" are decoded; the others are
					// passed over.
					if (!strTmp.equalsIgnoreCase("") && strTmp.trim().startsWith("10")) {
						String[] temp = strTmp.trim().split(" ");
						AndroidLog.appendLog("SupportedPID", "getFormattedResult rawData "
								+ temp.length);
						if (temp.length >= 6) {

							String currentString = "";
							// Here the bitmap sits at tokens 4 to 7; when a frame has six or seven
							// tokens the missing indices throw and are skipped, leaving fewer hex
							// digits.
							for (int k = 4; k < 8; k++) {
								try {
									currentString += temp[k].trim();
								} catch (Exception e) {
									// ERROR IN Array conversion, avoid this by checking the
									// length before removing it
								}
							}
							AndroidLog.appendLog("SupportedPID with Header",
									"getFormattedResult currentString "
											+ currentString);
							// expand each hex digit into four bits
							String binaryString = "";
							for (int k = 0; k < currentString.length(); k++) {
								try{
								String temp1 = "0x" + currentString.charAt(k);

								Integer value = Integer.decode(temp1);

								String valueBinary = Integer.toString(value, 2);

								int difference = 4 - valueBinary.length();

								String str = "";
								for (int j = 0; j < difference; j++) {
									str += "0";
								}
								valueBinary = str + valueBinary;
								binaryString += valueBinary;
								}catch(Exception ex){
									
								}
							}
							AndroidLog.appendLog("SupportedPID with Header",
									"getFormattedResult binaryString "
											+ binaryString);
							
							
							// The list is recreated for each matching frame, so only the last
							// matching frame's PIDs remain.
							pids = new ArrayList<String>();
							

							for (int l = 0; l < binaryString.length(); l++) {
								try{
										char c = binaryString.charAt(l);
										String character = c + "";

										if (character.equals("1")) {
											String value = String.format("%X", l + 1);
											
											if(cmd.equalsIgnoreCase("01 20")){
												value = String.format("%X", l + 1 + 32);
											}
											else if(cmd.equalsIgnoreCase("01 40")){
												value = String.format("%X", l + 1 + 64);
											}
											
											// Zero-padding applies only under "01 00", since the
											// 32 and 64 offsets already give at least 0x21, which
											// has two digits.
											if(value.length() <= 1){
												if(cmd.equalsIgnoreCase("01 00")){
													value = "0"+value;
												}
												
											}
											String finalValue = "01 " + value;
											
											pids.add(finalValue);
										}
										
								}catch(Exception ex){}
							}

							for (int j = 0; j < pids.size(); j++) {
								String pid = pids.get(j);
								String name = AvailableCommands.getName(pid);
								AndroidLog.appendLog("SupportedPID with Header",
										"Pid " + pid + " commandname " + name);
							}
						}
						
					}
				}
			}
			
		}	
		
		return res;

	}
	
	/**
	 * Returns the list itself, or null if neither format method has parsed a reply yet.
	 */
	public ArrayList<String> getSupportedPIDs(){
		return pids;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return AvailableCommandNames.SUPPORTED_PIDS.getValue();
	}


}
