/*
 * Records a trouble-code string for a VIN along with a long date and a local int _id; all fields
 * default to 0 or null and are stored and returned unchanged.
 */
package com.jalretra.uci.android.beans;

public class VehicleTroubleCodesBean {

	private int _id;
	private String troubleCodes;
	private String vinNumber;
	private long date;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getVinNumber() {
		return vinNumber;
	}

	public void setVinNumber(String vinNumber) {
		this.vinNumber = vinNumber;
	}

	public String getTroubleCodes() {
		return troubleCodes;
	}

	public void setTroubleCodes(String troubleCodes) {
		this.troubleCodes = troubleCodes;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
