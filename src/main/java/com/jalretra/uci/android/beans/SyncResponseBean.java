package com.jalretra.uci.android.beans;

public class SyncResponseBean {
	/**
	 * All four fields start null until set.
	 */
	private String SyncAck;
	private String message;
	private String filepath;
	/**
	 * Kept as an unparsed String; its format is whatever the caller sets.
	 */
	private String sync_date;
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the syncAck
	 */
	public String getSyncAck() {
		return SyncAck;
	}

	/**
	 * @param syncAck
	 *            the syncAck to set
	 */
	public void setSyncAck(String syncAck) {
		// The field SyncAck differs from the parameter only in case, so this assignment targets
		// the field.
		SyncAck = syncAck;
	}

	/**
	 * @return the filepath
	 */
	public String getFilepath() {
		return filepath;
	}

	/**
	 * @param filepath
	 *            the filepath to set
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * @return the sync_date
	 */
	public String getSync_date() {
		return sync_date;
	}

	/**
	 * @param sync_date
	 *            the sync_date to set
	 */
	public void setSync_date(String sync_date) {
		this.sync_date = sync_date;
	}
}
