/*
 * Holds one freeze-frame line as two strings, the reading's name and its already formatted value,
 * for display in a list.
 */
package com.jalretra.uci.android.beans;

/**
 * One line of a freeze frame: the reading's name and its formatted value.
 */
public class FreezeFrameListBean {

	private String commandName;
	private String value;

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
