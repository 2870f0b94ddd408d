/*
 * Maps a sensor index from 1 to 8 to the OBD request that reads that oxygen sensor's voltage, in
 * live-data form (mode 01) or freeze-frame form (mode 02), and gives each index a bank and sensor
 * label. Index n selects PID 0x13 + n, so index 1 gives "14" and index 8 gives "1B". Any other
 * index falls back to the request for index 1. The getOxygenData overloads also take a command
 * string: if it contains PID 13, the eight indices are read as two banks of four sensors, and
 * otherwise as four banks of two. Each OxygenData result is logged before it is returned.
 */
package com.quarovel.obdapi.oxygen;

import com.brivetia.crashlog.AndroidLog;

public class OxygenUtils {

	/**
	 * Returns the mode 01 request for the index; for example, index 3 returns "01 16", and both 0
	 * and 9 return "01 14".
	 */
	public static final String getOxygenVoltage(int Bank)
	{
		String commnad= "01 14" ;
		
		switch (Bank) {
		case 1:
			commnad="01 14";
			break;
		case 2:
			commnad="01 15";
			break;
		case 3:
			commnad="01 16";
			break;
		case 4:
			commnad="01 17";
			break;
		case 5:
			commnad="01 18";
			break;
		case 6:
			commnad="01 19";
			break;
		case 7:
			commnad="01 1A";
			break;
		case 8:
			commnad="01 1B";
			break;
		default:
			commnad="01 14";
			break;
		}
		
		
		return commnad ;
	}
	
	/**
	 * Uses the same index mapping as the one-argument version but with the mode 02 prefix; for
	 * example, index 7 gives "02 1A".
	 */
	public static final String getOxygenVoltage(int Bank,boolean freezeFrame)
	{
		String commnad= "02 14" ;
		
		switch (Bank) {
		case 1:
			commnad="02 14";
			break;
		case 2:
			commnad="02 15";
			break;
		case 3:
			commnad="02 16";
			break;
		case 4:
			commnad="02 17";
			break;
		case 5:
			commnad="02 18";
			break;
		case 6:
			commnad="02 19";
			break;
		case 7:
			commnad="02 1A";
			break;
		case 8:
			commnad="02 1B";
			break;
		default:
			commnad="02 14";
			break;
		}
		
		
		return commnad ;
	}
	
	
	/**
	 * Builds an OxygenData holding the index, the mode 01 request for it and a bank/sensor label.
	 * The label depends on whether realCommand contains "01 13", so realCommand must not be null.
	 * For example, index 5 gives "01 18" labelled Bank 2, Sensor 1 when "01 13" is present, and
	 * Bank 3, Sensor 1 when it is not.
	 */
	public static final OxygenData getOxygenData(int Bank, String realCommand)
	{
		String commnad= "01 14" ;
		OxygenData data = new OxygenData();
		// The raw index is stored even when it is out of range, so index 0 keeps 0 here while its
		// command and labels are those of index 1.
		data.setIndex(Bank);
		switch (Bank) {
		case 1:
			commnad="01 14";
			data.setCommand(commnad);
			// For indices 1 and 2 both branches set the same labels; the two layouts first differ
			// at index 3.
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			break;
		case 2:
			commnad="01 15";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 2");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 2");
			}
			break;
		case 3:
			commnad="01 16";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 3");
			}
			else
			{
				data.setBankName("B2");
				data.setSensorName("Sensor 1");
			}
			break;
		case 4:
			commnad="01 17";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 4");
			}
			else
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 2");
			}
			break;
		case 5:
			commnad="01 18";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 3");
				data.setSensorName("Sensor 1");
			}
			break;
		case 6:
			commnad="01 19";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 2");
			}
			else
			{
				data.setBankName("Bank 3");
				data.setSensorName("Sensor 2");
			}
			break;
		case 7:
			commnad="01 1A";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("S3");
			}
			else
			{
			
				data.setBankName("Bank 4");
				data.setSensorName("Sensor 1");
			}
			break;
		case 8:
			commnad="01 1B";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("S4");
			}
			else
			{
				data.setBankName("Bank 4");
				data.setSensorName("S2");
			}
			break;
		default:
			commnad="01 14";
			data.setCommand(commnad);
			if(realCommand.contains("01 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			break;
		}
		
		// Logs the command string, the chosen labels and the request on every call, including the
		// fallback case.
		AndroidLog.e("", realCommand + " Bank "+data.getBankName() + " Sensor "+ data.getSensorName() + " Command " + data.getCommand());
		return data ;
	}
	
	/**
	 * Mode 02 counterpart of the method above: the request carries the "02" prefix, and the layout
	 * test looks for "02 13" instead of "01 13". A string holding only "01 13" therefore takes the
	 * four-bank branch; for example, index 8 then gives Bank 4, Sensor 2.
	 */
	public static final OxygenData getOxygenData(int Bank, String realCommand, boolean isFreezesFrame)
	{
		String commnad= "02 14" ;
		OxygenData data = new OxygenData();
		data.setIndex(Bank);
		switch (Bank) {
		case 1:
			commnad="02 14";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			break;
		case 2:
			commnad="02 15";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 2");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 2");
			}
			break;
		case 3:
			commnad="02 16";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 3");
			}
			else
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 1");
			}
			break;
		case 4:
			commnad="02 17";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 4");
			}
			else
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 2");
			}
			break;
		case 5:
			commnad="02 18";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 3");
				data.setSensorName("Sensor 1");
			}
			break;
		case 6:
			commnad="02 19";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 2");
			}
			else
			{
				data.setBankName("Bank 3");
				data.setSensorName("Sensor 2");
			}
			break;
		case 7:
			commnad="02 1A";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 3");
			}
			else
			{
			
				data.setBankName("Bank 4");
				data.setSensorName("Sensor 1");
			}
			break;
		case 8:
			commnad="02 1B";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 2");
				data.setSensorName("Sensor 4");
			}
			else
			{
				data.setBankName("Bank 4");
				data.setSensorName("Sensor 2");
			}
			break;
		default:
			commnad="02 14";
			data.setCommand(commnad);
			if(realCommand.contains("02 13"))
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			else
			{
				data.setBankName("Bank 1");
				data.setSensorName("Sensor 1");
			}
			break;
		}
		
		AndroidLog.e("", realCommand + " Bank "+data.getBankName() + " Sensor "+ data.getSensorName() + " Command " + data.getCommand());
		return data ;
	}

}
