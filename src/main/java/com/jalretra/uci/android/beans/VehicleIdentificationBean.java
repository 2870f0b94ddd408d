/*
 * Serializable description of one vehicle: display name, make, model, year, engine size, VIN,
 * engine code, powertrain qualifier, trim, transmission, engine VIN identification, a MAC address
 * string, a local _id and a model-year id. Year and engine size start at -1 instead of the zero
 * default, so an instance that never had them set reports -1; all other fields start at null or 0.
 */
package com.jalretra.uci.android.beans;

import java.io.Serializable;

public class VehicleIdentificationBean implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String vehicleName;
	private String make;
	private String model;
	/**
	 * For example, a new bean with only setMake called returns -1 from getYear and -1.0f from
	 * getEngineSize.
	 */
	private int year = -1;
	private float engineSize = -1;
	/**
	 * Stored as a plain string with no format check.
	 */
	private String macAddress;
	/**
	 * _id is an int while modelYearId is a long; the two are separate values and neither setter
	 * touches the other.
	 */
	private int _id;
	private String vinNumber;
	private long modelYearId;
	private String engineCode;
	private String powerTrainQualifier;
	private String vehicleTrim;
	private String vehicleTransmission;
	/**
	 * Separate from vinNumber; setting one leaves the other unchanged.
	 */
	private String engineVinIdentification;

	public String getVinNumber() {
		return vinNumber;
	}

	public void setVinNumber(String vinNumber) {
		this.vinNumber = vinNumber;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public float getEngineSize() {
		return engineSize;
	}

	public void setEngineSize(float engineSize) {
		this.engineSize = engineSize;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public long getModelYearId() {
		return modelYearId;
	}

	public void setModelYearId(long modelYearId) {
		this.modelYearId = modelYearId;
	}

	public String getVehicleTrim() {
		return vehicleTrim;
	}

	public void setVehicleTrim(String vehicleTrim) {
		this.vehicleTrim = vehicleTrim;
	}

	public String getVehicleTransmission() {
		return vehicleTransmission;
	}

	public void setVehicleTransmission(String vehicleTransmission) {
		this.vehicleTransmission = vehicleTransmission;
	}

	public String getEngineVinIdentification() {
		return engineVinIdentification;
	}

	public void setEngineVinIdentification(String engineVinIdentification) {
		this.engineVinIdentification = engineVinIdentification;
	}
	
	public String getEngineCode() {
		return engineCode;
	}

	public void setEngineCode(String engineCode) {
		this.engineCode = engineCode;
	}	

	public String getPowerTrainQualifier() {
		return powerTrainQualifier;
	}

	public void setPowerTrainQualifier(String powerTrainQualifier) {
		this.powerTrainQualifier = powerTrainQualifier;
	}
}
