/*
 * Serializable record of one trouble cause: an int id, a troubleshoot id string, the trouble code,
 * and the cause description, code definition and code explanation texts, all stored and returned
 * as given.
 */
package com.jalretra.uci.android.beans;

import java.io.Serializable;

public class TroubleCauseInfoBean implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * The field name starts with a capital letter, so setTroubleShootID assigns it without this.,
	 * which works because the parameter name differs only in case.
	 */
	private String TroubleShootID;
	private String troublecode;
	private String causedescription;
	private String codedefinition;
	private String codeexplanation;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTroubleShootID() {
		return TroubleShootID;
	}

	public void setTroubleShootID(String troubleShootID) {
		TroubleShootID = troubleShootID;
	}

	public String getTroublecode() {
		return troublecode;
	}

	public void setTroublecode(String troublecode) {
		this.troublecode = troublecode;
	}

	public String getCausedescription() {
		return causedescription;
	}

	public void setCausedescription(String causedescription) {
		this.causedescription = causedescription;
	}

	public String getCodedefinition() {
		return codedefinition;
	}

	public void setCodedefinition(String codedefinition) {
		this.codedefinition = codedefinition;
	}

	public String getCodeexplanation() {
		return codeexplanation;
	}

	public void setCodeexplanation(String codeexplanation) {
		this.codeexplanation = codeexplanation;
	}
}
