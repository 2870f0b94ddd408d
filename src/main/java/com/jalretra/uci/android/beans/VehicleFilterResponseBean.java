/*
 * Response holder for a vehicle filter query: a FilterRecords status string, a message, the chosen
 * make, and five string lists of model names, years, engine sizes, powertrain qualifiers and
 * engine codes.
 */
package com.jalretra.uci.android.beans;

import java.util.ArrayList;

public class VehicleFilterResponseBean {

	/**
	 * Capitalized field; setFilterRecords writes it without this., since the parameter name
	 * differs only in case.
	 */
	private String FilterRecords;
	private String message;
	private String make;
	/**
	 * The list fields start null and the setters keep the caller's list reference, so later
	 * changes made to that list show through the getters.
	 */
	private ArrayList<String> arryEngineCode;
	private ArrayList<String> arryModelName;
	private ArrayList<String> arryYear;
	private ArrayList<String> arryEngine_Size;
	private ArrayList<String> arryPowertrain_Qualifier;
	
	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public ArrayList<String> getArryModelName() {
		return arryModelName;
	}

	public void setArryModelName(ArrayList<String> arryModelName) {
		this.arryModelName = arryModelName;
	}

	public ArrayList<String> getArryYear() {
		return arryYear;
	}

	public void setArryYear(ArrayList<String> arryYear) {
		this.arryYear = arryYear;
	}

	public ArrayList<String> getArryEngine_Size() {
		return arryEngine_Size;
	}

	public void setArryEngine_Size(ArrayList<String> arryEngine_Size) {
		this.arryEngine_Size = arryEngine_Size;
	}

	public ArrayList<String> getArryPowertrain_Qualifier() {
		return arryPowertrain_Qualifier;
	}

	public void setArryPowertrain_Qualifier(ArrayList<String> arryPowertrain_Qualifier) {
		this.arryPowertrain_Qualifier = arryPowertrain_Qualifier;
	}

	public String getFilterRecords() {
		return FilterRecords;
	}

	public void setFilterRecords(String filterRecords) {
		FilterRecords = filterRecords;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<String> getArryEngineCode() {
		return arryEngineCode;
	}

	public void setArryEngineCode(ArrayList<String> arryEngineCode) {
		this.arryEngineCode = arryEngineCode;
	}

}
