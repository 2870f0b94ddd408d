package com.jalretra.uci.android.beans;

import java.util.ArrayList;

public class StoreLocatorResponseBean {
	private String StoreLocationAck;
	private String message;
	/**
	 * Starts null, not empty, so check for null before iterating. The setter stores the caller's
	 * list rather than a copy.
	 */
	private ArrayList<StoreLocationBean> arryListLocation=null;

	

	/**
	 * @return the storeLocationAck
	 */
	public String getStoreLocationAck() {
		return StoreLocationAck;
	}

	/**
	 * @param storeLocationAck the storeLocationAck to set
	 */
	public void setStoreLocationAck(String storeLocationAck) {
		// No this. is needed because the field StoreLocationAck and the parameter differ in case.
		StoreLocationAck = storeLocationAck;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the arryListLocation
	 */
	public ArrayList<StoreLocationBean> getArryListLocation() {
		return arryListLocation;
	}

	/**
	 * @param arryListLocation the arryListLocation to set
	 */
	public void setArryListLocation(ArrayList<StoreLocationBean> arryListLocation) {
		this.arryListLocation = arryListLocation;
	}


}
