/*
 * Holds the status of one vehicle tied to a VIN string: a local _id, a string of earlier trouble
 * codes, an int MIL status and a long last scan date, all stored as given.
 */
package com.jalretra.uci.android.beans;

public class VehicleStatusBean {
	
	private int _id;
	private String vin_number;
	private String preTroubleCodes;
	/**
	 * A plain int that defaults to 0; this class gives no meaning to any particular value.
	 */
	private int milStatus;
	private long lastScanDate;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getVin_number() {
		return vin_number;
	}
	public void setVin_number(String vin_number) {
		this.vin_number = vin_number;
	}
	public String getPreTroubleCodes() {
		return preTroubleCodes;
	}
	public void setPreTroubleCodes(String preTroubleCodes) {
		this.preTroubleCodes = preTroubleCodes;
	}
	public int getMilStatus() {
		return milStatus;
	}
	public void setMilStatus(int milStatus) {
		this.milStatus = milStatus;
	}
	public long getLastScanDate() {
		return lastScanDate;
	}
	public void setLastScanDate(long lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

}
