/*
 * Plain holder of the cause service reply, with no checks; every field stays null until it is set.
 */
package com.jalretra.uci.android.beans;

/**
 * Reply of the trouble-shoot cause service: the ack, the cause file to fetch, its sync date and the CREATE TABLE statement for the cause table.
 */
public class GetTroubleShootCauseResponseBean {

	private String searchTroubleshootCauseAck;
	private String filepath;
	private String syncDate;
	/**
	 * The CREATE TABLE statement comes as text. The rows come from the file at filepath, which
	 * ApiCrypter decrypts into SQL statements.
	 */
	private String createTable;
	private String message;

	public String getSearchTroubleshootCauseAck() {
		return searchTroubleshootCauseAck;
	}

	public void setSearchTroubleshootCauseAck(String searchTroubleshootCauseAck) {
		this.searchTroubleshootCauseAck = searchTroubleshootCauseAck;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public String getCreateTable() {
		return createTable;
	}

	public void setCreateTable(String createTable) {
		this.createTable = createTable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
