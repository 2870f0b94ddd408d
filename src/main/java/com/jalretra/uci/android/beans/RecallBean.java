/*
 * Carries one recall's fields as strings, plus an int id. RecallTabExpListAdapter uses the id as
 * the key to a header's children. Being Serializable lets a list of these beans go into a Bundle,
 * so every field must stay serializable.
 */
package com.jalretra.uci.android.beans;

import java.io.Serializable;

/**
 * One recall from the recall service. Serializable, because the list travels in a fragment's arguments.
 */
public class RecallBean implements Serializable {

	/**
	 * Serialized copies can be read back as long as this value stays the same; a mismatch makes
	 * deserialization throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key into the adapter's child map. It is 0 until set, so all beans whose id was never set
	 * share key 0.
	 */
	private int id;
	private String recallNumber;
	private String componentDescription;
	private String manufacturerRecallNumber;
	/**
	 * Start of the manufacture range; the adapter shows it as "from - to".
	 */
	private String manufacturedFrom;
	private String manufacturedTo;
	/**
	 * Kept as the service's text, and the adapter shows it unchanged.
	 */
	private String numberOfVehiclesAffected;
	private String ownerNotificationDate;
	private String influencedBy;
	private String defectConsequence;
	private String defectCorrectiveAction;
	private String defectDescription;
	private String modelYear;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRecallNumber() {
		return recallNumber;
	}

	public void setRecallNumber(String recallNumber) {
		this.recallNumber = recallNumber;
	}

	public String getComponentDescription() {
		return componentDescription;
	}

	public void setComponentDescription(String componentDescription) {
		this.componentDescription = componentDescription;
	}

	public void setManufacturerRecallNumber(String manufacturerRecallNumber) {
		this.manufacturerRecallNumber = manufacturerRecallNumber;
	}

	public String getManufacturedFrom() {
		return manufacturedFrom;
	}

	public void setManufacturedFrom(String manufacturedFrom) {
		this.manufacturedFrom = manufacturedFrom;
	}

	public String getManufacturedTo() {
		return manufacturedTo;
	}

	public void setManufacturedTo(String manufacturedTo) {
		this.manufacturedTo = manufacturedTo;
	}

	public String getNumberOfVehiclesAffected() {
		return numberOfVehiclesAffected;
	}

	public void setNumberOfVehiclesAffected(String numberOfVehiclesAffected) {
		this.numberOfVehiclesAffected = numberOfVehiclesAffected;
	}

	public String getOwnerNotificationDate() {
		return ownerNotificationDate;
	}

	public void setOwnerNotificationDate(String ownerNotificationDate) {
		this.ownerNotificationDate = ownerNotificationDate;
	}

	public void setInfluencedBy(String influencedBy) {
		this.influencedBy = influencedBy;
	}

	public void setDefectConsequence(String defectConsequence) {
		this.defectConsequence = defectConsequence;
	}

	public void setDefectCorrectiveAction(String defectCorrectiveAction) {
		this.defectCorrectiveAction = defectCorrectiveAction;
	}

	public String getDefectDescription() {
		return defectDescription;
	}

	public void setDefectDescription(String defectDescription) {
		this.defectDescription = defectDescription;
	}

	public void setModelYear(String modelYear) {
		this.modelYear = modelYear;
	}
}
