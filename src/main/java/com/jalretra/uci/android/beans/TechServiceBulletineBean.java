/*
 * Serializable record of one technical service bulletin: an int id, bulletin number and date-month
 * strings, a component number and description, an NHTSA item string, a model-year id and summary
 * text. Because it is Serializable, an instance can be written and read whole by Java
 * serialization, and every accessor stores or returns its field unchanged.
 */
package com.jalretra.uci.android.beans;

import java.io.Serializable;

public class TechServiceBulletineBean implements Serializable {
	
	/**serialVersionUID*/
	private static final long serialVersionUID = 1L;
	private int id;
	private String bulletinNumber;
	/**
	 * Kept as a String, so any date formatting is done by whoever sets it; nothing here parses it.
	 */
	private String bulletinDateMonth;
	private int componentNumber;
	private String componentDescription;
	private String nhtsaItemNumber;
	/**
	 * A long, unlike the int id, matching the long modelYearId kept in VehicleIdentificationBean.
	 */
	private long modelYearId;
	private String summaryText;	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getBulletinNumber() {
		return bulletinNumber;
	}
	public void setBulletinNumber(String bulletinNumber) {
		this.bulletinNumber = bulletinNumber;
	}
	public String getBulletinDateMonth() {
		return bulletinDateMonth;
	}
	public void setBulletinDateMonth(String bulletinDateMonth) {
		this.bulletinDateMonth = bulletinDateMonth;
	}
	public int getComponentNumber() {
		return componentNumber;
	}
	public void setComponentNumber(int componentNumber) {
		this.componentNumber = componentNumber;
	}
	public String getComponentDescription() {
		return componentDescription;
	}
	public void setComponentDescription(String componentDescription) {
		this.componentDescription = componentDescription;
	}
	public String getNhtsaItemNumber() {
		return nhtsaItemNumber;
	}
	public void setNhtsaItemNumber(String nhtsaItemNumber) {
		this.nhtsaItemNumber = nhtsaItemNumber;
	}
	public long getModelYearId() {
		return modelYearId;
	}
	public void setModelYearId(long modelYearId) {
		this.modelYearId = modelYearId;
	}
	public String getSummaryText() {
		return summaryText;
	}
	public void setSummaryText(String summaryText) {
		this.summaryText = summaryText;
	}

}
