package com.jalretra.uci.android.beans;

public class RegisterUserResponseBean {

	/**
	 * The field keeps its capital S, while the accessors use signupAck. It starts null until set.
	 */
	private String SignupAck;
	private String message;

	/**
	 * @return the signupAck
	 */
	public String getSignupAck() {
		return SignupAck;
	}

	/**
	 * @param signupAck
	 *            the signupAck to set
	 */
	public void setSignupAck(String signupAck) {
		this.SignupAck = signupAck;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
