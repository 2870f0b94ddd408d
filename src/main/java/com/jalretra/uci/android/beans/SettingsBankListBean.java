/*
 * Pairs bank and sensor strings with a ToggleButton; tglButton holds a reference to the view
 * itself, not a copy of its state, so reading it later shows the widget's current state.
 */
package com.jalretra.uci.android.beans;

import android.widget.ToggleButton;

public class SettingsBankListBean {
	
	private String bank;
	private String sensor; 
	private ToggleButton tglButton;
	
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getSensor() {
		return sensor;
	}
	public void setSensor(String sensor) {
		this.sensor = sensor;
	}
	public ToggleButton getTglButton() {
		return tglButton;
	}
	public void setTglButton(ToggleButton tglButton) {
		this.tglButton = tglButton;
	}	
	
	

}
