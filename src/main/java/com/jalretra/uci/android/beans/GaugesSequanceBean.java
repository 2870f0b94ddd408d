/*
 * Mutable holder that pairs a gauge's display strings and an int sequance value with an ObdCommand
 * and an optional FuelTrim, plus an on/off flag that starts true; every getter returns the stored
 * field as is and every setter stores its argument with no checks.
 */
package com.jalretra.uci.android.beans;

import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.fuel.FuelTrim;

public class GaugesSequanceBean {
	
	private String gaugesName="";
	private String type="";
	private int sequance=0;		
	/**
	 * Has no initializer, so it is null until setObdCommand runs, unlike the string fields, which
	 * start empty.
	 */
	private ObdCommand obdCommand;
	private String command="";
	private FuelTrim fuelTrim=null;
	private boolean isActive=true;
	
	public FuelTrim getFuelTrim() {
		return fuelTrim;
	}
	public void setFuelTrim(FuelTrim fuelTrim) {
		this.fuelTrim = fuelTrim;
	}
	public String getGaugesName() {
		return gaugesName;
	}
	public void setGaugesName(String gaugesName) {
		this.gaugesName = gaugesName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSequance() {
		return sequance;
	}
	public void setSequance(int sequance) {
		this.sequance = sequance;
	}	
	public ObdCommand getObdCommand() {
		return obdCommand;
	}
	public void setObdCommand(ObdCommand obdCommand) {
		this.obdCommand = obdCommand;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	
}
