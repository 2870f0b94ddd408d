/*
 * Plain holder for three strings (an article body, an acknowledgement value and a message), each
 * null until set; the accessors only read or store the field.
 */
package com.jalretra.uci.android.beans;

public class PrivacyPolicyResponseBean {
	private String articleBody;
	private String atticleAck;
	private String message;
	
	public String getArticleBody() {
		return articleBody;
	}
	public void setArticleBody(String articleBody) {
		this.articleBody = articleBody;
	}
	public String getAtticleAck() {
		return atticleAck;
	}
	public void setAtticleAck(String atticleAck) {
		this.atticleAck = atticleAck;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
