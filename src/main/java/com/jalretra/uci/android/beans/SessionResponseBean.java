/*
 * Holds the session report reply: success as the service's text rather than a boolean, plus a
 * message. Both stay null until set.
 */
package com.jalretra.uci.android.beans;

/**
 * Reply of the session report service.
 */
public class SessionResponseBean {

	private String success;
	private String message;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
