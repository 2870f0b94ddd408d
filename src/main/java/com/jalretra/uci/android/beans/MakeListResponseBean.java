package com.jalretra.uci.android.beans;

import java.util.ArrayList;

public class MakeListResponseBean {

	/**
	 * All fields start null. The setter keeps the caller's list without copying it, so later
	 * changes to that list show through getArryMakeListing.
	 */
	private String sucess;	
	private ArrayList<String> arryMakeListing;
	private String message;

	/**
	 * @return the sucess
	 */
	public String getSucess() {
		return sucess;
	}

	/**
	 * @param sucess
	 *            the sucess to set
	 */
	public void setSucess(String sucess) {
		this.sucess = sucess;
	}

	/**
	 * @return the arryMakeListing
	 */
	public ArrayList<String> getArryMakeListing() {
		return arryMakeListing;
	}

	/**
	 * @param arryMakeListing
	 *            the arryMakeListing to set
	 */
	public void setArryMakeListing(ArrayList<String> arryMakeListing) {
		this.arryMakeListing = arryMakeListing;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
