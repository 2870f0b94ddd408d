/*
 * Holds one main-menu row. iconId is a drawable resource id, set beside the row's name and
 * description text, and no field is checked.
 */
package com.jalretra.uci.android.beans;

/**
 * One row of the main menu: icon drawable, name and description.
 */
public class MenuItemBean {

	private int iconId;
	private String menuName;
	private String menuDesc;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuDesc() {
		return menuDesc;
	}

	public void setMenuDesc(String menuDesc) {
		this.menuDesc = menuDesc;
	}
}
